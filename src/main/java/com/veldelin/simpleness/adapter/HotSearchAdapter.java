/*
 * Fills a grid of hot-search keywords from the caller's list, one text cell per keyword.
 */
package com.veldelin.simpleness.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veldelin.simpleness.entity.SearchHotKey;
import com.huishijiaoyu.R;

import java.util.ArrayList;

/**
 * 热门搜索关键字宫格
 */
public class HotSearchAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<SearchHotKey.KeywordList.Keyword> list;

	public HotSearchAdapter(Context context, ArrayList<SearchHotKey.KeywordList.Keyword> list) {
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Only a new cell is inflated. A recycled cell keeps its layout and just gets the new
		// keyword text. Its TextView is looked up again on every call, since no holder is cached.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_search_category, parent, false);
		}
		((TextView) convertView.findViewById(R.id.h7_name)).setText(list.get(position).keywords);
		return convertView;
	}
}
