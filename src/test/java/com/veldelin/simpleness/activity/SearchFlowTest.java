/*
 * Exercises the search screens against a local StubServer under Robolectric: the search tab on
 * MainActivity for each showCourseGrade setting, SearchHistoryActivity's hot keys and saved
 * history, and SearchResultActivity's paging, sort popup, category drawer and class filter. Tests
 * change the server's JSON data in place, and may swap a route's handler through answer, which
 * records the first handler it replaces so putRoutesBack can restore it after the test. Before
 * each test the data is reset and "2212" and "student" are stored under "netschoolId" and
 * "username". Shared helpers fake a pull to refresh and a scroll to the end, open the sort popup,
 * and read titles or names out of adapters.
 */
package com.veldelin.simpleness.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.huishijiaoyu.R;
import com.veldelin.simpleness.adapter.SearchPagerAdapter;
import com.veldelin.simpleness.fragment.SearchClassesFragment;
import com.veldelin.simpleness.fragment.SearchCourseFragment;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.SpUtils;
import com.veldelin.simpleness.view.SingleLayoutListView;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;

import static com.veldelin.simpleness.Wait.signInAsStudent;
import static com.veldelin.simpleness.Wait.step;
import static com.veldelin.simpleness.Wait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Searching on the backend stand-in: the search tab as the school sets it, the history with the hot keys, the results sorted, paged and filtered, and what failed answers leave. */
@RunWith(RobolectricTestRunner.class)
public class SearchFlowTest {

	/**
	 * The route that answers keyword and category result pages.
	 */
	private static final String SEARCH = "www/org/app/course/list";

	private final Context context = RuntimeEnvironment.getApplication();
	/** The server's routes a test answered itself, with their handlers. */
	private final Map<String, StubServer.Handler> replaced = new HashMap<String, StubServer.Handler>();

	@BeforeClass
	public static void startServer() {
		StubServer.start();
	}

	@Before
	public void school() {
		StubServer.reset();
		SpUtils.getInstance(context).put("netschoolId", "2212");
		SpUtils.getInstance(context).put("username", "student");
	}

	/** The search tab's only page for the school's setting showCourseGrade (E10), once its data has come (E11 or E12). */
	private Fragment searchTab(String showCourseGrade) throws Exception {
		// Set on the school record before signing in, so the main screen reads this value when its
		// search tab asks the server.
		StubServer.find("schools", "id", "2212").addProperty("showCourseGrade", showCourseGrade);
		signInAsStudent(context);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.lne_tab_search).performClick();
		final ViewPager pager = (ViewPager) main.findViewById(R.id.search_viewpager);
		// Waits both for the pager's adapter and for the first page's view, since the page's own
		// views are needed next.
		waitFor(() -> pager.getAdapter() != null && ((SearchPagerAdapter) pager.getAdapter()).getItem(0).getView() != null);
		assertEquals(1, pager.getAdapter().getCount());
		// With a single page, the tab strip above the pager is hidden.
		assertEquals(View.GONE, main.findViewById(R.id.layout_tab).getVisibility());
		final Fragment page = ((SearchPagerAdapter) pager.getAdapter()).getItem(0);
		// The category grid gets its adapter only when the page's own data has arrived.
		waitFor(() -> ((AdapterView<?>) page.getView().findViewById(R.id.gridView_course_category)).getAdapter() != null);
		return page;
	}

	@Test
	public void coursesOnlyTabOpensASubCategoryFromItsPopup() throws Exception {
		Fragment page = searchTab("1");
		assertEquals(SearchCourseFragment.class, page.getClass());
		AdapterView<?> categories = (AdapterView<?>) page.getView().findViewById(R.id.gridView_course_category);
		assertEquals("编程开发", ((TextView) categories.getAdapter().getView(0, null, categories).findViewById(R.id.h7_name)).getText().toString());
		assertEquals("初级会计实务", ((TextView) page.getView().findViewById(R.id.title1)).getText().toString()); // most played, not bought

		// A null view is enough here; position 0 is the first category.
		categories.performItemClick(null, 0, 0);
		waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ExpandableListView groups = (ExpandableListView) popup.getContentView().findViewById(R.id.category_exlv);
		assertEquals(Arrays.asList("全部", "Java", "Python"), groupNames(groups));
		// Group position 1 is "Java", which opens the results for category 101 with flag 14.
		groups.performItemClick(null, 1, 0);
		Intent result = shadowOf(page.getActivity()).getNextStartedActivity();
		assertEquals(SearchResultActivity.class.getName(), result.getComponent().getClassName());
		assertEquals(14, result.getIntExtra("flag", -1));
		assertEquals("101", result.getStringExtra("categoryId"));
		assertEquals("Java", result.getStringExtra("categoryName"));
	}

	@Test
	public void aTabAnswerThatCannotBeUsedLeavesTheTabsAsTheyAre() throws Exception {
		// Without showCourseGrade the tab answer cannot be used, and the pager must stay without
		// an adapter.
		StubServer.find("schools", "id", "2212").remove("showCourseGrade");
		signInAsStudent(context);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		answered();
		assertNull(((ViewPager) main.findViewById(R.id.search_viewpager)).getAdapter());

		// the main screen closed before the answer came
		StubServer.reset();
		signInAsStudent(context);
		// The activity is created and destroyed while this thread holds the StubServer class lock;
		// answered then waits for the task it started to finish with the activity gone, and the
		// test passes if nothing throws.
		synchronized (StubServer.class) {
			Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
		}
		answered();
	}

	/** Waits for the answers to the app's AsyncTasks started so far: they run one after another. */
	private static void answered() {
		// A one-element array so the callback can set a flag the wait reads.
		final boolean[] done = new boolean[1];
		// AsyncTask.execute queues tasks on one serial executor, so this empty task finishes only
		// after every task queued before it.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// onPostExecute runs on the main thread, after the earlier tasks' own callbacks.
				done[0] = true;
			}
		}.execute();
		waitFor(() -> done[0]);
	}

	@Test
	public void classesOnlyTabOpensAClassCategory() throws Exception {
		Fragment page = searchTab("2");
		assertEquals(SearchClassesFragment.class, page.getClass());
		// The classes page starts with this class, and the bought one is left off the list.
		assertEquals("会计证书班", ((TextView) page.getView().findViewById(R.id.title1)).getText().toString()); // the bought 3006 is left out
		assertEquals(View.GONE, page.getView().findViewById(R.id.layout2).getVisibility());
		((AdapterView<?>) page.getView().findViewById(R.id.gridView_course_category)).performItemClick(null, 0, 0);
		Intent result = shadowOf(page.getActivity()).getNextStartedActivity();
		// A class category opens the results with flag 17, against 14 for a course category.
		assertEquals(17, result.getIntExtra("flag", -1));
		assertEquals("200", result.getStringExtra("categoryId"));
	}

	@Test
	public void historyShowsHotKeysKeepsSearchesAndClears() throws Exception {
		// Stored locally, this setting makes the searches below ask for the "course" type.
		SpUtils.getInstance(context).put("showCourseGrade", 0);
		SearchHistoryActivity history = Robolectric.buildActivity(SearchHistoryActivity.class).setup().get();
		EditText edit = (EditText) history.findViewById(R.id.search_edit);
		// Two spaces count as an empty search: a toast and no results screen.
		edit.setText("  ");
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("请输入搜索内容", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString());
		assertNull(shadowOf(history).getNextStartedActivity());

		final AdapterView<?> hot = (AdapterView<?>) history.findViewById(R.id.gridView_hot);
		waitFor(() -> hot.getAdapter() != null);
		// The hot keys come from the server, hence the wait for the grid's adapter.
		assertEquals(Arrays.asList("Java", "会计", "英语"), texts(hot));
		hot.performItemClick(null, 1, 0);
		Intent search = shadowOf(history).getNextStartedActivity();
		assertEquals("会计", search.getStringExtra("search_key"));
		assertEquals("course", search.getStringExtra("courseType"));

		// A new activity instance shows the history saved by the search just made.
		history = Robolectric.buildActivity(SearchHistoryActivity.class).setup().get();
		edit = (EditText) history.findViewById(R.id.search_edit);
		edit.setText("java");
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("java", shadowOf(history).getNextStartedActivity().getStringExtra("search_key"));

		history = Robolectric.buildActivity(SearchHistoryActivity.class).setup().get();
		AdapterView<?> kept = (AdapterView<?>) history.findViewById(R.id.search_history_listView);
		// Newest first: "java" was searched after the hot key "会计".
		assertEquals(Arrays.asList("java", "会计"), texts(kept));
		kept.performItemClick(null, 1, 0);
		assertEquals("会计", shadowOf(history).getNextStartedActivity().getStringExtra("search_key"));
		history = Robolectric.buildActivity(SearchHistoryActivity.class).setup().get();
		// The footer view clears the saved history and then hides itself.
		history.findViewById(R.id.footview).performClick();
		kept = (AdapterView<?>) history.findViewById(R.id.search_history_listView);
		assertEquals(0, kept.getAdapter().getCount());
		assertEquals(View.GONE, history.findViewById(R.id.footview).getVisibility());
	}

	@Test
	public void keywordResultsPageOnScrollingSortAndOpenTheCourse() throws Exception {
		elevenMoreJavaCourses();
		Intent intent = new Intent().putExtra("search_key", "java").putExtra("courseType", "course");
		SearchResultActivity result = Robolectric.buildActivity(SearchResultActivity.class, intent).setup().get();
		final SingleLayoutListView list = (SingleLayoutListView) result.findViewById(R.id.search_result_list);
		waitFor(() -> list.getAdapter() != null);
		// A page of 10 out of 12 matches, plus the refresh header and the load-more footer.
		assertEquals(10 + 2, list.getCount()); // a page, the refresh header and the load-more footer
		assertEquals("Java 入门", title(list, 1));
		assertEquals("免费", ((TextView) row(list, 1).findViewById(R.id.money)).getText().toString());
		assertEquals("3课时", ((TextView) row(list, 1).findViewById(R.id.count)).getText().toString());

		scrollToEnd(list);
		waitFor(() -> list.getCount() == 12 + 2);
		// Page two adds the last two matches, so row 12 is the eleventh added course.
		assertEquals("Java 专题 11", title(list, 12));
		scrollToEnd(list);
		waitFor(() -> list.getFooterViewsCount() == 0);
		assertEquals("加载完成", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString());

		// By price, the free course stays first and the cheapest paid one (price 10) is second.
		sort(result, R.id.price);
		waitFor(() -> "Java 专题 1".equals(title(list, 2)));
		assertEquals("￥10", ((TextView) row(list, 2).findViewById(R.id.money)).getText().toString());
		sort(result, R.id.peopleair);
		// The added courses' play counts run 2001 to 2011, so number 11 comes first.
		waitFor(() -> "Java 专题 11".equals(title(list, 1))); // most played first
		assertEquals("Java 专题 10", title(list, 2));
		sort(result, R.id.thenew);
		// Java 入门 is first, and number 11, with the latest createTime of the added courses,
		// follows it.
		waitFor(() -> "Java 专题 11".equals(title(list, 2)));
		assertEquals("Java 入门", title(list, 1));
		sort(result, R.id.free);
		// Only Java 入门 is free: one row and the header, with no footer.
		waitFor(() -> list.getCount() == 1 + 1);
		assertEquals("Java 入门", title(list, 1));

		list.performItemClick(row(list, 1), 1, 0);
		Intent course = shadowOf(result).getNextStartedActivity();
		assertEquals(CourseDetailActivity_New.class.getName(), course.getComponent().getClassName());
		assertEquals("3001", course.getStringExtra("course_id"));

		sort(result, R.id.price); // a pull to refresh keeps the sort chosen after the free one
		waitFor(() -> "Java 专题 1".equals(title(list, 2)));
		pullToRefresh(list);
		assertEquals("Java 专题 1", title(list, 2));
	}

	@Test
	public void failedAndEmptyAnswersEndTheirLoadAndTheListLoadsAgain() throws Exception {
		elevenMoreJavaCourses();
		JsonObject first = StubServer.find("courses", "id", "3001");
		first.addProperty("price", "?"); // the server fails while a course's price is unreadable
		Intent intent = new Intent().putExtra("search_key", "java").putExtra("courseType", "course");
		SearchResultActivity result = Robolectric.buildActivity(SearchResultActivity.class, intent).setup().get();
		final SingleLayoutListView list = (SingleLayoutListView) result.findViewById(R.id.search_result_list);
		// The first load fails while the price is unreadable and shows the network error toast.
		waitFor(() -> "网络异常，请检查网络".equals(toast()));
		first.addProperty("price", 0);
		// Choosing a sort before any list was shown must still load the first page.
		sort(result, R.id.price); // before any list was shown
		waitFor(() -> list.getAdapter() != null && list.getCount() == 10 + 2);

		first.addProperty("price", "?");
		// Cleared so the wait below sees a new toast and not the earlier one.
		ShadowToast.reset();
		scrollToEnd(list);
		waitFor(() -> "网络异常，请检查网络".equals(toast()) && footer(list).equals(context.getString(R.string.singlelayout_click_more)));
		first.addProperty("price", 0);
		// An empty object answers the next page without a list; the footer must again offer a tap
		// to load more.
		answer(SEARCH, "{}");
		scrollToEnd(list);
		waitFor(() -> footer(list).equals(context.getString(R.string.singlelayout_click_more)));
		// Puts the original handler back and drops it from replaced, so putRoutesBack does not
		// restore it a second time.
		StubServer.route(SEARCH, replaced.remove(SEARCH));
		scrollToEnd(list);
		waitFor(() -> list.getCount() == 12 + 2);

		// A refresh answered without a list shows the no-data panel.
		answer(SEARCH, "{}");
		pullToRefresh(list);
		assertEquals(View.VISIBLE, result.findViewById(R.id.rel_no_data).getVisibility());
	}

	@Test
	public void categoryDrawerEndsItsLoadingWhenTheServerFails() throws Exception {
		Intent intent = new Intent().putExtra("flag", 14).putExtra("categoryId", "110").putExtra("categoryName", "财会金融");
		SearchResultActivity result = Robolectric.buildActivity(SearchResultActivity.class, intent).setup().get();
		final SingleLayoutListView list = (SingleLayoutListView) result.findViewById(R.id.search_result_list);
		waitFor(() -> list.getAdapter() != null);
		JsonObject offline = StubServer.find("categories", "id", 130);
		offline.remove("parentId"); // the server fails on a category without its parent field
		result.findViewById(R.id.menu).performClick();
		// The wait needs both the loading dialog dismissed and the network error toast.
		waitFor(() -> DialogUtils.isDissMissLoading() && "网络异常，请检查网络".equals(toast()));

		// A JSON null for parentId is accepted, so the drawer's first list now loads.
		offline.add("parentId", JsonNull.INSTANCE);
		result.findViewById(R.id.menu).performClick();
		final ListView first = (ListView) result.findViewById(R.id.frist_class_list);
		waitFor(() -> first.getAdapter() != null);
		JsonObject java = StubServer.find("categories", "id", 101);
		// With category 101's id set to null, tapping its row must still end the loading dialog.
		java.add("id", JsonNull.INSTANCE);
		first.performItemClick(null, 1, 0);
		waitFor(DialogUtils::isDissMissLoading);
		java.addProperty("id", 101);
		// Replaces the child-category route with an empty object; the loading ends and the
		// first-level list stays shown.
		answer("www/org/app/course/getChildCategory", "{}");
		first.performItemClick(null, 1, 0);
		waitFor(DialogUtils::isDissMissLoading);
		assertEquals(View.VISIBLE, first.getVisibility());
	}

	@Test
	public void classSearchListsClassesAndNarrowsToAServiceType() throws Exception {
		Intent intent = new Intent().putExtra("search_key", "班").putExtra("courseType", "allpackage");
		SearchResultActivity result = Robolectric.buildActivity(SearchResultActivity.class, intent).setup().get();
		final SingleLayoutListView list = (SingleLayoutListView) result.findViewById(R.id.search_result_list);
		waitFor(() -> list.getAdapter() != null);
		// Two classes plus the header; all results fit on one page, so there is no footer.
		assertEquals(2 + 1, list.getCount());
		assertEquals("网络", ((TextView) row(list, 1).findViewById(R.id.tips)).getText().toString());
		sort(result, R.id.pre);
		waitFor(() -> list.getCount() == 1 + 1);
		assertEquals("Java 全栈预售班", title(list, 1));
		assertEquals("预售", ((TextView) row(list, 1).findViewById(R.id.tips)).getText().toString());
	}

	@Test
	public void categoryDrawerNarrowsTheResultsToASubCategory() throws Exception {
		Intent intent = new Intent().putExtra("flag", 14).putExtra("categoryId", "110").putExtra("categoryName", "财会金融");
		SearchResultActivity result = Robolectric.buildActivity(SearchResultActivity.class, intent).setup().get();
		final SingleLayoutListView list = (SingleLayoutListView) result.findViewById(R.id.search_result_list);
		waitFor(() -> list.getAdapter() != null);
		assertEquals("初级会计实务", title(list, 1));

		result.findViewById(R.id.menu).performClick();
		final ListView first = (ListView) result.findViewById(R.id.frist_class_list);
		waitFor(() -> first.getAdapter() != null);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < first.getAdapter().getCount(); i++) {
			// Names are trimmed before comparing.
			names.add(((TextView) first.getAdapter().getView(i, null, first).findViewById(R.id.tv_fenlei)).getText().toString().trim());
		}
		assertEquals(Arrays.asList("全部", "编程开发", "财会金融", "语言学习", "职业资格班"), names); // the offline one left out
		first.performItemClick(null, 1, 0);
		final ExpandableListView second = (ExpandableListView) result.findViewById(R.id.expand_list);
		waitFor(() -> second.getVisibility() == View.VISIBLE);
		assertEquals(Arrays.asList("全部", "Java", "Python"), groupNames(second));
		// Group position 2 is "Python", which narrows the results to one course.
		second.performItemClick(null, 2, 0);
		waitFor(() -> "Python 数据分析".equals(title(list, 1)));
		assertEquals(1 + 1, list.getCount());
		// The header label switches to the chosen sub-category's name.
		assertEquals("Python", ((TextView) result.findViewById(R.id.search_logo)).getText().toString());
	}

	/** Eleven more Java courses, paid and older than Java 入门: twelve in all, two pages. */
	private static void elevenMoreJavaCourses() {
		for (int i = 1; i <= 11; i++) {
			// deepCopy keeps the copies apart from course 3002 and from each other.
			JsonObject c = StubServer.find("courses", "id", "3002").deepCopy();
			// Ids 3201 to 3211, prices 10 to 110, createTime and playCount both rising with i, so
			// every sort gives a known order.
			c.addProperty("id", 3200 + i);
			c.addProperty("courseTitle", "Java 专题 " + i);
			c.addProperty("price", 10 * i);
			c.addProperty("createTime", 1700000000000L + i);
			c.addProperty("playCount", 2000 + i);
			StubServer.section("courses").add(c);
		}
	}

	/** The server's route answers body, until the test ends or the test puts its handler back. */
	private void answer(String route, final String body) {
		// Reads StubServer's private static route map through reflection to save the handler
		// before replacing it.
		Map<String, StubServer.Handler> routes = ReflectionHelpers.getStaticField(StubServer.class, "routes");
		if (!replaced.containsKey(route)) {
			replaced.put(route, routes.get(route));
		}
		// The new handler ignores the request and always answers the same body.
		StubServer.route(route, r -> body);
	}

	@After
	public void putRoutesBack() {
		// Runs after every test, so a route a test replaced never reaches the next test.
		for (Map.Entry<String, StubServer.Handler> e : replaced.entrySet()) {
			StubServer.route(e.getKey(), e.getValue());
		}
	}

	/** Pulls the list down from its top, as a finger does, and waits until the refresh is over. */
	private void pullToRefresh(final SingleLayoutListView list) {
		// The pull only refreshes from the top of the list.
		list.setSelection(0);
		step();
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i <= 10; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 10 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// y runs 10, 60, ... 460 over the first ten events, and the UP event stays at 460
			// because i is capped at 9.
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, action, 10, 10 + 50 * Math.min(i, 9), 0));
		}
		final TextView header = (TextView) list.findViewById(R.id.singlelayout_header_text);
		// Right after release the header must already show the refreshing text; the wait then ends
		// when it returns to pull-to-refresh.
		assertEquals(context.getString(R.string.singlelayout_refreshing), header.getText().toString());
		waitFor(() -> header.getText().toString().equals(context.getString(R.string.singlelayout_pull_refresh)));
	}

	private static String footer(SingleLayoutListView list) {
		return ((TextView) list.findViewById(R.id.singlelayout_footer_text)).getText().toString();
	}

	private static String toast() {
		// Null when no toast has been shown yet, so a wait can call this before any toast exists.
		return ShadowToast.getLatestToast() == null ? null
				: ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
	}

	private static void sort(SearchResultActivity result, int choice) {
		// Opens the sort popup, then taps the chosen item inside the latest popup window.
		result.findViewById(R.id.sort).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(choice).performClick();
	}

	private static List<String> groupNames(ExpandableListView groups) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < groups.getExpandableListAdapter().getGroupCount(); i++) {
			// A null convertView builds each collapsed group view afresh.
			View v = groups.getExpandableListAdapter().getGroupView(i, false, null, groups);
			names.add(((TextView) v.findViewById(R.id.group_title)).getText().toString());
		}
		return names;
	}

	private static List<String> texts(AdapterView<?> view) {
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < view.getAdapter().getCount(); i++) {
			// Both the hot-key grid and the history list lay their text out in an h7_name view.
			texts.add(((TextView) view.getAdapter().getView(i, null, view).findViewById(R.id.h7_name)).getText().toString());
		}
		return texts;
	}

	/** The result row at a list position (0 is the refresh header). */
	private static View row(SingleLayoutListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	private static String title(SingleLayoutListView list, int position) {
		// Gives null past the end instead of throwing, so a wait can poll a list still being
		// loaded.
		return position < list.getCount() ? ((TextView) row(list, position).findViewById(R.id.title)).getText().toString() : null;
	}

	/** Scrolls to the last row and lets the list come to rest there. */
	private static void scrollToEnd(SingleLayoutListView list) {
		// Scrolling the list's height once per row covers the whole list even when every row is as
		// tall as the list.
		for (int i = 0; i < list.getCount(); i++) {
			list.scrollListBy(list.getHeight());
		}
		// SingleLayoutListView is its own scroll listener; the idle report is what lets it ask for
		// the next page.
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}
}
