/*
 * Fills a home-page grid in which each cell shows an image and a label. The image is loaded
 * asynchronously by Universal Image Loader, and the label comes from name(). getView recycles rows
 * through a ViewHolder kept in each view's tag, and subclasses change only the label by overriding
 * name(). The adapter keeps the caller's list reference and reads it directly, so changes to that
 * list appear after notifyDataSetChanged.
 */
package com.veldelin.simpleness.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldelin.simpleness.entity.HomePageDetail.Result.Modle.HomeList.Datail;
import com.huishijiaoyu.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

/**
 * 首页课程分类宫格：图标和分类名
 */
public class HomeCategoryAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<Datail> list;

	public HomeCategoryAdapter(Context context, ArrayList<Datail> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions double as IDs, so an item's ID changes whenever items before it are added or
		// removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a new row is inflated and searched for its child views; a recycled row takes back
		// the holder stored in its tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_home_category, parent, false);
			holder = new ViewHolder();
			holder.img = (ImageView) convertView.findViewById(R.id.h7_img);
			holder.name = (TextView) convertView.findViewById(R.id.h7_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		Datail datail = list.get(position);
		// The label comes from the overridable name() hook: categoryName here, and title in
		// FreeDefineAdapter.
		holder.name.setText(name(datail));
		// One placeholder covers three cases: while loading, when the URL is empty, and when the
		// load fails. Loaded images are cached both in memory and on disk.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.img_default_load_course)
				.showImageForEmptyUri(R.drawable.img_default_load_course)
				.showImageOnFail(R.drawable.img_default_load_course)
				.cacheInMemory(true).cacheOnDisc(true).build();
		ImageLoader imageLoader = ImageLoader.getInstance();
		// If nothing earlier set up the shared loader, it is initialized here with default
		// settings, because displayImage needs an initialized loader.
		if (!imageLoader.isInited()) {
			imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		}
		imageLoader.displayImage(datail.photoUrl, holder.img, options);
		return convertView;
	}

	/**
	 * 宫格中显示的名字：分类名
	 */
	protected String name(Datail datail) {
		return datail.categoryName;
	}

	class ViewHolder {
		ImageView img;
		TextView name;
	}
}
