/*
 * Adds left-edge swipe-to-close on top of BaseActivityNotSwipe: onCreate builds a SwipeBackLayout
 * and sets its tracking edge, and onPostCreate wraps the finished content in it. The three
 * interface methods forward to that layout, so they can only be called once onCreate has run and
 * the field is set.
 */
package com.veldelin.simpleness.activity;

import android.os.Bundle;

import com.veldelin.simpleness.swipebacklayout.PreferenceUtils;
import com.veldelin.simpleness.swipebacklayout.SwipeBackActivityBase;
import com.veldelin.simpleness.swipebacklayout.SwipeBackLayout;

/**
 * 可侧滑返回的页面 activity的基类：BaseActivityNotSwipe 加上从左边缘滑动关闭页面
 */
public class BaseActivity extends BaseActivityNotSwipe implements SwipeBackActivityBase {

	private SwipeBackLayout mSwipeBackLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSwipeBackLayout = new SwipeBackLayout(this);
		// Reads the edge from the stored "key_tracking_mode" preference and falls back to
		// SwipeBackLayout.EDGE_LEFT when nothing has been saved.
		mSwipeBackLayout.setEdgeTrackingEnabled(PreferenceUtils.getPrefInt(getApplicationContext(), "key_tracking_mode", SwipeBackLayout.EDGE_LEFT));
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// 子类在onCreate里设置好内容后，再把内容包进侧滑控件
		mSwipeBackLayout.attachToActivity(this);
	}

	@Override
	public SwipeBackLayout getSwipeBackLayout() {
		return mSwipeBackLayout;
	}

	@Override
	public void setSwipeBackEnable(boolean enable) {
		mSwipeBackLayout.setEnableGesture(enable);
	}

	@Override
	public void scrollToFinishActivity() {
		mSwipeBackLayout.scrollToFinishActivity();
	}
}
