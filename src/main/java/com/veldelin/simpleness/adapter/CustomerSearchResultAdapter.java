/*
 * Reuses CustomizedCoursesAdapter unchanged, always passing 1 as its third constructor argument.
 */
package com.veldelin.simpleness.adapter;

import android.content.Context;

import com.veldelin.simpleness.entity.Myclass;

import java.util.List;

/**
 * 定制课程搜索结果：与定制课程“全部”列表相同的条目（显示学习进度）。
 */
public class CustomerSearchResultAdapter extends CustomizedCoursesAdapter {

	public CustomerSearchResultAdapter(Context context, List<Myclass> listData) {
		super(context, listData, 1);
	}
}
