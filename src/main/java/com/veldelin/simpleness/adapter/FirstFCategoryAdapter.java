/*
 * Binds a list of categories to rows of the first-level popup list and highlights the row whose
 * index equals SearchResultActivity.first_list_postion. A row's arrow image is made visible only
 * for categories with children when the adapter was built with showAll true, and is hidden for
 * categories without children. The checkmark shows only on the highlighted row, and only when that
 * category has no children.
 */
package com.veldelin.simpleness.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldelin.simpleness.activity.SearchResultActivity;
import com.veldelin.simpleness.entity.Category;
import com.huishijiaoyu.R;

import java.util.ArrayList;

public class FirstFCategoryAdapter extends BaseAdapter {
	private ArrayList<Category> list;
	private LayoutInflater mInflater;
	private boolean showAllF;

	private Context mContext;

	public FirstFCategoryAdapter(Context context, ArrayList<Category> list, boolean showAll) {
		this.list = list;
		mContext = context;
		mInflater = LayoutInflater.from(context);
		showAllF = showAll;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			// Inflated with a null parent, so the list's layout parameters are not applied to the
			// row's root.
			convertView = mInflater.inflate(R.layout.first_level_popwindow_item, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		String name = (list.get(position)).categoryName;
		// Four leading spaces indent the name within the row.
		viewHolder.course_name.setText("    " + name);

		// Row 0 hides the arrow first, but the hasChild check below can make it visible again when
		// showAllF is true.
		if (position == 0) {
			viewHolder.imageView.setVisibility(View.GONE);
		}
		if(list.get(position).hasChild){
			if(showAllF){
				viewHolder.imageView.setVisibility(View.VISIBLE);
			}
		}else{
			viewHolder.imageView.setVisibility(View.GONE);
		}
		// Selection is read from a static field on SearchResultActivity, so the highlight follows
		// that field whenever rows are rebound.
		if (position == SearchResultActivity.first_list_postion) {
			viewHolder.course_name.setTextColor(mContext.getResources().getColor(R.color.theme_color));
			if (list.get(position).hasChild) {
				viewHolder.image_checked.setVisibility(View.GONE);
			} else {
				viewHolder.image_checked.setVisibility(View.VISIBLE);
			}
		} else {
			viewHolder.course_name.setTextColor(mContext.getResources().getColor(R.color.font_content_color));
			viewHolder.image_checked.setVisibility(View.GONE);
		}
		return convertView;
	}

	
	private class ViewHolder {
		TextView course_name;
		ImageView imageView;
		ImageView image_checked;

		ViewHolder(View view) {
			course_name = (TextView) view.findViewById(R.id.tv_fenlei);
			imageView = (ImageView) view.findViewById(R.id.image);
			image_checked = (ImageView) view.findViewById(R.id.image_checked);
		}
	}
}
