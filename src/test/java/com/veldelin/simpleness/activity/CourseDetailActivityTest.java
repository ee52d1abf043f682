package com.veldelin.simpleness.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import android.support.v4.view.ViewPager;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.huishijiaoyu.R;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.exercise.MultiplechoiceActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static com.veldelin.simpleness.Wait.pool;
import static com.veldelin.simpleness.Wait.signInThroughLogin;
import static com.veldelin.simpleness.Wait.started;
import static com.veldelin.simpleness.Wait.step;
import static com.veldelin.simpleness.Wait.waitFor;
import static com.veldelin.simpleness.Wait.waitHoldingTheMainThread;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The course page (issue 11) on the backend stand-in: a course with its coursewares and comments,
 * a package with its courses, collect and un-collect, a comment posted and deleted, an empty
 * comment, sharing, play of a course that starts with its exercise, and the login that play and
 * comment ask for when signed out.
 */
@RunWith(RobolectricTestRunner.class)
public class CourseDetailActivityTest {

	private final AppContext app = (AppContext) RuntimeEnvironment.getApplication();

	@BeforeClass
	public static void startServer() {
		StubServer.start();
	}

	@Before
	public void fresh() {
		StubServer.reset();
		AppContext.Cookie = null;
		app.userInfo = null;
	}

	@Test
	public void courseShowsItsInformationCoursewaresAndComments() {
		CourseDetailActivity_New a = open("3001").get();
		assertEquals("Java 入门", text(a, R.id.title_course_textView));
		assertEquals("免费课程", text(a, R.id.price_course_textView));
		assertEquals("课程时长:01:30:00", text(a, R.id.duration_course_textView));
		assertEquals("编程开发>Java", text(a, R.id.yiji) + text(a, R.id.erji));
		ListView coursewares = (ListView) a.findViewById(R.id.listView_layout_content_courseDetailActivity);
		assertEquals(4, coursewares.getAdapter().getCount());
		assertEquals("第一章 Java 概述", ((TextView) coursewares.getAdapter().getView(0, null, coursewares)
				.findViewById(R.id.course_details_title)).getText().toString());
		ExpandableListAdapter comments = comments(a);
		assertEquals(2, comments.getGroupCount());
		assertEquals(1, comments.getChildrenCount(1));

		a.findViewById(R.id.textshare).performClick();
		assertTrue(a.mController.shareBoardOpened);
		assertEquals(StubServer.base() + "www/kecheng/detail_3001", a.mController.shareUrl);
	}

	@Test
	public void oneLevelCategoryShowsOnlyItsName() {
		CourseDetailActivity_New a = open("3004").get();
		assertEquals("语言学习", text(a, R.id.yiji) + text(a, R.id.erji) + text(a, R.id.sanji));
	}

	@Test
	public void packageListsItsCoursesAndOpensThem() {
		CourseDetailActivity_New a = open("3005").get();
		assertEquals("网络班", text(a, R.id.all_title));
		assertEquals("￥398.00", text(a, R.id.price_course_textView));
		ListView courses = (ListView) a.findViewById(R.id.listView2_layout_content_courseDetailActivity);
		assertEquals(1, courses.getAdapter().getCount());
		shadowOf(courses).performItemClick(0);
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(CourseDetailActivity_New.class.getName(), next.getComponent().getClassName());
		assertEquals("3003", next.getStringExtra("course_id"));
	}

	@Test
	public void collectThenUncollectIsKeptByTheServer() {
		signIn();
		final CourseDetailActivity_New a = open("3004").get();
		assertEquals("收藏", text(a, R.id.text_collect_textView));
		a.findViewById(R.id.layout_collect).performClick();
		waitFor(() -> "已收藏".equals(text(a, R.id.text_collect_textView)));
		assertTrue(favorites().contains("3004"));
		a.findViewById(R.id.layout_collect).performClick();
		waitFor(() -> "收藏".equals(text(a, R.id.text_collect_textView)));
		assertTrue(!favorites().contains("3004"));
	}

	@Test
	public void commentIsPostedThenDeleted() {
		signIn();
		final CourseDetailActivity_New a = open("3001").get();
		((EditText) a.findViewById(R.id.et_assess)).setText("第二章什么时候更新？");
		a.findViewById(R.id.send).performClick();
		final ExpandableListView list = (ExpandableListView) a.findViewById(R.id.activity_course_detail_assess_layout_lv);
		waitHoldingTheMainThread(() -> StubServer.where("comments", "courseId", 3001).size() == 3 && pool().getActiveCount() == 0);
		// the list's adapter changes only on the main thread, when the list is told
		assertEquals(list.getCount(), list.getAdapter().getCount());
		waitFor(() -> comments(a).getGroupCount() == 3);
		View first = comments(a).getGroupView(0, true, null, list);
		assertEquals("第二章什么时候更新？", ((TextView) first.findViewById(R.id.content)).getText().toString());
		assertEquals("", text(a, R.id.et_assess));

		first.findViewById(R.id.shanchu).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.dialog_utils_ok).performClick();
		waitHoldingTheMainThread(() -> StubServer.where("comments", "courseId", 3001).size() == 2 && pool().getActiveCount() == 0);
		assertEquals(list.getCount(), list.getAdapter().getCount());
		waitFor(() -> comments(a).getGroupCount() == 2);
		assertEquals(2, StubServer.where("comments", "courseId", 3001).size());
	}

	@Test
	public void playStartsTheFirstLessonsExerciseWhileItsRowIsScrolledAway() {
		JsonArray rows = StubServer.find("courses", "id", 3001).getAsJsonArray("coursewares");
		JsonObject video = rows.remove(1).getAsJsonObject();
		rows.remove(1); // the chapter's first lesson is now its exercise, then twenty videos
		for (int i = 0; i < 20; i++) {
			JsonObject v = video.deepCopy();
			v.addProperty("id", 4100 + i);
			rows.add(v);
		}
		signIn();
		CourseDetailActivity_New a = open("3001").get();
		ListView list = (ListView) a.findViewById(R.id.listView_layout_content_courseDetailActivity);
		list.setSelection(15);
		step();
		a.findViewById(R.id.layout_play).performClick();
		assertEquals(MultiplechoiceActivity.class.getName(), started().getComponent().getClassName());
	}

	@Test
	public void emptyCommentIsRefused() {
		CourseDetailActivity_New a = open("3001").get();
		a.findViewById(R.id.send).performClick();
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedActivity());
		assertEquals(2, StubServer.where("comments", "courseId", 3001).size());
	}

	@Test
	public void signedOutPlayAndCommentAskForLoginAndTheCourseReloadsAfterIt() {
		ActivityController<CourseDetailActivity_New> c = open("3001");
		final CourseDetailActivity_New a = c.get();
		assertEquals("收藏", text(a, R.id.text_collect_textView));
		a.findViewById(R.id.layout_play).performClick();
		Intent login = shadowOf(app).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("login_id", login.getStringExtra("login_id"));
		((EditText) a.findViewById(R.id.et_assess)).setText("好课");
		a.findViewById(R.id.send).performClick();
		assertEquals("login_id", shadowOf(app).getNextStartedActivity().getStringExtra("login_id"));

		c.pause().stop();
		signIn(login);
		c.restart().start().resume();
		// student has this course among his favourites: the reloaded page shows it
		waitFor(() -> "已收藏".equals(text(a, R.id.text_collect_textView)));
	}

	/** Opens the course page as SearchCourseFragment does and waits until its tabs are built. */
	private ActivityController<CourseDetailActivity_New> open(String courseId) {
		final ActivityController<CourseDetailActivity_New> c = Robolectric.buildActivity(CourseDetailActivity_New.class,
				new Intent(app, CourseDetailActivity_New.class).putExtra("course_id", courseId)).setup();
		waitFor(() -> ((ViewPager) c.get().findViewById(R.id.viewpager)).getAdapter() != null);
		step();
		return c;
	}

	private void signIn() {
		signIn(new Intent().putExtra("login_id", "login_id"));
	}

	/** Signs in as student through LoginActivity, started with the given intent, until it returns. */
	private void signIn(Intent intent) {
		assertEquals(Activity.RESULT_OK, shadowOf(signInThroughLogin(intent)).getResultCode());
	}

	private String favorites() {
		JsonObject u = StubServer.find("users", "username", "student");
		return u.getAsJsonArray("favorites").toString();
	}

	private static ExpandableListAdapter comments(Activity a) {
		return ((ExpandableListView) a.findViewById(R.id.activity_course_detail_assess_layout_lv)).getExpandableListAdapter();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
