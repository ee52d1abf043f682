/*
 * Base grid adapter for the search page's category grids. Subclasses supply only the label of each
 * item. This class caps the count at six until setExpand(true), and it inflates or reuses one item
 * layout per cell.
 */
package com.veldelin.simpleness.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.huishijiaoyu.R;

import java.util.ArrayList;

/**
 * 搜索页分类宫格（课程分类、报班分类）：收起时只显示前6个分类，展开时显示全部
 */
public abstract class CategoryGridAdapter<T> extends BaseAdapter {
	private static final int COLLAPSED_COUNT = 6;
	private Context context;
	private ArrayList<T> list;
	private boolean isExpand = false;

	public CategoryGridAdapter(Context context, ArrayList<T> list) {
		this.context = context;
		this.list = list;
	}

	/**
	 * 展开或收起分类
	 */
	public void setExpand(boolean isExpand) {
		this.isExpand = isExpand;
		// Refreshing makes the grid call getCount again and show the new number of cells.
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// For example, 10 categories show 6 when collapsed and 10 when expanded; 4 categories show
		// 4 either way.
		if (!isExpand && list.size() > COLLAPSED_COUNT) {
			return COLLAPSED_COUNT;
		}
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
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_search_category, parent, false);
		}
		((TextView) convertView.findViewById(R.id.h7_name)).setText(name(list.get(position)));
		return convertView;
	}

	/**
	 * 宫格中显示的分类名
	 */
	protected abstract String name(T item);
}
