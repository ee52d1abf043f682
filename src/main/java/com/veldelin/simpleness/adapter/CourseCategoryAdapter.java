/*
 * Course-category grid for search: fills the shared collapsible grid with each SubCategory's
 * categoryName.
 */
package com.veldelin.simpleness.adapter;

import android.content.Context;

import com.veldelin.simpleness.entity.SearchGuessLike;

import java.util.ArrayList;

/**
 * 搜索页课程分类宫格：收起时只显示前6个分类，展开时显示全部
 */
public class CourseCategoryAdapter extends CategoryGridAdapter<SearchGuessLike.Result.Total.SubCategory> {

	/**
	 * The base adapter keeps this list reference, so later changes to the list appear after
	 * notifyDataSetChanged.
	 */
	public CourseCategoryAdapter(Context context, ArrayList<SearchGuessLike.Result.Total.SubCategory> list) {
		super(context, list);
	}

	@Override
	protected String name(SearchGuessLike.Result.Total.SubCategory item) {
		return item.categoryName;
	}
}
