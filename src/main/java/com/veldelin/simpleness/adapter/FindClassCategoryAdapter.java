/*
 * Class-category grid for search: fills the shared collapsible grid with each SubFindClass's
 * categoryName. The count and expand behaviour come from CategoryGridAdapter.
 */
package com.veldelin.simpleness.adapter;

import android.content.Context;

import com.veldelin.simpleness.entity.SearchFindClass;

import java.util.ArrayList;

/**
 * 搜索页报班分类宫格：收起时只显示前6个分类，展开时显示全部
 */
public class FindClassCategoryAdapter extends CategoryGridAdapter<SearchFindClass.Result.Total.SubFindClass> {

	public FindClassCategoryAdapter(Context context, ArrayList<SearchFindClass.Result.Total.SubFindClass> list) {
		super(context, list);
	}

	@Override
	protected String name(SearchFindClass.Result.Total.SubFindClass item) {
		return item.categoryName;
	}
}
