/*
 * Robolectric tests build the search activities and the category adapter directly and check what
 * they show and start. A keyword typed on the history screen opens the result screen with the key
 * and a course type, and is saved under the signed-in user. The result screen's menu and sort
 * buttons open a drawer and a popup, while a result screen opened with a flag hides both. The
 * category adapter caps its count until expanded. The tests share only the application context and
 * the preferences it holds.
 */
package com.veldelin.simpleness.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.huishijiaoyu.R;
import com.veldelin.simpleness.adapter.CourseCategoryAdapter;
import com.veldelin.simpleness.entity.SearchGuessLike;
import com.veldelin.simpleness.utils.SearchHistoryUtils;
import com.veldelin.simpleness.utils.SpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Searching: the history screen, the result screen with its filter drawer and sort popup, the category grid. */
@RunWith(RobolectricTestRunner.class)
public class SearchScreensTest {

	/**
	 * The Robolectric application, used for the preference writes, the history lookup and the
	 * adapter.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void classSearchFromHistoryOpensResultsAndIsRemembered() {
		// Both preferences are written before the activity is built, because the test expects the
		// class layout and the per-user history to be in place right from setup.
		SpUtils.getInstance(context).put("showCourseGrade", 2);
		SpUtils.getInstance(context).put("username", "student");
		SearchHistoryActivity history = Robolectric.buildActivity(SearchHistoryActivity.class).setup().get();
		assertEquals("报班", ((TextView) history.findViewById(R.id.change)).getText().toString());
		assertEquals(View.VISIBLE, history.findViewById(R.id.layout_class).getVisibility());
		assertEquals(View.GONE, history.findViewById(R.id.layout_course).getVisibility());

		EditText edit = (EditText) history.findViewById(R.id.search_edit);
		edit.setText("java");
		// Typing alone shows the clear button, before any search is made.
		assertEquals(View.VISIBLE, history.findViewById(R.id.edit_delete).getVisibility());
		// Sending the IME search action runs the search; the test then takes the activity it
		// started instead of clicking anything.
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Intent result = shadowOf(history).getNextStartedActivity();
		assertEquals(SearchResultActivity.class.getName(), result.getComponent().getClassName());
		assertEquals("java", result.getStringExtra("search_key"));
		assertEquals("allpackage", result.getStringExtra("courseType"));
		// Exactly one saved entry, read back under the same user name written above.
		assertEquals(Arrays.asList("java"), Arrays.asList(SearchHistoryUtils.getSearchClassHistoryFromSP(context, "student")));
	}

	@Test
	public void keywordResultsOpenTheFilterDrawerAndTheSortMenu() {
		// With no flag extra, the screen shows the keyword as its title and keeps its sort and
		// filter buttons.
		Intent intent = new Intent().putExtra("search_key", "java").putExtra("courseType", "course");
		SearchResultActivity result = Robolectric.buildActivity(SearchResultActivity.class, intent).setup().get();
		assertEquals("java", ((TextView) result.findViewById(R.id.search_logo)).getText().toString());

		result.findViewById(R.id.menu).performClick();
		DrawerLayout drawer = (DrawerLayout) result.findViewById(R.id.drawerlayout);
		for (int i = 0; i < 10; i++) { // the slide runs frame by frame
			// Each pass moves the looper clock 100 ms and lets the scroller advance, so ten passes
			// give the drawer one second to finish sliding.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			drawer.computeScroll();
		}
		assertTrue(drawer.isDrawerOpen(Gravity.END));

		result.findViewById(R.id.sort).performClick();
		// The sort menu is a PopupWindow, so it is found through the application shadow rather
		// than among the activity's views.
		PopupWindow sort = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertEquals("最新", ((TextView) sort.getContentView().findViewById(R.id.thenew)).getText().toString());
	}

	@Test
	public void hotCoursesFromHomeShowTheirTitleWithoutFilters() {
		// A flag extra with a display name replaces the keyword title, and the screen hides both
		// sort and the filter menu.
		Intent intent = new Intent().putExtra("flag", 13).putExtra("showName", "热门课程");
		SearchResultActivity result = Robolectric.buildActivity(SearchResultActivity.class, intent).setup().get();
		assertEquals("热门课程", ((TextView) result.findViewById(R.id.search_logo)).getText().toString());
		assertEquals(View.GONE, result.findViewById(R.id.sort).getVisibility());
		assertEquals(View.GONE, result.findViewById(R.id.menu).getVisibility());
	}

	@Test
	public void categoryGridShowsSixUntilExpanded() {
		ArrayList<SearchGuessLike.Result.Total.SubCategory> list = new ArrayList<SearchGuessLike.Result.Total.SubCategory>();
		// The entity's nested classes are inner classes, so each level needs an instance of the
		// one around it.
		SearchGuessLike.Result.Total total = new SearchGuessLike().new Result().new Total();
		for (int i = 0; i < 8; i++) {
			list.add(total.new SubCategory());
		}
		CourseCategoryAdapter adapter = new CourseCategoryAdapter(context, list);
		// Eight entries but only six counted while collapsed; after expanding, all eight are
		// counted.
		assertEquals(6, adapter.getCount());
		adapter.setExpand(true);
		assertEquals(8, adapter.getCount());
	}
}
