/*
 * Builds a SwipeMenuListView over three rows, each with a menu of two 60 px items. A listener
 * records the position and item index of each menu tap. A leftward swipe on row 1 must open the
 * whole menu, and a tap on its right end must report row 1, item 1 and close it.
 */
package com.veldelin.simpleness.view.swipemenulistview;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;

import com.huishijiaoyu.R;

@RunWith(RobolectricTestRunner.class)
public class SwipeMenuListViewTest {

	/**
	 * One {position, index} pair per menu click; a new list for each test object.
	 */
	private final List<int[]> clicks = new ArrayList<int[]>();

	/**
	 * Takes x, y pairs: the first is DOWN, the last is UP and any between are MOVE, 40 ms apart.
	 * Five pairs give DOWN, three MOVEs and UP; two pairs make a tap. A single pair sends only
	 * DOWN.
	 */
	private static void touch(View v, float... points) {
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < points.length; i += 2) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : (i == points.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE);
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, points[i], points[i + 1], 0));
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void swipingARowRevealsItsMenuAndATapReportsPositionAndIndex() {
		final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		SwipeMenuListView list = new SwipeMenuListView(activity, null);
		list.setMenuCreator(new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				for (int i = 0; i < 2; i++) {
					SwipeMenuItem item = new SwipeMenuItem(activity);
					item.setBackground(R.color.red);
					item.setWidth(60);
					item.setTitle("item " + i);
					item.setTitleSize(16);
					item.setTitleColor(Color.WHITE);
					menu.addMenuItem(item);
				}
			}
		});
		list.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
			@Override
			public void onMenuItemClick(int position, SwipeMenu menu, int index) {
				clicks.add(new int[] { position, index });
			}
		});
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, new String[] { "a", "b", "c" }));
		activity.setContentView(list);
		shadowOf(Looper.getMainLooper()).idle();

		// Child 1 is position 1 ("b"), since the list has no header.
		View row = list.getChildAt(1);
		int w = row.getWidth();
		float y = row.getTop() + row.getHeight() / 2f;
		touch(list, w - 10, y, w - 50, y, w - 100, y, w - 150, y, w - 150, y);
		// The finger moved 140 px left, yet the row settles at 120, the width of both items.
		assertEquals(120, row.getScrollX()); // 两项菜单都露出来了

		// 点第二项（最右边的60px）
		touch(list, w - 30, y, w - 30, y);
		assertEquals(1, clicks.size());
		assertEquals(1, clicks.get(0)[0]);
		assertEquals(1, clicks.get(0)[1]);
		// After the click the row scrolls back to 0, so the menu is closed.
		assertEquals(0, row.getScrollX());
	}
}
