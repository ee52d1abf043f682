/*
 * ViewPager whose touch handling can be switched off. While scrollable is false, both touch
 * methods return false without calling super, so ViewPager never sees the gesture and the children
 * get it. setCurrentItem still changes pages.
 */
package com.veldelin.simpleness.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可以关掉左右滑动翻页的ViewPager。默认关闭：首页只用底部标签（setCurrentItem）切换页面，
 * 手势留给页面里的控件。
 */
public class ControlScrollViewPager extends ViewPager {

	private boolean scrollable = false;

	public ControlScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 是否允许滑动翻页 */
	public void setScrollable(boolean scrollable) {
		this.scrollable = scrollable;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return scrollable && super.onTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return scrollable && super.onInterceptTouchEvent(ev);
	}
}
