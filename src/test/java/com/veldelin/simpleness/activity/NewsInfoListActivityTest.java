/*
 * Drives the news list and news detail screens under Robolectric against a local StubServer. Each
 * test builds an activity from an Intent, polls with waitFor until the asynchronous answer has
 * been bound to the views, then checks what is shown or which Intent was started. The server is
 * started once for the class, and before each test its data is reset and "2212" is stored under
 * "netschoolId", so edits made by one test do not reach the next. The helpers fake input: pull
 * sends a touch drag, scrollToEnd scrolls and reports the idle state that asks for the next page,
 * and row fetches the view the adapter gives for a list position.
 */
package com.veldelin.simpleness.activity;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.google.gson.JsonPrimitive;
import com.huishijiaoyu.R;
import com.veldelin.simpleness.utils.SpUtils;
import com.veldelin.simpleness.view.ListViewInScrollView;
import com.veldelin.simpleness.view.SingleLayoutListView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.DataInputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import stubserver.StubServer;

import static com.veldelin.simpleness.Wait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The school's news (home page "more" and a news row or banner): the paged list, one item with its attachments, a missing item. */
@RunWith(RobolectricTestRunner.class)
public class NewsInfoListActivityTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@BeforeClass
	public static void startServer() {
		// Runs once for the whole class, so the same server answers every test.
		StubServer.start();
	}

	@Before
	public void school() {
		// Undoes data edits such as the "news" entry added in
		// answersWithoutAListOrFailedKeepTheRowsAndEndTheLoading.
		StubServer.reset();
		// Stored before any activity is built, because the requests made during setup read it.
		SpUtils.getInstance(context).put("netschoolId", "2212");
	}

	@Test
	public void listPagesOnScrollingMarksRedAndOpensTheItem() throws Exception {
		Intent intent = new Intent(context, NewsInfoListActivity.class).putExtra("showName", "资讯公告");
		NewsInfoListActivity activity = Robolectric.buildActivity(NewsInfoListActivity.class, intent).setup().get();
		final SingleLayoutListView list = (SingleLayoutListView) activity.findViewById(R.id.news);
		// The list gets its adapter only when the first answer has arrived, so this wait marks the
		// first page as loaded.
		waitFor(() -> list.getAdapter() != null);
		assertEquals("资讯公告", ((TextView) activity.findViewById(R.id.search_key)).getText().toString());
		assertEquals(15 + 2, list.getCount()); // one page, with the refresh header and the load-more footer
		// Position 2 is the second news item, since position 0 is the refresh header.
		View second = row(list, 2);
		assertEquals("2024 年春季招生公告", ((TextView) second.findViewById(R.id.title)).getText().toString());
		// Within the same page, the second item's title is red while the first item's title
		// (checked on the next line) keeps the normal title colour.
		assertEquals(activity.getResources().getColor(R.color.red_color), ((TextView) second.findViewById(R.id.title)).getCurrentTextColor());
		assertEquals(activity.getResources().getColor(R.color.font_title_color), ((TextView) row(list, 1).findViewById(R.id.title)).getCurrentTextColor());
		assertEquals("2024-03-01", ((TextView) second.findViewById(R.id.time)).getText().toString());

		// Seventeen items in all: the idle scroll asks for page two, which adds two rows, giving
		// 17 rows plus header and footer = 19.
		scrollToEnd(list);
		waitFor(() -> list.getCount() == 17 + 2);
		// A further scroll finds no more items, so the footer is removed and the count drops to 17
		// rows plus the header alone, with the "done" toast.
		scrollToEnd(list);
		waitFor(() -> list.getFooterViewsCount() == 0);
		assertEquals(17 + 1, list.getCount());
		assertEquals("加载完成", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString());

		// Row 1 is the first item, whose id the detail Intent carries as "5002".
		list.performItemClick(row(list, 1), 1, 0);
		Intent detail = shadowOf(activity).getNextStartedActivity();
		assertEquals(NewsInfoListDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("5002", detail.getStringExtra("postId"));
	}

	@Test
	public void itemShowsTitleTimeContentAndOpensItsAttachment() throws Exception {
		// Post 5001 is the item shown in row 2 of the list, with the same title and date.
		Intent intent = new Intent(context, NewsInfoListDetailActivity.class).putExtra("postId", "5001");
		NewsInfoListDetailActivity activity = Robolectric.buildActivity(NewsInfoListDetailActivity.class, intent).setup().get();
		final TextView title = (TextView) activity.findViewById(R.id.title);
		// The title stays empty until the detail answer is bound, so a non-empty title signals the
		// load finished.
		waitFor(() -> title.length() > 0);
		assertEquals("2024 年春季招生公告", title.getText().toString());
		assertEquals(activity.getResources().getColor(R.color.red_color), title.getCurrentTextColor());
		assertEquals("2024-03-01", ((TextView) activity.findViewById(R.id.time)).getText().toString());
		// The body goes to the WebView through loadDataWithBaseURL, which the shadow records.
		assertTrue(shadowOf((WebView) activity.findViewById(R.id.web_detail)).getLastLoadDataWithBaseURL().data.contains("春季班现已开放报名"));
		// Shown here because this item has attachments; itemSentWithoutAttachmentsShowsNoSaveAll
		// checks the opposite case.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.save_all).getVisibility());

		ListViewInScrollView attachments = (ListViewInScrollView) activity.findViewById(R.id.ads_listview);
		assertEquals(2, attachments.getAdapter().getCount());
		// A null convertView makes the adapter build a fresh row for attachment 0.
		View first = attachments.getAdapter().getView(0, null, attachments);
		assertEquals("招生简章.pdf", ((TextView) first.findViewById(R.id.title)).getText().toString());
		// Tapping save hands the attachment's address to the system in an ACTION_VIEW Intent.
		first.findViewById(R.id.save).performClick();
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());

		// what the system's viewer gets from that address
		HttpURLConnection conn = (HttpURLConnection) new URL(view.getDataString()).openConnection();
		assertEquals(200, conn.getResponseCode());
		assertEquals("application/pdf", conn.getContentType());
		// The header must contain this fixed percent-encoded value.
		assertTrue(conn.getHeaderField("Content-Disposition").contains("%E6%8B%9B%E7%94%9F%E7%AE%80%E7%AB%A0.pdf"));
		byte[] head = new byte[4];
		try (DataInputStream in = new DataInputStream(conn.getInputStream())) {
			// readFully throws EOFException if the body holds fewer than four bytes, failing the
			// test.
			in.readFully(head);
		}
		assertEquals("%PDF", new String(head, "US-ASCII"));
		// another school's address for it finds no such attachment
		String other = view.getDataString().replace("organizationId=2212", "organizationId=2213");
		assertEquals(404, ((HttpURLConnection) new URL(other).openConnection()).getResponseCode());
	}

	@Test
	public void itemTheServerDoesNotHaveShowsItsMessage() throws Exception {
		// No post 9999 exists in the server data.
		Intent intent = new Intent(context, NewsInfoListDetailActivity.class).putExtra("postId", "9999");
		NewsInfoListDetailActivity activity = Robolectric.buildActivity(NewsInfoListDetailActivity.class, intent).setup().get();
		// The toast is the only sign that the answer came, so the wait is on it.
		waitFor(() -> ShadowToast.getLatestToast() != null);
		assertEquals("该资讯不存在或已删除", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString());
		assertEquals(0, ((TextView) activity.findViewById(R.id.title)).length());
		// Null means the WebView was never loaded at all.
		assertEquals(null, shadowOf((WebView) activity.findViewById(R.id.web_detail)).getLastLoadDataWithBaseURL());
	}

	@Test
	public void answersWithoutAListOrFailedKeepTheRowsAndEndTheLoading() {
		// Built without the showName extra; only the list is checked here.
		NewsInfoListActivity activity = Robolectric.buildActivity(NewsInfoListActivity.class).setup().get();
		final SingleLayoutListView list = (SingleLayoutListView) activity.findViewById(R.id.news);
		waitFor(() -> list.getAdapter() != null);
		// Both parse methods are called directly with answers that carry no list, and the 15
		// loaded rows must stay.
		activity.parseSearchPullData("{\"success\":false}"); // a refresh answered without the list
		activity.parseSearchMoreData(""); // a next page answered with an empty body
		assertEquals(15 + 2, list.getCount());

		// the server fails a refresh and a next page; the next page loads once it answers again
		StubServer.data().add("news", new JsonPrimitive(0));
		pull(list);
		// For a header position the list's wrapping adapter hands back the header view itself, so
		// its text shows the live refresh state.
		final TextView header = (TextView) row(list, 0).findViewById(R.id.singlelayout_header_text);
		// The header returning to its pull-to-refresh text shows the failed refresh was ended.
		waitFor(() -> activity.getString(R.string.singlelayout_pull_refresh).equals(header.getText().toString()));
		scrollToEnd(list);
		final TextView footer = (TextView) row(list, list.getCount() - 1).findViewById(R.id.singlelayout_footer_text);
		// After the failed next page, the footer offers a tap to load more instead of staying in
		// its loading state.
		waitFor(() -> activity.getString(R.string.singlelayout_click_more).equals(footer.getText().toString()));
		StubServer.reset();
		scrollToEnd(list);
		// With the data restored, the same scroll now loads page two: 17 rows plus header and
		// footer.
		waitFor(() -> list.getCount() == 17 + 2);
	}

	@Test
	public void itemSentWithoutAttachmentsShowsNoSaveAll() {
		Intent intent = new Intent(context, NewsInfoListDetailActivity.class).putExtra("postId", "5002");
		NewsInfoListDetailActivity activity = Robolectric.buildActivity(NewsInfoListDetailActivity.class, intent).setup().get();
		final TextView title = (TextView) activity.findViewById(R.id.title);
		waitFor(() -> title.length() > 0);
		// the same item from a server that leaves out its empty attachments
		activity.initListView("{\"success\":true,\"post\":{\"id\":\"5002\",\"title\":\"假期安排\",\"content\":\"<p>放假。</p>\",\"appShowTime\":\"1714030200\"}}");
		assertEquals("假期安排", title.getText().toString());
		assertEquals(View.GONE, activity.findViewById(R.id.save_all).getVisibility());
	}

	/** Pulls the list down from its top past the refresh header's height and lets go. */
	private static void pull(View list) {
		// Every event shares this down time; each event's own time is 20 ms after the previous
		// one.
		long t = SystemClock.uptimeMillis();
		// A 350-pixel drag; the last two values match so the finger lifts where the last move left
		// it.
		float[] ys = {10, 60, 160, 260, 360, 360};
		for (int i = 0; i < ys.length; i++) {
			// The first event is DOWN, the last is UP, and every one between is MOVE.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : (i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE);
			// The x position stays at 50 and no meta keys are held.
			list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, action, 50, ys[i], 0));
		}
	}

	/** The list row at a position (0 is the refresh header), as the list shows it. */
	private static View row(SingleLayoutListView list, int position) {
		ListAdapter adapter = list.getAdapter();
		// A null convertView means a data position gets a newly built row bound to that item.
		return adapter.getView(position, null, list);
	}

	/** Scrolls to the last row and lets the list come to rest there. */
	private static void scrollToEnd(SingleLayoutListView list) {
		// Scrolling the list's height once per row covers the whole list even when every row is as
		// tall as the list.
		for (int i = 0; i < list.getCount(); i++) {
			list.scrollListBy(list.getHeight());
		}
		// SingleLayoutListView is its own scroll listener; reporting the idle state is what lets
		// it ask for the next page once the end is visible.
		list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
	}
}
