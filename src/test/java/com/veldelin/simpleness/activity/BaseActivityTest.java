package com.veldelin.simpleness.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.veldelin.simpleness.swipebacklayout.SwipeBackLayout;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

	/** 从startX拖到屏幕宽度的80%，再让松手后的滑动跑完 */
	private static void drag(View decor, int startX) {
		long t = SystemClock.uptimeMillis();
		int y = decor.getHeight() / 2;
		int endX = decor.getWidth() * 4 / 5;
		decor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, startX, y, 0));
		for (int i = 1; i <= 10; i++) {
			decor.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 100, MotionEvent.ACTION_MOVE, startX + (endX - startX) * i / 10, y, 0));
		}
		decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 1100, MotionEvent.ACTION_UP, endX, y, 0));
		Canvas canvas = new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888));
		for (int i = 0; i < 100; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			decor.draw(canvas);
		}
	}

	@Test
	public void draggingFromTheLeftEdgeSlidesThePageAwayAndFinishes() {
		NetWorkSetActivity activity = Robolectric.buildActivity(NetWorkSetActivity.class).setup().get();
		final List<Integer> states = new ArrayList<Integer>();
		activity.getSwipeBackLayout().addSwipeListener(new SwipeBackLayout.SwipeListener() {
			@Override
			public void onScrollStateChange(int state, float scrollPercent) {
				states.add(state);
			}

			@Override
			public void onEdgeTouch(int edgeFlag) {
			}

			@Override
			public void onScrollOverThreshold() {
			}
		});
		View decor = activity.getWindow().getDecorView();

		drag(decor, decor.getWidth() / 3); // 不是从边缘开始：页面不动
		assertFalse(activity.isFinishing());
		assertTrue(states.isEmpty());

		drag(decor, 3);
		assertTrue(activity.isFinishing());
		assertEquals(Integer.valueOf(2), states.get(states.size() - 2)); // 松手后滑出屏幕(STATE_SETTLING)
	}
}
