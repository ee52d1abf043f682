/*
 * Binds news entries to a list with two row layouts: one with a thumbnail for entries that have a
 * photo URL, and one text-only for the rest. getItemViewType decides the layout, and getView uses
 * the same decision to inflate or reuse the matching holder. It then fills the title, time,
 * striped background and title colour. Only the photo rows load an image, through the Universal
 * Image Loader singleton.
 */
package com.veldelin.simpleness.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldelin.simpleness.entity.HomePageDetail.Result.Modle.HomeList.Datail;
import com.veldelin.simpleness.utils.StringUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.huishijiaoyu.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

public class HomeNewsAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<Datail> list;

	public HomeNewsAdapter(Context context, ArrayList<Datail> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// No item or id is exposed; getView reads entries straight from list by position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		// Two view types let the list recycle only rows of the same layout, which is what makes
		// the tag casts below match.
		return 2;
	}
	

	@Override
	public int getItemViewType(int position) {
		Datail datail = this.list.get(position);
		boolean hasPhoto = datail.hasPhoto;
		String photoUrl = datail.photoUrl;
		// Type 0 needs both the hasPhoto flag and a non-empty photoUrl; e.g. hasPhoto true with an
		// empty URL still gets the text-only type 1.
		if (hasPhoto && !StringUtils.isEmpty(photoUrl)) {
			return 0;
		} else {
			return 1;
		}
	}

	@Override
	public View getView(final int position, View view, ViewGroup viewGroup) {
		IMGViewHolder imgHolder = null;
		NOIMGViewHolder noImgHolder = null;
		int type = getItemViewType(position);
		if (view == null) {
			switch (type) {
			case 0:
				view = LayoutInflater.from(context).inflate(R.layout.item_home_news_type1, viewGroup, false);
				imgHolder = new IMGViewHolder(view);
				view.setTag(imgHolder);
				break;
			case 1:
				view = LayoutInflater.from(context).inflate(R.layout.item_home_news_type2, viewGroup, false);
				noImgHolder = new NOIMGViewHolder(view);
				view.setTag(noImgHolder);
				break;
			}
		} else {
			// A recycled view handed back for this position was built for the same view type, so
			// its tag holds the matching holder.
			switch (type) {
			case 0:
				imgHolder = (IMGViewHolder) view.getTag();
				break;
			case 1:
				noImgHolder = (NOIMGViewHolder) view.getTag();
				break;
			}
		}

		switch (type) {
		case 0:
			// 有图片
			if(position%2 == 0){
				imgHolder.root.setBackgroundColor(context.getResources().getColor(R.color.home_bg));
			}else{
				imgHolder.root.setBackgroundColor(context.getResources().getColor(R.color.white_color));
			}
			// markRed entries get a red title; every other entry resets to the normal title
			// colour, which a recycled row needs.
			if(list.get(position).markRed){
				imgHolder.title.setTextColor(context.getResources().getColor(R.color.red_color));
			}else{
				imgHolder.title.setTextColor(context.getResources().getColor(R.color.font_title_color));
			}
			imgHolder.title.setText(list.get(position).titleName);
			imgHolder.time.setText(UIUtils.stringToShowTime(list.get(position).publishTime));
			// imageLoader视图
			DisplayImageOptions options = new DisplayImageOptions.Builder().showStubImage(R.drawable.default_load_school_ico).showImageForEmptyUri(R.drawable.default_load_school_ico)
					.showImageOnFail(R.drawable.default_load_school_ico).cacheInMemory(true).cacheOnDisc(true).build();
			ImageLoader loader = ImageLoader.getInstance();
			// The loader is initialised with the default configuration the first time a photo row
			// is bound, unless it was already initialised.
			if (!loader.isInited()) {
				loader.init(ImageLoaderConfiguration.createDefault(context));
			}
			ImageLoader.getInstance().displayImage(list.get(position).photoUrl, imgHolder.img, options);

			break;
		case 1:
			// 无图片
			if(position%2 == 0){
				noImgHolder.root.setBackgroundColor(context.getResources().getColor(R.color.home_bg));
			}else{
				noImgHolder.root.setBackgroundColor(context.getResources().getColor(R.color.white_color));
			}
			if(list.get(position).markRed){
				noImgHolder.title.setTextColor(context.getResources().getColor(R.color.red_color));
			}else{
				noImgHolder.title.setTextColor(context.getResources().getColor(R.color.font_title_color));
			}
			noImgHolder.title.setText(list.get(position).titleName);
			noImgHolder.time.setText(UIUtils.stringToShowTime(list.get(position).publishTime));
			break;

		}
		return view;
	}

	class IMGViewHolder {

		TextView title;
		TextView time;
		ImageView img;
		RelativeLayout root;

		public IMGViewHolder(View view) {
			title = (TextView) view.findViewById(R.id.title);
			time = (TextView) view.findViewById(R.id.time);
			img = (ImageView) view.findViewById(R.id.img);
			root = (RelativeLayout) view.findViewById(R.id.root);
		}
	}

	class NOIMGViewHolder {
		TextView title;
		TextView time;
		RelativeLayout root;
		public NOIMGViewHolder(View view) {
			title = (TextView) view.findViewById(R.id.title);
			time = (TextView) view.findViewById(R.id.time);
			root = (RelativeLayout) view.findViewById(R.id.root);
		}
	}
}
