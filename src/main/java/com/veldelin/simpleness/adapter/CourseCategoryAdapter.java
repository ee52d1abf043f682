package com.veldelin.simpleness.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veldelin.simpleness.entity.SearchGuessLike;
import com.huishijiaoyu.R;

import java.util.ArrayList;

/**
 * 搜索页课程分类宫格：收起时只显示前6个分类，展开时显示全部
 */
public class CourseCategoryAdapter extends BaseAdapter {
	private static final int COLLAPSED_COUNT = 6;
	private Context context;
	private ArrayList<SearchGuessLike.Result.Total.SubCategory> list;
	private boolean isExpand = false;

	public CourseCategoryAdapter(Context context, ArrayList<SearchGuessLike.Result.Total.SubCategory> list) {
		this.context = context;
		this.list = list;
	}

	/**
	 * 展开或收起分类
	 */
	public void setExpand(boolean isExpand) {
		this.isExpand = isExpand;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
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
		((TextView) convertView.findViewById(R.id.h7_name)).setText(list.get(position).categoryName);
		return convertView;
	}
}
