/*
 * Shows the same grid as HomeCategoryAdapter; overriding name() is its only change, so each cell
 * is labeled with the item's title instead of its category name.
 */
package com.veldelin.simpleness.adapter;

import android.content.Context;

import com.veldelin.simpleness.entity.HomePageDetail.Result.Modle.HomeList.Datail;

import java.util.ArrayList;

/**
 * 首页自定义快速通道宫格：图标和标题，同课程分类宫格
 */
public class FreeDefineAdapter extends HomeCategoryAdapter {

	public FreeDefineAdapter(Context context, ArrayList<Datail> list) {
		super(context, list);
	}

	@Override
	protected String name(Datail datail) {
		return datail.title;
	}
}
