/*
 * Lists the user's classes with the same rows as PurchaseCourseAdapter, which it calls with the
 * fixed argument 1.
 */
package com.veldelin.simpleness.adapter;

import android.content.Context;

import com.veldelin.simpleness.entity.Myclass;

import java.util.List;

/**
 * 我的班级列表：与已购课程列表相同的条目（封面、名称、学习进度）。
 */
public class MyclassAdapter extends PurchaseCourseAdapter {

	public MyclassAdapter(Context context, List<Myclass> list) {
		super(context, list, 1);
	}
}
