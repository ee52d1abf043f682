/*
 * Contract for activities that host a swipe-back layout, can toggle swiping and finish by
 * scrolling.
 */
package com.veldelin.simpleness.swipebacklayout;

public interface SwipeBackActivityBase {
    SwipeBackLayout getSwipeBackLayout();

    /**
	 * Activity finish.
	 */
	void scrollToFinishActivity();

    void setSwipeBackEnable(boolean enable);
}
