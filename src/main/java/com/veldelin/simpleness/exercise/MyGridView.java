/*
 * Answer-sheet grid that adds nothing to GridViewInScrollView except the two-argument constructor
 * used when inflating from XML.
 */
package com.veldelin.simpleness.exercise;

import android.content.Context;
import android.util.AttributeSet;

import com.veldelin.simpleness.view.GridViewInScrollView;

/**
 * 答题卡里不自己滚动的GridView（同GridViewInScrollView）
 */
public class MyGridView extends GridViewInScrollView {

	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
