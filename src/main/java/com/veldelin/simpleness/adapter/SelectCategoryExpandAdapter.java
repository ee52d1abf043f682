/*
 * Drives a two-level category picker: top-level ThirdF entries are the groups, and when a group's
 * hasChild is set, its children.list supplies the child rows. The highlighted entries are read
 * from SearchResultActivity's static expand_group_postion and expand_child_postion, so a change to
 * those fields shows only after the list redraws. The adapter also keeps the ExpandableListView
 * itself, to read each group's expanded state for the arrow icon and to collapse or expand groups
 * in onGroupExpanded.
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

import com.veldelin.simpleness.activity.SearchResultActivity;
import com.veldelin.simpleness.entity.ThirdF;
import com.huishijiaoyu.R;

import java.util.ArrayList;

public class SelectCategoryExpandAdapter extends BaseExpandableListAdapter {
	private Context context;
	private ArrayList<ThirdF> list;
	private ExpandableListView listView;
	private LayoutInflater mInflater;

	public SelectCategoryExpandAdapter(Context context,
			ArrayList<ThirdF> list, ExpandableListView listView) {
		this.context = context;
		this.mInflater = LayoutInflater.from(context);
		this.list = list;
		this.listView = listView;
	}

	@Override
	public int getGroupCount() {
		return list.size();
	}

	/**
	 * Only swaps the list reference. The caller must then call notifyDataSetChanged for the view
	 * to redraw with the new data.
	 */
	public void update(ArrayList<ThirdF> list) {
		this.list = list;

	}

	@Override
	public int getChildrenCount(int groupPosition) {

		boolean hasChild = list.get(groupPosition).hasChild;
		// A group without the hasChild flag reports zero children, so its children field is never
		// read. When the flag is set, children and its list must be present.
		return hasChild ? list.get(groupPosition).children.list.size() : 0;

	}

	@Override
	public Object getGroup(int groupPosition) {
		return list.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return list.get(groupPosition).children.list.get(childPosition);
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
		return true;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.expand_group_list_item,parent, false);
			viewHolder.img_group = (ImageView) convertView.findViewById(R.id.img_group);
			viewHolder.image_checked = (ImageView) convertView.findViewById(R.id.image_checked);
			viewHolder.group_title = (TextView) convertView.findViewById(R.id.group_title);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		viewHolder.group_title.setText(list.get(groupPosition).categoryName);
		if(groupPosition == 0){
		      viewHolder.img_group.setVisibility(View.VISIBLE);
	      }
		// A group with children shows an arrow whose drawable follows the expanded state reported
		// by the list view. A group without children hides the arrow.
		if (list.get(groupPosition).hasChild) {
			viewHolder.img_group.setVisibility(View.VISIBLE);
			if (listView.isGroupExpanded(groupPosition)) {
				viewHolder.img_group.setImageResource(R.drawable.expand_list_expand_down);
			} else {
				viewHolder.img_group.setImageResource(R.drawable.packup);
			}
		} else {
			viewHolder.img_group.setVisibility(View.GONE);
		}
		
		// The selected group gets the theme colour, and its check mark shows only when the group
		// has no children.
		if (groupPosition == SearchResultActivity.expand_group_postion) {
			viewHolder.group_title.setTextColor(context.getResources().getColor(R.color.theme_color));
			if (list.get(groupPosition).hasChild) {
				viewHolder.image_checked.setVisibility(View.GONE);
			} else {
				viewHolder.image_checked.setVisibility(View.VISIBLE);
			}
		} else {
			viewHolder.group_title.setTextColor(context.getResources().getColor(R.color.font_content_color));
			viewHolder.image_checked.setVisibility(View.GONE);
		}

		return convertView;
	}

	@Override
	public View getChildView(final int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.expand_child_list_item,parent, false);
			viewHolder.img_child = (ImageView) convertView.findViewById(R.id.img_child);
			viewHolder.child_title = (TextView) convertView.findViewById(R.id.child_title);
			viewHolder.image_checked = (ImageView) convertView.findViewById(R.id.image_checked);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.child_title.setText(list.get(groupPosition).children.list.get(childPosition).categoryName);
		
		// Only the first child of each group shows img_child. Visibility is set on every bind
		// because rows are recycled.
		if (childPosition == 0) {
			viewHolder.img_child.setVisibility(View.VISIBLE);
		} else {
			viewHolder.img_child.setVisibility(View.GONE);
		}

		// Only the child index is compared, so with the static value at 2, the third child of
		// every expanded group is drawn in the theme colour with a check mark.
		if (childPosition == SearchResultActivity.expand_child_postion) {
			viewHolder.child_title.setTextColor(context.getResources().getColor(R.color.theme_color));
			viewHolder.image_checked.setVisibility(View.VISIBLE);
		} else {
			viewHolder.child_title.setTextColor(context.getResources().getColor(R.color.font_content_color));
			viewHolder.image_checked.setVisibility(View.GONE);
		}
		
		
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public void onGroupExpanded(int groupPosition) {
		super.onGroupExpanded(groupPosition);
		// Group 0 and groups without children skip this step. For any other group, the loop walks
		// indices from 1 upward. If the list view reports the expanded group as open, every other
		// index is collapsed and the group itself is expanded again, leaving it the only open
		// group apart from group 0. Otherwise every index from 1 upward is expanded.
		if (groupPosition != 0 && list.get(groupPosition).hasChild) {
			for (int i = 1; i < getGroupCount(); i++) {
				if (groupPosition != i && listView.isGroupExpanded(groupPosition)) {
					listView.collapseGroup(i);
				} else {
					listView.expandGroup(i);
				}
			}
		}
	}

	private class ViewHolder {
		ImageView img_group, img_child, image_checked;
		TextView group_title, child_title;
	}
}
