/*
 * Swipe-to-go-back container: attachToActivity moves the window's content into this FrameLayout,
 * and a ViewDragHelper then drags that content right from the left edge. Touches flow through
 * onInterceptTouchEvent and onTouchEvent into the helper, which reports every move to
 * DragCallback. The callback records the offset and fraction, notifies the SwipeListener
 * instances, and on release settles the content either off-screen or back to 0. Settling is
 * animated frame by frame through computeScroll, and reaching the full width finishes the
 * Activity. attachToActivity must run before any drag, since mContentView is the only view the
 * helper captures.
 */
package com.veldelin.simpleness.swipebacklayout;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 侧滑返回控件：包住页面的内容，从左边缘向右拖动时页面跟着手指滑走，
 * 松手时滑过阈值（或向右甩动）就滑出屏幕并关闭页面，否则弹回原位。
 */
public class SwipeBackLayout extends FrameLayout {
	/** 左边缘 */
	public static final int EDGE_LEFT = ViewDragHelper.EDGE_LEFT;

	/** 松手时滑过宽度的这个比例就关闭页面 */
	private static final float SCROLL_THRESHOLD = 0.3f;

	private Activity mActivity;
	private View mContentView;
	private ViewDragHelper mDragHelper;
	private boolean mEnable = true;
	/**
	 * Current left offset of the content in px, from 0 to getWidth(). It is reapplied in onLayout
	 * because super.onLayout puts the child back at 0.
	 */
	private int mContentLeft;
	/**
	 * Equals mContentLeft / getWidth(), so it runs from 0 to 1; for example, width 1080 and left
	 * 324 give 0.3.
	 */
	private float mScrollPercent;
	/**
	 * Reset on each edge touch, so onScrollOverThreshold fires at most once per gesture.
	 */
	private boolean mOverThreshold;
	private List<SwipeListener> mListeners = new ArrayList<SwipeListener>();

	public SwipeBackLayout(Context context) {
		super(context);
		mDragHelper = ViewDragHelper.create(this, new DragCallback());
		mDragHelper.setEdgeTrackingEnabled(EDGE_LEFT);
	}

	/** 设置可以开始滑动的边（EDGE_LEFT） */
	public void setEdgeTrackingEnabled(int edgeFlags) {
		mDragHelper.setEdgeTrackingEnabled(edgeFlags);
	}

	public void setEnableGesture(boolean enable) {
		mEnable = enable;
	}

	public void addSwipeListener(SwipeListener listener) {
		mListeners.add(listener);
	}

	/**
	 * 把页面原来的内容（DecorView的子View）移进本控件，再把本控件放进DecorView。
	 * 主题是半透明窗口时，窗口背景移到内容上、窗口变透明，滑走的页面后面露出上一个页面；
	 * 否则露出的是窗口背景。
	 */
	public void attachToActivity(Activity activity) {
		mActivity = activity;
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		// The DecorView's first child holds the whole window content, so it must already exist
		// when this runs.
		View decorChild = decor.getChildAt(0);
		TypedArray translucent = activity.getTheme().obtainStyledAttributes(new int[] { android.R.attr.windowIsTranslucent });
		if (translucent.getBoolean(0, false)) {
			TypedArray a = activity.getTheme().obtainStyledAttributes(new int[] { android.R.attr.windowBackground });
			decorChild.setBackgroundResource(a.getResourceId(0, 0));
			a.recycle();
			activity.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
		translucent.recycle();
		// The child must be removed first, because addView throws if the child still has a parent.
		decor.removeView(decorChild);
		addView(decorChild);
		mContentView = decorChild;
		decor.addView(this);
	}

	/** 页面滑出屏幕并关闭 */
	public void scrollToFinishActivity() {
		// This only starts the animation. invalidate leads to computeScroll, which keeps it moving
		// until onViewPositionChanged sees the full width and finishes the Activity.
		mDragHelper.smoothSlideViewTo(mContentView, getWidth(), 0);
		invalidate();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (!mEnable) {
			return false;
		}
		// Returns true once the helper detects an edge drag, which takes the gesture away from the
		// child views.
		return mDragHelper.shouldInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!mEnable) {
			return false;
		}
		mDragHelper.processTouchEvent(event);
		// Returning true keeps the move and up events of the gesture coming to this view.
		return true;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// 重新布局时保持内容当前滑到的位置
		if (mContentView != null) {
			mContentView.offsetLeftAndRight(mContentLeft);
		}
	}

	@Override
	public void computeScroll() {
		// Advances the settle animation one step, and another frame is requested while the
		// animation has not ended.
		if (mDragHelper.continueSettling(true)) {
			ViewCompat.postInvalidateOnAnimation(this);
		}
	}

	private class DragCallback extends ViewDragHelper.Callback {

		@Override
		public boolean tryCaptureView(View child, int pointerId) {
			// 只有从边缘开始的拖动才会移动页面，见onEdgeDragStarted
			return false;
		}

		@Override
		public void onEdgeTouched(int edgeFlags, int pointerId) {
			mOverThreshold = false;
			for (SwipeListener listener : mListeners) {
				listener.onEdgeTouch(edgeFlags);
			}
		}

		@Override
		public void onEdgeDragStarted(int edgeFlags, int pointerId) {
			// captureChildView skips tryCaptureView, so this is the only way the content gets
			// captured.
			mDragHelper.captureChildView(mContentView, pointerId);
		}

		@Override
		public int getViewHorizontalDragRange(View child) {
			return getWidth();
		}

		@Override
		public int clampViewPositionHorizontal(View child, int left, int dx) {
			// Keeps the content between 0 and the full width; with width 1080, -20 becomes 0 and
			// 1200 becomes 1080. The vertical position uses the Callback default, so the content
			// never moves up or down.
			return Math.min(getWidth(), Math.max(0, left));
		}

		@Override
		public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
			mContentLeft = left;
			mScrollPercent = (float) left / getWidth();
			if (!mOverThreshold && mScrollPercent >= SCROLL_THRESHOLD) {
				mOverThreshold = true;
				for (SwipeListener listener : mListeners) {
					listener.onScrollOverThreshold();
				}
			}
			invalidate();
			// 完全滑出屏幕：关闭页面，不再播放退出动画
			if (mScrollPercent >= 1 && !mActivity.isFinishing()) {
				mActivity.finish();
				// This call must come right after finish so that it replaces the transition finish
				// would play.
				mActivity.overridePendingTransition(0, 0);
			}
		}

		@Override
		public void onViewReleased(View releasedChild, float xvel, float yvel) {
			// Any rightward fling finishes the Activity and any leftward fling returns. With no
			// velocity the fraction decides and must be strictly above 0.3: a release at 0.35
			// slides out, while a release at exactly 0.3 springs back.
			boolean finish = xvel > 0 || (xvel == 0 && mScrollPercent > SCROLL_THRESHOLD);
			// settleCapturedViewAt is only allowed inside onViewReleased, and the invalidate that
			// follows starts computeScroll.
			mDragHelper.settleCapturedViewAt(finish ? getWidth() : 0, 0);
			invalidate();
		}

		@Override
		public void onViewDragStateChanged(int state) {
			for (SwipeListener listener : mListeners) {
				// scrollPercent is the last fraction recorded by onViewPositionChanged.
				listener.onScrollStateChange(state, mScrollPercent);
			}
		}
	}

	public interface SwipeListener {
		/**
		 * @param state ViewDragHelper.STATE_IDLE(0) / STATE_DRAGGING(1) / STATE_SETTLING(2)
		 * @param scrollPercent 页面滑过的宽度比例
		 */
		void onScrollStateChange(int state, float scrollPercent);

		void onEdgeTouch(int edgeFlag);

		/** 本次拖动第一次滑过关闭页面的阈值 */
		void onScrollOverThreshold();
	}
}
