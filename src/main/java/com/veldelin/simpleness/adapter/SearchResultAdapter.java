/*
 * Lists course search results with a picture, a title, a lesson count, a price and a course-type
 * badge. Each getView reuses or inflates a row holder, fills the texts, and loads the picture
 * through the shared ImageLoader, initializing it on first use. It then shows or hides the badge
 * according to the courseType string.
 */
package com.veldelin.simpleness.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldelin.simpleness.entity.SearchResultDetail;
import com.huishijiaoyu.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

public class SearchResultAdapter extends BaseAdapter {
	
	private Context context;
	private ArrayList<SearchResultDetail.AsServiceCategoryDTOs.detail> list;
	
	public SearchResultAdapter(Context context,	ArrayList<SearchResultDetail.AsServiceCategoryDTOs.detail> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int i) {
		return null;
	}

	@Override
	public long getItemId(int i) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View view = null;
		ViewHolder holder = null;
		if(convertView != null){
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}else{
			// With no parent passed, the list does not apply the layout attributes on the root of
			// item_search_result.
			view = LayoutInflater.from(context).inflate(R.layout.item_search_result, null);
			holder = new ViewHolder(view);
			view.setTag(holder);
		}
		
		holder.title.setText(list.get(position).title);
		// The lesson count is followed by 课时, so a contentCount of 12 shows as 12课时.
		holder.count.setText(new StringBuilder(String.valueOf(list.get(position).contentCount)).append("课时").toString());
		
		String coursePrice = list.get(position).price;
		// Only the exact string "0" counts as free. Any other value, such as "0.00" or "99", is
		// shown after a ￥ sign, for example ￥99.
		if ("0".equals(coursePrice)){
			holder.money.setText("免费");
		}else{
			holder.money.setText("￥" + list.get(position).price);
		}
		
		// The options are rebuilt on every bind, with the course placeholder for loading, an empty
		// URL and a failure, and both caches on.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.img_default_load_course)
		.showImageForEmptyUri(R.drawable.img_default_load_course)
		.showImageOnFail(R.drawable.img_default_load_course)
		.cacheInMemory(true)
		.cacheOnDisc(true).build();
		//加载图片
		ImageLoader imageLoader = ImageLoader.getInstance();
		//判断加载图片配置是否初始化
		if(!imageLoader.isInited()){
			imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		}
		ImageLoader.getInstance().displayImage(list.get(position).coursePhotoUrl,holder.img,options);

        String courseType =list.get(position).courseType;
        // Each of the four known courseType strings makes the badge visible with its own label.
        // Any other value, null included, hides the badge, which also clears a badge left on a
        // recycled row.
        if ("package".equals(courseType)){
            holder.tips.setVisibility(View.VISIBLE);
            holder.tips.setText("网络");
        }else if ("presell_package".equals(courseType)){
            holder.tips.setVisibility(View.VISIBLE);
            holder.tips.setText("预售");
        }else if ("faceteach".equals(courseType)){
            holder.tips.setVisibility(View.VISIBLE);
            holder.tips.setText("面授");
        }else if ("allpackage".equals(courseType)){
            holder.tips.setVisibility(View.VISIBLE);
            holder.tips.setText("全部");
        }else {
            holder.tips.setVisibility(View.GONE);
        }


		return view;
	}
	
	
	class ViewHolder{
		ImageView img;
		TextView title,tips,count,money;
		View item_line;
		public ViewHolder(View view) {
			img = (ImageView) view.findViewById(R.id.img);
			title = (TextView) view.findViewById(R.id.title);
			tips = (TextView) view.findViewById(R.id.tips);
			count = (TextView) view.findViewById(R.id.count);
			money = (TextView) view.findViewById(R.id.money);
			item_line = view.findViewById(R.id.item_line);
		}
	}
}
