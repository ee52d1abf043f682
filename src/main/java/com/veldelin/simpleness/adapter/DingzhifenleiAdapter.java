/*
 * Lists first-level categories, using a ViewHolder per row. The highlighted row is read from the
 * static CustomizedCoursesActivity.first_list_postion each time a row is bound. Moving the
 * highlight means changing that field and then calling notifyDataSetChanged. Rows with children
 * show an arrow, and only a selected row without children shows the check mark.
 */
package com.veldelin.simpleness.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldelin.simpleness.activity.CustomizedCoursesActivity;
import com.veldelin.simpleness.entity.Dingzhifenlei;
import com.huishijiaoyu.R;

import java.util.List;

/**
 * 定制课程筛选的一级分类列表，条目与搜索筛选的一级分类相同；
 * 高亮CustomizedCoursesActivity.first_list_postion所在的行。
 */
public class DingzhifenleiAdapter extends BaseAdapter {
	private List<Dingzhifenlei> list;
	private LayoutInflater mInflater;
	private Context mContext;

	public DingzhifenleiAdapter(Context context, List<Dingzhifenlei> list) {
		this.list = list;
		mContext = context;
		mInflater = LayoutInflater.from(context);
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
			convertView = mInflater.inflate(R.layout.first_level_popwindow_item, parent, false);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The four leading spaces indent the name within the row.
		viewHolder.course_name.setText("    " + list.get(position).categoryName);
		// 有下级分类的显示箭头，点击后打开二级列表
		viewHolder.imageView.setVisibility(list.get(position).hasChildren ? View.VISIBLE : View.GONE);
		// Colour and check mark are set in both branches because a recycled row may still carry
		// the state of another position.
		if (position == CustomizedCoursesActivity.first_list_postion) {
			viewHolder.course_name.setTextColor(mContext.getResources().getColor(R.color.theme_color));
			// The selected row shows the check mark only when it has no children; a parent row
			// keeps its arrow instead.
			viewHolder.image_checked.setVisibility(list.get(position).hasChildren ? View.GONE : View.VISIBLE);
		} else {
			// Unselected rows always hide the check mark and use the normal content colour.
			viewHolder.course_name.setTextColor(mContext.getResources().getColor(R.color.font_content_color));
			viewHolder.image_checked.setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Stored as the row's tag, so findViewById runs once per inflated row rather than on every
	 * bind.
	 */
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
