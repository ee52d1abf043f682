/*
 * Sets up a SingleLayoutListView with 30 rows, a header and footer, and listeners that only count
 * load-more and refresh callbacks. Load-more is triggered by calling onScrollStateChanged directly
 * or by tapping the footer. Refresh is triggered by a faked pull-down at the top.
 */
package com.veldelin.simpleness.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;

@RunWith(RobolectricTestRunner.class)
public class SingleLayoutListViewTest {

	private SingleLayoutListView list;
	/**
	 * Counters of listener calls; JUnit makes a new test object for each test, so they start at 0.
	 */
	private int loads;
	private int refreshes;

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		list = new SingleLayoutListView(activity, null);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < 30; i++) {
			rows.add("row " + i);
		}
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, rows));
		list.setOnLoadListener(new SingleLayoutListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				loads++;
			}
		});
		list.setOnRefreshListener(new SingleLayoutListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refreshes++;
			}
		});
		activity.setContentView(list);
		frame();
	}

	/**
	 * Advances the main looper 100 ms of virtual time so layout and timed view updates run.
	 */
	private static void frame() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/**
	 * The count includes header and footer: 30 rows + 2 = 32, so count - 2 = 30 selects row 29.
	 * After a frame, the last visible child is the footer while it is attached.
	 */
	private View footer() {
		list.setSelection(list.getCount() - 2);
		frame();
		return list.getChildAt(list.getChildCount() - 1);
	}

	@Test
	public void loadsMoreAtTheEndOrOnFooterClickOnceUntilComplete() {
		list.setAutoLoadMore(true);
		View footer = footer();
		// With auto load on and the footer visible, an idle scroll state starts one load.
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertEquals(1, loads);
		footer.performClick(); // 还在加载
		assertEquals(1, loads);
		// Completing the load re-enables the footer, so the next tap counts.
		list.onLoadMoreComplete();
		footer.performClick();
		assertEquals(2, loads);
		// 数据行的position从1开始：头部一行占了0
		assertEquals("row 0", list.getItemAtPosition(1));
	}

	@Test
	public void noLoadWhenItCannotLoadMoreOrTheFooterIsRemoved() {
		list.setAutoLoadMore(true);
		// With loading turned off, neither the tap nor the idle scroll below may start a load.
		list.setCanLoadMore(false);
		View footer = footer();
		footer.performClick();
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertEquals(0, loads);
		list.setCanLoadMore(true);
		// Once the footer is removed, footer() returns the last visible data row, so neither the
		// tap nor the idle scroll can start a load.
		list.removeFooter();
		assertEquals(0, list.getFooterViewsCount());
		footer().performClick();
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertEquals(0, loads);
	}

	@Test
	public void pullingDownAtTheTopRefreshesUntilComplete() {
		// Child 0 is the header, collapsed to height 0 until pulled.
		View header = list.getChildAt(0);
		assertEquals(0, header.getHeight());
		long t = SystemClock.uptimeMillis();
		float x = 100;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 20, 0));
		// Seven moves from y = 60 to 300 in steps of 40 after a down at 20, a 280 px pull straight
		// down.
		for (int y = 60; y <= 300; y += 40) {
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 400, MotionEvent.ACTION_UP, x, 300, 0));
		// Lets the release handling run before the refresh count and the header height are
		// checked.
		frame();
		assertEquals(1, refreshes);
		assertTrue(header.getHeight() > 0);
		// Finishing the refresh collapses the header back to 0 after a frame.
		list.onRefreshComplete();
		frame();
		assertEquals(0, header.getHeight());
	}
}
