/*
 * Runs MainActivity's home tab against StubServer with the student signed in, reading the module
 * views added as children of root_layout. Each test starts from a reset server. One test loads a
 * second data file, and the @After method reloads the usual one so later test classes do not see
 * it. Modules are told apart by which known view id each child contains. Entries are clicked, and
 * the Intent each one starts is read from the activity's shadow. Refreshes are driven by a
 * synthetic downward drag on the swipe layout.
 */
package com.veldelin.simpleness.fragment;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.huishijiaoyu.R;
import com.veldelin.simpleness.activity.BrowerActivity;
import com.veldelin.simpleness.activity.CourseDetailActivity_New;
import com.veldelin.simpleness.activity.LoginActivity;
import com.veldelin.simpleness.activity.MainActivity;
import com.veldelin.simpleness.activity.NewsInfoListDetailActivity;
import com.veldelin.simpleness.activity.SearchResultActivity;
import com.veldelin.simpleness.activity.StudyRecordActivity;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.SpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static com.veldelin.simpleness.Wait.signInAsStudent;
import static com.veldelin.simpleness.Wait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** The home tab on the backend stand-in: its modules as the server's data sets them, their entries, and the sign-out path. */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

	private final AppContext app = (AppContext) RuntimeEnvironment.getApplication();

	@BeforeClass
	public static void startServer() {
		StubServer.start();
	}

	@Before
	public void signIn() throws Exception {
		StubServer.reset();
		signInAsStudent(app);
	}

	/** The second data set ends with its test: later tests, also of other classes, get the usual one. */
	@After
	public void usualData() {
		// The path comes from the simpleness.data system property when it is set, and otherwise
		// from the default data file.
		StubServer.load(System.getProperty("simpleness.data", "stubs/server/data.json"));
	}

	/** Opens the main screen and waits for the home page's modules. */
	private LinearLayout home(MainActivity main) throws Exception {
		final LinearLayout root = (LinearLayout) main.findViewById(R.id.root_layout);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return root.getChildCount() > 0;
			}
		});
		return root;
	}

	/** Each shown module by its name in the server's answer, with the title it shows. */
	private static List<String> modules(LinearLayout root) {
		List<String> names = new ArrayList<String>();
		// ids and kinds are parallel arrays: index k pairs a view id with the module name reported
		// for it, so both must keep the same order and length.
		int[] ids = {R.id.vp_news, R.id.saoyisao, R.id.gridView_free_define, R.id.title_course, R.id.title_recommand,
				R.id.title_hot, R.id.title_class, R.id.title_news};
		String[] kinds = {"bigPicture", "fast_track", "customTrack", "courseCategory", "recommendCourse", "hotCourse",
				"recommendClass", "information"};
		// Every child is checked against every id, so a child holding two known ids adds two
		// names. A TextView adds its text after the name and any other view adds the bare name:
		// title_course gives "courseCategory 课程分类", while vp_news gives "bigPicture".
		for (int i = 0; i < root.getChildCount(); i++) {
			for (int k = 0; k < ids.length; k++) {
				View v = root.getChildAt(i).findViewById(ids[k]);
				if (v != null) {
					names.add(v instanceof TextView ? kinds[k] + " " + ((TextView) v).getText() : kinds[k]);
				}
			}
		}
		return names;
	}

	@Test
	public void modulesFollowTheServersDataAndPullReloads() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final LinearLayout root = home(main);
		// Under the usual data all eight module kinds appear in this order, which also fixes the
		// child indices used by the next test.
		assertEquals(Arrays.asList("bigPicture", "fast_track", "customTrack", "courseCategory 课程分类",
				"recommendCourse 推荐课程", "hotCourse 热门课程", "recommendClass 推荐班级", "information 资讯公告"), modules(root));

		// the server now holds the second data set: other modules in another order, one hidden and one empty
		StubServer.load("stubs/server/data-home2.json");
		// Signs in again after the new data file is loaded and before the pull asks for the page.
		signInAsStudent(app);
		View swipe = main.findViewById(R.id.swipeRefreshLayout);
		// The drag goes from y 10 to y 1500 within 100 ms, which the test relies on to start the
		// swipe layout's refresh.
		long t = SystemClock.uptimeMillis();
		swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 1500, 0));
		// The second data set yields three modules, so the wait ends once the reload has replaced
		// the eight children with three.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return root.getChildCount() == 3;
			}
		});
		assertEquals(Arrays.asList("information 通知公告", "recommendClass 精品班级", "fast_track"), modules(root));
		ListView news = (ListView) root.getChildAt(0).findViewById(R.id.home_news);
		View row = news.getAdapter().getView(0, null, news);
		assertEquals("暑期班开课通知", ((TextView) row.findViewById(R.id.title)).getText().toString());
		assertEquals("2024-06-20", ((TextView) row.findViewById(R.id.time)).getText().toString());
		assertEquals("面授", ((TextView) root.getChildAt(1).findViewById(R.id.tips1)).getText().toString());
		assertEquals(View.GONE, root.getChildAt(1).findViewById(R.id.layout2).getVisibility());
	}

	@Test
	public void eachEntryOpensItsTarget() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// With the usual data, the child indices follow the first test's order: 0 banner, 1 fast
		// track, 2 custom track, 3 course category, 4 recommended courses, 5 hot courses, 6
		// recommended classes, 7 information.
		LinearLayout root = home(main);
		ShadowActivity screen = shadowOf(main);

		// iterm1 is the first course of the recommended-courses module, and its Intent carries the
		// course id as a string extra.
		root.getChildAt(4).findViewById(R.id.iterm1).performClick();
		Intent course = screen.getNextStartedActivity();
		assertEquals(CourseDetailActivity_New.class.getName(), course.getComponent().getClassName());
		assertEquals("3001", course.getStringExtra("course_id"));

		ListView news = (ListView) root.getChildAt(7).findViewById(R.id.home_news);
		// performItemClick with a null view at position 0 runs the list's item listener for the
		// first post.
		news.performItemClick(null, 0, 0);
		Intent post = screen.getNextStartedActivity();
		assertEquals(NewsInfoListDetailActivity.class.getName(), post.getComponent().getClassName());
		assertEquals("5002", post.getStringExtra("postId"));

		// The module's more entry opens the search results, passing the module's title as
		// showName.
		root.getChildAt(4).findViewById(R.id.recommend_course).performClick();
		Intent more = screen.getNextStartedActivity();
		assertEquals(SearchResultActivity.class.getName(), more.getComponent().getClassName());
		assertEquals(12, more.getIntExtra("flag", -1));
		assertEquals("推荐课程", more.getStringExtra("showName"));
		((AdapterView<?>) root.getChildAt(3).findViewById(R.id.gridView_course_category)).performItemClick(null, 0, 0);
		Intent category = screen.getNextStartedActivity();
		assertEquals(11, category.getIntExtra("flag", -1));
		assertEquals("100", category.getStringExtra("categoryId"));
		assertEquals("编程开发", category.getStringExtra("categoryName"));

		// the free-defined entries: a class category and a web address
		AdapterView<?> track = (AdapterView<?>) root.getChildAt(2).findViewById(R.id.gridView_free_define);
		// Position 1 of the custom track is a class category and position 2 a web address, and the
		// address is expected to be relative to StubServer.base().
		track.performItemClick(null, 1, 0);
		Intent classes = screen.getNextStartedActivity();
		assertEquals(18, classes.getIntExtra("flag", -1));
		assertEquals("200", classes.getStringExtra("categoryId"));
		track.performItemClick(null, 2, 0);
		Intent web = screen.getNextStartedActivity();
		assertEquals(BrowerActivity.class.getName(), web.getComponent().getClassName());
		assertEquals(StubServer.base() + "www/", web.getStringExtra("URL"));

		// the banner's first picture links to a course
		ViewPager banner = (ViewPager) root.getChildAt(0).findViewById(R.id.vp_news);
		// The banner's first page child is clicked directly, and its Intent must carry course
		// 3001.
		banner.getChildAt(0).performClick();
		assertEquals("3001", screen.getNextStartedActivity().getStringExtra("course_id"));

		// the quick entries
		ViewPager tabs = (ViewPager) main.findViewById(R.id.viewpager);
		// The quick entries switch the main ViewPager: my courses to tab 3, downloads to tab 2,
		// and the course category title to tab 1. History starts StudyRecordActivity instead.
		root.findViewById(R.id.mycourse).performClick();
		assertEquals(3, tabs.getCurrentItem());
		root.findViewById(R.id.download).performClick();
		assertEquals(2, tabs.getCurrentItem());
		root.findViewById(R.id.history).performClick();
		assertEquals(StudyRecordActivity.class.getName(), screen.getNextStartedActivity().getComponent().getClassName());
		root.findViewById(R.id.title_course).performClick();
		assertEquals(1, tabs.getCurrentItem());
	}

	@Test
	public void aFailedOrSignedOutAnswerSignsOut() throws Exception {
		// With netschoolId set to 9999, the sign-out must show the school-not-found message.
		SpUtils.getInstance(app).put("netschoolId", "9999");
		assertSignedOut("网校不存在");
		// a session the server has ended gets no answer
		signInAsStudent(app);
		StubServer.reset();
		assertSignedOut("服务器异常");
	}

	@Test
	public void aPullThatBringsNoPageStopsItsSpinner() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		home(main);
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) main.findViewById(R.id.swipeRefreshLayout);
		// the first module's title is no text: the answer does not fit the home page
		StubServer.find("schools", "id", "2212").getAsJsonArray("home").get(0).getAsJsonObject().add("showName", new JsonObject());
		pull(swipe);
		// The checks run only after the loading dialog has been dismissed, which is when the
		// request has finished.
		waitFor(DialogUtils::isDissMissLoading);
		assertFalse(swipe.isRefreshing());
		assertEquals("服务器异常", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString());
		// signed out meanwhile: nothing is asked for
		app.userInfo = null;
		pull(swipe);
		// There is no wait here: with no user, the pull must leave the spinner stopped straight
		// away.
		assertFalse(swipe.isRefreshing());
	}

	@Test
	public void aClosedMainScreenTakesNoLateAnswerAndStopsItsBanner() throws Exception {
		// StubServer's class monitor is held while the first screen is created and destroyed. Any
		// server code synchronized on that class therefore cannot answer until the screen is gone.
		synchronized (StubServer.class) {
			Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
		}
		waitFor(DialogUtils::isDissMissLoading);

		ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
		ViewPager banner = (ViewPager) home(screen.get()).getChildAt(0).findViewById(R.id.vp_news);
		screen.pause().stop().destroy();
		// The banner's page is read after destroy and must not change over seven seconds of
		// main-looper time.
		int page = banner.getCurrentItem();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
		assertEquals(page, banner.getCurrentItem());
	}

	/**
	 * This is the same downward drag as in the first test: a press at y 10, then a move to y 1500
	 * 100 ms later.
	 */
	private static void pull(View swipe) {
		long t = SystemClock.uptimeMillis();
		swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 1500, 0));
	}

	/**
	 * Starts a main screen and waits until AppContext.Cookie is null. It then expects
	 * LoginActivity to be started, the stored password to be the empty string, and the latest
	 * toast to show the message. The default "x" tells an emptied password apart from a missing
	 * key.
	 */
	private void assertSignedOut(String message) throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return AppContext.Cookie == null;
			}
		});
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertEquals("", SpUtils.getInstance(app).get("password", "x"));
		assertEquals(message, ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tip_msg)).getText().toString());
	}
}
