/*
 * Backs an ExpandableListView of categories: each CustomerDingzhifeilei is a group and its
 * getDingzhifenleis list supplies the children. The highlight comes from static fields on
 * CustomizedCoursesActivity, expand_group_postion for groups and expand_child_postion for
 * children, which get the theme colour and a marker. Groups with children show the open or packup
 * icon according to whether the given ExpandableListView has them expanded, while a selected group
 * without children shows a check image instead. Rows are recycled through a ViewHolder tag, and
 * ids are plain positions.
 */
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
	/**
	 * listView must be the view this adapter drives, as getGroupView asks it whether each group is
	 * currently expanded.
	 */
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
		// Returns the group's whole child list rather than the element at childPosition; a caller
		// has to index it with childPosition itself.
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
		// Group and child ids equal their positions, so an id names the same item only while list
		// keeps its order.
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {	
		ViewHolder viewHolder;
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.dingzhi_expand_group_list_item, parent, false);
			viewHolder.img_group = (ImageView)convertView.findViewById(R.id.img_group);
			viewHolder.image_checked = (ImageView)convertView.findViewById(R.id.image_checked);
			viewHolder.group_title = (TextView)convertView.findViewById(R.id.group_title);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		viewHolder.group_title.setText(list.get(groupPosition).categoryName);
		// Example with expand_group_postion 0: group 0 is drawn in the theme colour and, if it has
		// children, its arrow follows the expanded state, else image_checked is shown; group 2
		// gets the content colour and no check.
		if(groupPosition == CustomizedCoursesActivity.expand_group_postion){
			viewHolder.group_title.setTextColor(context.getResources().getColor(R.color.theme_color));
			if(list.get(groupPosition).hasChildren){
				// Each branch sets the visibility of both images, because a recycled group row may
				// still show the icons of the group it last displayed.
				viewHolder.image_checked.setVisibility(View.GONE);
				viewHolder.img_group.setVisibility(View.VISIBLE);
				if (listView.isGroupExpanded(groupPosition)) {
					viewHolder.img_group.setImageResource(R.drawable.open);
				} else {
					viewHolder.img_group.setImageResource(R.drawable.packup);
				}	
			}else{
				viewHolder.image_checked.setVisibility(View.VISIBLE);
				viewHolder.img_group.setVisibility(View.GONE);
			}
		}else{
			viewHolder.group_title.setTextColor(context.getResources().getColor(R.color.font_content_color));
			viewHolder.image_checked.setVisibility(View.GONE);
			if(list.get(groupPosition).hasChildren){
				viewHolder.img_group.setVisibility(View.VISIBLE);
				if (listView.isGroupExpanded(groupPosition)) {
					viewHolder.img_group.setImageResource(R.drawable.open);
				} else {
					viewHolder.img_group.setImageResource(R.drawable.packup);
				}
			}else{
				viewHolder.img_group.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if(convertView == null){
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.dingzhi_expand_list_item, parent, false);
			viewHolder.img_child = (ImageView)convertView.findViewById(R.id.img_child);
			viewHolder.child_title = (TextView) convertView.findViewById(R.id.child_title);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		viewHolder.child_title.setText(list.get(groupPosition).getDingzhifenleis().get(childPosition).categoryName);
		// The match is on child index alone: with expand_child_postion 1, the second child of any
		// expanded group is marked and coloured.
		if(childPosition == CustomizedCoursesActivity.expand_child_postion){
			viewHolder.img_child.setVisibility(View.VISIBLE);
			viewHolder.child_title.setTextColor(context.getResources().getColor(R.color.theme_color));
		}else{
			viewHolder.img_child.setVisibility(View.GONE);
			viewHolder.child_title.setTextColor(context.getResources().getColor(R.color.font_content_color));
		}
		
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Returning true lets clicks on any child reach the list's child click listener.
		return true;
	}

	/**
	 * One holder type serves group and child rows, each filling only its own fields; the
	 * ExpandableListView gives group rows back only to getGroupView and child rows only to
	 * getChildView, so the unset fields are never read.
	 */
	private class ViewHolder{
		ImageView img_group;
		TextView group_title;
		ImageView img_child;
		TextView child_title;
		ImageView image_checked;
	}
}
