/*
 * Answer list that adds nothing to ListViewInScrollView except the two-argument constructor used
 * when inflating from XML.
 */
package com.veldelin.simpleness.exercise;

import android.content.Context;
import android.util.AttributeSet;

import com.veldelin.simpleness.view.ListViewInScrollView;

/**
 * 答案列表里不自己滚动的ListView（同ListViewInScrollView）
 */
public class MyListView extends ListViewInScrollView {

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
