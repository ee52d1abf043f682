/*
 * Checks that ControlScrollViewPager ignores a left swipe until setScrollable(true), after which
 * the same swipe turns to the next page.
 */
package com.veldelin.simpleness.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

@RunWith(RobolectricTestRunner.class)
public class ControlScrollViewPagerTest {

	/**
	 * Fakes a drag from 10 px inside the right edge to x = 10. There are ten MOVE events 20 ms
	 * apart, each (w - 20) / 10 further left; for w = 320 the step is 30 and the tenth move lands
	 * on 10. Idling the main looper lets the pager settle.
	 */
	private static void swipeLeft(View pager) {
		long t = SystemClock.uptimeMillis();
		int w = pager.getWidth();
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, w - 10, 100, 0));
		for (int i = 1; i <= 10; i++) {
			pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, w - 10 - i * (w - 20) / 10, 100, 0));
		}
		pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, 10, 100, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void swipesTurnPagesOnlyWhenScrollable() {
		// Two pages are enough: a turn from page 0 can only go to 1.
		final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		ControlScrollViewPager pager = new ControlScrollViewPager(activity, null);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return 2;
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				TextView page = new TextView(activity);
				page.setText("page " + position);
				container.addView(page);
				return page;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		activity.setContentView(pager);
		// Runs the pending layout so the pager has a width before swipeLeft reads it.
		shadowOf(Looper.getMainLooper()).idle();

		swipeLeft(pager); // 默认关闭滑动翻页
		assertEquals(0, pager.getCurrentItem());
		pager.setScrollable(true);
		swipeLeft(pager);
		// The same gesture now reaches page 1, the last of the two.
		assertEquals(1, pager.getCurrentItem());
	}
}
