package com.veldelin.simpleness.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldelin.simpleness.activity.CustomizedCoursesActivity;
import com.veldelin.simpleness.entity.CustomerDingzhifeilei;
import com.huishijiaoyu.R;

import java.util.List;

public class DingzhifenleiExpandAdapter extends BaseExpandableListAdapter {
	private LayoutInflater mInflater;
	private Context context;
	private List<CustomerDingzhifeilei> list;
	private ExpandableListView listView;
	public DingzhifenleiExpandAdapter(Context context,List<CustomerDingzhifeilei> list,ExpandableListView listView){
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		this.list = list;		
		this.listView = listView;
	}
	@Override
	public int getGroupCount() {
		return list.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return list.get(groupPosition).getDingzhifenleis().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return list.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Returns the whole child list of the group, not the single child at childPosition.
		return list.get(groupPosition).getDingzhifenleis();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are plain positions, so they stay stable only while the list contents are not
		// reordered.
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {	
		ViewHodler viewHodler;
		if(convertView == null){
			viewHodler = new ViewHodler();
			convertView = mInflater.inflate(R.layout.dingzhi_expand_group_list_item, parent, false);
			viewHodler.img_group = (ImageView)convertView.findViewById(R.id.img_group);
			viewHodler.image_checked = (ImageView)convertView.findViewById(R.id.image_checked);
			viewHodler.group_title = (TextView)convertView.findViewById(R.id.group_title);
			convertView.setTag(viewHodler);
		}else{
			viewHodler = (ViewHodler)convertView.getTag();
		}
		viewHodler.group_title.setText(list.get(groupPosition).categoryName);
		// The selected group is read from a static field of CustomizedCoursesActivity, so the list
		// must be redrawn after that field changes.
		if(groupPosition == CustomizedCoursesActivity.expand_group_postion){
			viewHodler.group_title.setTextColor(context.getResources().getColor(R.color.theme_color));
			// A selected group with children shows the expand arrow; a selected group without
			// children shows the check mark instead.
			if(list.get(groupPosition).hasChildren){
				viewHodler.image_checked.setVisibility(View.GONE);
				viewHodler.img_group.setVisibility(View.VISIBLE);
				// The arrow follows the live expanded state of the list, so group views need
				// redrawing after expand or collapse.
				if (listView.isGroupExpanded(groupPosition)) {
					viewHodler.img_group.setImageResource(R.drawable.open);
				} else {
					viewHodler.img_group.setImageResource(R.drawable.packup);
				}	
			}else{
				viewHodler.image_checked.setVisibility(View.VISIBLE);
				viewHodler.img_group.setVisibility(View.GONE);
			}
		}else{
			// Unselected groups always hide the check mark and show the arrow only when they have
			// children.
			viewHodler.group_title.setTextColor(context.getResources().getColor(R.color.font_content_color));
			viewHodler.image_checked.setVisibility(View.GONE);
			if(list.get(groupPosition).hasChildren){
				viewHodler.img_group.setVisibility(View.VISIBLE);
				if (listView.isGroupExpanded(groupPosition)) {
					viewHodler.img_group.setImageResource(R.drawable.open);
				} else {
					viewHodler.img_group.setImageResource(R.drawable.packup);
				}
			}else{
				viewHodler.img_group.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHodler viewHodler;
		if(convertView == null){
			viewHodler = new ViewHodler();
			convertView = mInflater.inflate(R.layout.dingzhi_expand_list_item, parent, false);
			viewHodler.img_child = (ImageView)convertView.findViewById(R.id.img_child);
			viewHodler.child_title = (TextView) convertView.findViewById(R.id.child_title);
			convertView.setTag(viewHodler);
		}else{
			viewHodler = (ViewHodler)convertView.getTag();
		}
		viewHodler.child_title.setText(list.get(groupPosition).getDingzhifenleis().get(childPosition).categoryName);
		// Only the child position is compared, so the same child position in every expanded group
		// is highlighted.
		if(childPosition == CustomizedCoursesActivity.expand_child_postion){
			viewHodler.img_child.setVisibility(View.VISIBLE);
			viewHodler.child_title.setTextColor(context.getResources().getColor(R.color.theme_color));
		}else{
			viewHodler.img_child.setVisibility(View.GONE);
			viewHodler.child_title.setTextColor(context.getResources().getColor(R.color.font_content_color));
		}
		
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	private class ViewHodler{
		ImageView img_group;
		TextView group_title;
		ImageView img_child;
		TextView child_title;
		ImageView image_checked;
	}
}
