/*
 * Covers the list screens reached from the my page, using StubServer data for student. Some tests
 * edit that data in place through StubServer.find and section. Helpers hide the screen structure:
 * tabs() reaches the three ListViews of a tabbed screen through the pager adapter's viewLists
 * field, and texts() reads one TextView from every row of a list's inner adapter. assertOpens()
 * taps a row and checks the course id in the started intent, and touch() replays a gesture as a
 * series of MotionEvents. Background work is watched through the active and completed counts of
 * Wait.pool(). Paging tests use copies() to grow a list past one page of 12.
 */
package com.veldelin.simpleness.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.huishijiaoyu.R;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.utils.DialogUtils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

import static com.veldelin.simpleness.Wait.pool;
import static com.veldelin.simpleness.Wait.signInAsStudent;
import static com.veldelin.simpleness.Wait.waitFor;
import static com.veldelin.simpleness.Wait.waitHoldingTheMainThread;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The lists of the my page (issue 16) on the backend stand-in, for student at school 2212: study
 * record, bought courses and classes by tab, customised courses with a category filter and a search
 * without result, and the favourites with a swipe delete; rows open the course page.
 */
@RunWith(RobolectricTestRunner.class)
public class MyListsTest {

	private final AppContext app = (AppContext) RuntimeEnvironment.getApplication();

	@BeforeClass
	public static void startServer() {
		StubServer.start();
	}

	/** student signed in as LoginActivity leaves him: the session cookie, the user and his school. */
	@Before
	public void signIn() {
		StubServer.reset();
		signInAsStudent(app);
		// After signing in, the account id is set to 1001 for every screen tested below.
		app.userInfo.accountid = 1001;
	}

	@Test
	public void studyRecordListsWhatTheUserStudiedNewestFirst() {
		StudyRecordActivity a = Robolectric.buildActivity(StudyRecordActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.xuexijilulist);
		// The adapter is set only once the record reply has arrived, so a non-null adapter marks
		// the list as ready.
		waitFor(() -> list.getAdapter() != null);
		assertEquals(Arrays.asList("Python 数据分析", "Java 入门"), texts(list, R.id.txt_record_title));
		// Only the first row's study length is checked.
		assertEquals("学习时长：10分0秒", texts(list, R.id.txt_study_length).get(0));
		assertOpens(a, list, 1, "3002");
	}

	@Test
	public void boughtCoursesSplitIntoFinishedAndUnfinished() {
		PurchaseCourseActivity a = Robolectric.buildActivity(PurchaseCourseActivity.class).setup().get();
		// The view_bg cover is hidden when loading ends, so its GONE state means every tab has
		// been filled.
		waitFor(() -> a.findViewById(R.id.view_bg).getVisibility() == View.GONE);
		List<ListView> tabs = tabs(a);
		// 3002 bought alone, 3001 in the bought presell class 3006; student watched all of 3001
		assertEquals(Arrays.asList("Python 数据分析", "Java 入门"), texts(tabs.get(0), R.id.txt_course_title));
		assertEquals(Arrays.asList("Java 入门"), texts(tabs.get(1), R.id.txt_course_title));
		assertEquals(Arrays.asList("Python 数据分析"), texts(tabs.get(2), R.id.txt_course_title));
		// Only the unfinished tab shows a progress text, so the test reads it there.
		assertEquals(Arrays.asList("进度50%"), texts(tabs.get(2), R.id.txt_complete_progress));
		assertOpens(a, tabs.get(1), 1, "3001");
	}

	@Test
	public void classesByType() {
		MyClassActivity a = Robolectric.buildActivity(MyClassActivity.class).setup().get();
		waitFor(() -> a.findViewById(R.id.view_bg).getVisibility() == View.GONE);
		List<ListView> tabs = tabs(a);
		assertEquals(Arrays.asList("Java 全栈预售班"), texts(tabs.get(0), R.id.txt_course_title));
		// A tab with no items hides its whole list instead of showing an empty one.
		assertEquals(View.GONE, tabs.get(1).getVisibility()); // no network class bought
		assertEquals(Arrays.asList("Java 全栈预售班"), texts(tabs.get(2), R.id.txt_course_title));
		assertEquals(Arrays.asList("进度80%"), texts(tabs.get(2), R.id.txt_complete_progress));
		assertOpens(a, tabs.get(2), 1, "3006");
	}

	@Test
	public void customizedCoursesFilteredByACategoryOfTheDrawer() {
		CustomizedCoursesActivity a = Robolectric.buildActivity(CustomizedCoursesActivity.class).setup().get();
		waitFor(() -> a.findViewById(R.id.view_bg).getVisibility() == View.GONE);
		List<ListView> tabs = tabs(a);
		assertEquals(Arrays.asList("英语口语", "Java 入门"), texts(tabs.get(0), R.id.txt_course_title));
		assertEquals(Arrays.asList("Java 入门"), texts(tabs.get(1), R.id.txt_course_title));

		// Opening the drawer starts the category request; the category list gets its adapter only
		// when the reply arrives.
		a.findViewById(R.id.lne_img_screen).performClick();
		ListView categories = (ListView) a.findViewById(R.id.frist_class_list);
		waitFor(() -> categories.getAdapter() != null);
		assertEquals(3, categories.getAdapter().getCount()); // 全部, 编程开发, 语言学习: those holding his courses
		categories.performItemClick(null, 1, 1); // 编程开发 has a child holding one of his courses
		ExpandableListView sub = (ExpandableListView) a.findViewById(R.id.expand_list);
		waitFor(() -> sub.getVisibility() == View.VISIBLE);
		assertEquals(2, sub.getExpandableListAdapter().getGroupCount()); // 全部 (of 编程开发), Java
		// Tapping group 0 applies the chosen category. The title and the first tab update after
		// another reply, so the test waits for both together.
		sub.performItemClick(null, 0, 0);
		waitFor(() -> "编程开发".equals(((TextView) a.findViewById(R.id.txt_title)).getText().toString())
				&& texts(tabs.get(0), R.id.txt_course_title).equals(Arrays.asList("Java 入门")));
		assertOpens(a, tabs.get(0), 1, "3001");
	}

	@Test
	public void searchOfCustomizedCoursesWithoutResult() {
		CustomizedCoursesActivity a = Robolectric.buildActivity(CustomizedCoursesActivity.class).setup().get();
		a.findViewById(R.id.lne_img_seach).performClick();
		EditText edit = (EditText) a.findViewById(R.id.edt_search);
		edit.setText("会计");
		// The IME search action starts the result screen and passes the typed text as the "key"
		// extra.
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Intent search = shadowOf(a).getNextStartedActivity();
		assertEquals("会计", search.getStringExtra("key"));

		// The result screen is built from the captured intent, so it receives the same key.
		CustomerSearchResultActivity r = Robolectric.buildActivity(CustomerSearchResultActivity.class, search).setup().get();
		View noData = r.findViewById(R.id.rel_no_data);
		waitFor(() -> noData.getVisibility() == View.VISIBLE);
		// A search with no result shows rel_no_data and hides the list completely.
		assertEquals(View.GONE, r.findViewById(R.id.list).getVisibility());
	}

	@Test
	public void drawerCategoriesChangeOnlyWhenTheirListIsTold() {
		CustomizedCoursesActivity a = Robolectric.buildActivity(CustomizedCoursesActivity.class).setup().get();
		a.findViewById(R.id.lne_img_screen).performClick();
		ListView categories = (ListView) a.findViewById(R.id.frist_class_list);
		// Waiting for an idle pool lets the counters read below start from a quiet state.
		waitFor(() -> categories.getAdapter() != null && pool().getActiveCount() == 0);
		// meanwhile a course of another category is opened to him
		StubServer.find("users", "username", "student").getAsJsonArray("customCourses").add(3003);
		// The completed-task count is recorded now, so the wait below can tell when the second
		// drawer opening has finished at least one more task.
		long done = pool().getCompletedTaskCount();
		a.findViewById(R.id.lne_img_screen).performClick();
		// This wait keeps the main looper from running, so any result posted to the main thread is
		// still pending. The list's own count must then still match its adapter, which means the
		// adapter has not changed its data before the list was told. Only after the looper runs
		// does the new category show up, giving 4.
		waitHoldingTheMainThread(() -> pool().getCompletedTaskCount() > done && pool().getActiveCount() == 0);
		assertEquals(categories.getCount(), categories.getAdapter().getCount());
		waitFor(() -> categories.getCount() == 4);
	}

	@Test
	public void newCustomizedSearchAnsweredWithoutJsonShowsNoResult() {
		Intent search = new Intent(app, CustomerSearchResultActivity.class).putExtra("key", "Java");
		CustomerSearchResultActivity r = Robolectric.buildActivity(CustomerSearchResultActivity.class, search).setup().get();
		ListView list = (ListView) r.findViewById(R.id.list);
		waitFor(() -> list.getAdapter() != null);
		// The private static routes map is read so the original handler can be kept and restored
		// afterwards.
		Map<String, StubServer.Handler> routes = ReflectionHelpers.getStaticField(StubServer.class, "routes");
		StubServer.Handler courses = routes.get("www/ajax/account/course/customCourseList");
		// The route now answers with HTML instead of JSON, so the search reply cannot be parsed as
		// a course list.
		StubServer.route("www/ajax/account/course/customCourseList", q -> "<html>busy</html>");
		try {
			r.findViewById(R.id.txt_key).performClick();
			EditText edit = (EditText) r.findViewById(R.id.edt_search);
			edit.setText("英语");
			edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
			waitFor(() -> r.findViewById(R.id.rel_no_data).getVisibility() == View.VISIBLE);
			assertEquals(View.GONE, list.getVisibility());
		} finally {
			// The original handler goes back even when an assertion fails, so later tests get the
			// normal course list.
			StubServer.route("www/ajax/account/course/customCourseList", courses);
		}
	}

	@Test
	public void favouriteDeletedBySwipingItsRowIsGoneFromTheServer() {
		CollectActivity a = Robolectric.buildActivity(CollectActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.shoucangjialist);
		// favoriteAdapter is set when the favourites reply arrives.
		waitFor(() -> a.favoriteAdapter != null);
		assertEquals(Arrays.asList("Java 入门"), texts(list, R.id.course_name));
		assertOpens(a, list, 0, "3001");

		View row = list.getChildAt(0);
		// The gesture is made at the vertical centre of the row.
		float y = row.getTop() + row.getHeight() / 2f;
		int w = row.getWidth();
		// This swipes left 150 px in four steps from 10 px inside the right edge. On a 480 px row
		// it goes down at 470, moves to 420, 360 and 320, and lifts at 320, which slides the row
		// open and reveals its button.
		touch(list, w - 10, y, w - 60, y, w - 120, y, w - 160, y, w - 160, y);
		touch(list, w - 30, y, w - 30, y); // the 删 除 button
		waitFor(() -> a.findViewById(R.id.rel_no_data).getVisibility() == View.VISIBLE);
		JsonObject student = StubServer.find("users", "username", "student");
		// The server's own favourites list is empty, not just the screen.
		assertEquals(0, student.getAsJsonArray("favorites").size());
	}

	@Test
	public void classesLoadTheNextPageAfterNoNetworkAndAFailedRequest() {
		JsonObject student = copies(3006, "purchased"); // 13 presell classes
		MyClassActivity a = Robolectric.buildActivity(MyClassActivity.class).setup().get();
		waitFor(() -> a.findViewById(R.id.view_bg).getVisibility() == View.GONE);
		ListView all = tabs(a).get(0);
		assertEquals(12, texts(all, R.id.txt_course_title).size());
		// Position count-1 in the wrapping adapter is the footer, and getView returns the footer
		// view itself, so clicks on it reach the real footer.
		View footer = all.getAdapter().getView(all.getCount() - 1, null, all);
		TextView footerText = (TextView) footer.findViewById(R.id.singlelayout_footer_text);

		ShadowConnectivityManager cm = shadowOf(app.getSystemService(ConnectivityManager.class));
		NetworkInfo network = app.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
		// With no active network, this click should not load anything; the original network info
		// is restored right after.
		cm.setActiveNetworkInfo(null);
		footer.performClick(); // no network
		cm.setActiveNetworkInfo(network);
		// Without the purchased array, the server fails the page request. The footer then returns
		// to its "click for more" text, which shows another click is allowed.
		JsonElement purchased = student.remove("purchased"); // the server fails the next page
		footer.performClick();
		waitFor(() -> a.getString(R.string.singlelayout_click_more).equals(footerText.getText().toString()));
		student.add("purchased", purchased);
		footer.performClick();
		// Once the data is back, the third click adds the 13th class.
		waitFor(() -> texts(all, R.id.txt_course_title).size() == 13);
	}

	@Test
	public void favouritesFooterOpensNothingNextPageLoadsOnceAndARefusedDeleteEndsTheWait() {
		JsonObject student = copies(3001, "favorites"); // 13 favourites
		CollectActivity a = Robolectric.buildActivity(CollectActivity.class).setup().get();
		ListView list = (ListView) a.findViewById(R.id.shoucangjialist);
		waitFor(() -> a.favoriteAdapter != null);
		assertEquals(12 + 1, list.getCount()); // a page and the loading footer
		// Scrolling one list height per item is more than enough to bring the footer into view.
		for (int i = 0; i < list.getCount(); i++) {
			list.scrollListBy(list.getHeight());
		}
		View footer = list.getChildAt(list.getChildCount() - 1);
		touch(list, 20, footer.getTop() + 5, 20, footer.getTop() + 5);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // a row takes a tap once it has shown pressed
		// A tap on the loading footer must start no activity.
		assertEquals(null, shadowOf(a).getNextStartedActivity());

		// the scrolling stops at the footer twice before the next page arrives
		a.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		a.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// The footer is removed once all items are loaded; 13 items and a start offset of 12 show
		// that exactly one more page was fetched.
		waitFor(() -> list.getFooterViewsCount() == 0);
		assertEquals(13, texts(list, R.id.course_name).size());
		assertEquals(12, a.start);

		student.add("favorites", new JsonArray()); // removed elsewhere: the server refuses the delete
		View row = list.getChildAt(1);
		float y = row.getTop() + row.getHeight() / 2f;
		int w = row.getWidth();
		touch(list, w - 10, y, w - 60, y, w - 120, y, w - 160, y, w - 160, y);
		touch(list, w - 30, y, w - 30, y);
		// The refused delete must both show the failure toast and dismiss the loading dialog.
		waitFor(() -> "删除失败,请稍候重试".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(DialogUtils.isDissMissLoading());
	}

	/** Twelve more courses of the school like the course, each added to student's list; returns student. */
	private static JsonObject copies(int course, String list) {
		// Ids 3201 to 3212 give twelve copies. deepCopy keeps the source course unchanged when its
		// id is overwritten.
		JsonObject student = StubServer.find("users", "username", "student");
		for (int id = 3201; id <= 3212; id++) {
			JsonObject c = StubServer.find("courses", "id", course).deepCopy();
			c.addProperty("id", id);
			StubServer.section("courses").add(c);
			student.getAsJsonArray(list).add(id);
		}
		return student;
	}

	/** The three list pages of a tabbed screen, in tab order. */
	private static List<ListView> tabs(Activity a) {
		// viewLists is a private field of the pager adapter; each of its pages holds its list
		// under custom_course_class_list.
		List<View> pages = ReflectionHelpers.getField(((ViewPager) a.findViewById(R.id.viewpager)).getAdapter(), "viewLists");
		List<ListView> lists = new ArrayList<ListView>();
		for (View page : pages) {
			lists.add((ListView) page.findViewById(R.id.custom_course_class_list));
		}
		return lists;
	}

	/** The text of view id in each row of the list's own adapter (without header and footer). */
	private static List<String> texts(ListView list, int id) {
		ListAdapter adapter = list.getAdapter();
		// Unwrapping leaves out the header and footer views that addHeaderView or addFooterView
		// put around the adapter.
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		List<String> texts = new ArrayList<String>();
		// A list with no adapter yet yields an empty list instead of failing.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			// Passing null as convertView makes the adapter build a fresh row view for each
			// position.
			texts.add(((TextView) adapter.getView(i, null, list).findViewById(id)).getText().toString());
		}
		return texts;
	}

	/** A tap on the row at position opens the course page of courseId. */
	private void assertOpens(Activity a, ListView list, int position, String courseId) {
		// The position is also passed as the row id; the view argument is null because no row view
		// is needed.
		list.performItemClick(null, position, position);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(CourseDetailActivity_New.class.getName(), next.getComponent().getClassName());
		assertEquals(courseId, next.getStringExtra("course_id"));
	}

	private static void touch(View v, float... points) {
		// Every event shares down time t, and each point pair comes 40 ms after the one before.
		// The first pair is DOWN, the last is UP and the rest are MOVE, so two pairs give DOWN at
		// t and UP at t+40.
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < points.length; i += 2) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : (i == points.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE);
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, points[i], points[i + 1], 0));
		}
		// Idling the main looper runs the callbacks the gesture posted, such as the click that
		// follows the UP event.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
