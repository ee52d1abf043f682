/*
 * Robolectric tests run the download feature end to end against StubServer. Each test signs in,
 * builds the main screen and picks coursewares through the course page's popup. It then drives
 * DownloadService by hand and checks rows in DownloadDao, files on disk and the tab's list. pump()
 * moves everything forward: it idles the main looper and hands recorded service starts to one
 * service instance until a condition holds, and item() waits through it for a courseware to reach
 * a status. Setup resets the server and the app's static singletons, registers mounted storage
 * with free space, and sets a wifi network, so each test starts from the same state.
 */
package com.veldelin.simpleness.download;

import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.os.storage.StorageManager;
import android.os.Process;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.VideoView;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;

import com.google.gson.JsonObject;
import com.huishijiaoyu.R;
import com.veldelin.simpleness.activity.CourseDetailActivity_New;
import com.veldelin.simpleness.activity.MainActivity;
import com.veldelin.simpleness.activity.MySetActivitty;
import com.veldelin.simpleness.activity.NetWorkSetActivity;
import com.veldelin.simpleness.activity.PlayerActivity;
import com.veldelin.simpleness.adapter.DownloadListAdapter;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.entity.DownloadItem;
import com.veldelin.simpleness.entity.UserInfo;
import com.veldelin.simpleness.fragment.DownloadFragment;
import com.veldelin.simpleness.service.DownloadService;
import com.veldelin.simpleness.service.NetworkReceiver;
import com.veldelin.simpleness.service.UpdateProgressReceiver;
import com.veldelin.simpleness.utils.ASEncrypt;
import com.veldelin.simpleness.utils.SpUtils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Callable;

import stubserver.StubServer;

import static com.veldelin.simpleness.Wait.signInThroughLogin;
import static com.veldelin.simpleness.Wait.started;
import static com.veldelin.simpleness.Wait.step;
import static com.veldelin.simpleness.Wait.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Offline downloads (issue 14) on the backend stand-in: coursewares chosen in the course page's
 * download popup go to DownloadService, which fetches them (E33, E32, the file in ranges), encodes
 * them and records them in download.db through the downloads tab of the main screen; the tab plays,
 * opens, pauses, resumes and deletes them, mobile data is used only after the user agrees, and
 * signing out stops them.
 * The test stands in for the system: it hands every start of DownloadService to one service instance.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadFlowTest {

	/**
	 * The Robolectric application cast to the app's own class, whose user, cookie and flags the
	 * tests read and set.
	 */
	private final AppContext app = (AppContext) RuntimeEnvironment.getApplication();
	/**
	 * Created on the first DownloadService start and reused for every later start in the same
	 * test.
	 */
	private ServiceController<DownloadService> service;
	private MainActivity main;
	/**
	 * Opened after sign-in and used to poll courseware rows by account, id and status.
	 */
	private DownloadDao dao;

	@BeforeClass
	public static void startServer() {
		StubServer.start();
	}

	@Before
	public void signedInOnTheMainScreen() throws Exception {
		// Server data changed by earlier tests, such as timesLeft, is dropped here.
		StubServer.reset();
		// a fresh process: the app's download database, storage list and network dialog are per process
		for (String[] f : new String[][] {{"com.veldelin.simpleness.db.DownloadDBHelper", "dbHelper"},
				{"com.veldelin.simpleness.utils.SDPathUtil", "sdUtil"}, {"com.veldelin.simpleness.app.AppContext", "dialogUtils"},
				{"com.veldelin.simpleness.utils.DialogUtils", "mLoadingDialog"}}) {
			// Each pair names a class and a static field, and set(null, null) works only because
			// the fields are static; clearing them lets the app build them anew, as in a fresh
			// process.
			Field field = Class.forName(f[0]).getDeclaredField(f[1]);
			field.setAccessible(true);
			field.set(null, null);
		}
		// The root file system reports 100000 blocks with 50000 free and available, so space
		// checks before a download pass.
		ShadowStatFs.registerStats("/", 100000, 50000, 50000);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File phone = new File(Environment.getExternalStorageDirectory(), "storage/emulated/0");
		phone.mkdirs();
		// A mounted volume under external storage, for the app's storage list to find.
		shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(
				new StorageVolumeBuilder("phone", phone, "phone", Process.myUserHandle(), Environment.MEDIA_MOUNTED).build());
		network(ConnectivityManager.TYPE_WIFI);
		// Cookie and user are cleared so signInThroughLogin starts from a signed-out app.
		AppContext.Cookie = null;
		app.userInfo = null;
		// the school he chose on an earlier sign-in
		SpUtils.getInstance(app).put("netschoolId", "2212");
		signInThroughLogin(new Intent());
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		step();
		// Activities started during sign-in and setup are dropped, so started() later sees only
		// what the test triggers.
		shadowOf(app).clearNextStartedActivities();
		dao = new DownloadDao(app);
	}

	@Test
	public void chosenCoursewaresDownloadWholeAndPlayOffline() throws Exception {
		// Positions 0 and 1 of course 3002's popup are coursewares 4012 and 4013, the ids waited
		// for next.
		choose("3002", 0, 1);
		DownloadItem video = item(4012, 4);
		item(4013, 4);
		// The row records that the stored file is encoded.
		assertTrue(dao.getEncrypt(video.getAccountid() + "", "4012"));
		assertTrue(video.getFilePath().startsWith(SpUtils.getInstance(app).get("downloadPath", "")));
		byte[] decoded = decoded(video);
		assertArrayEquals(served("files/course-4012.flv"), decoded);
		assertEquals(4096, video.getCoursewareTotal());

		// two plays left: the offline play counts one (E31), then E35 tells what is left
		courseware(3002, 4012).addProperty("timesLeft", 2);
		row(4012).performClick();
		Intent play = started();
		assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(Collections.singletonList(video.getFilePath()), play.getSerializableExtra("playlist"));
		// Two plays were left and one was used, so the stored authorize number is 1.
		assertEquals(1, item(4012, 4).getAuthorizeNumber());
		// the player plays the file with its encoded head restored
		VideoView player = (VideoView) Robolectric.buildActivity(PlayerActivity.class, play).setup().get().findViewById(R.id.video_view);
		// The player's file must match the decoded bytes exactly.
		assertArrayEquals(decoded, Files.readAllBytes(new File(shadowOf(player).getVideoPath()).toPath()));

		row(4013).performClick();
		Intent view = started();
		assertEquals("application/pdf", view.getType());
		byte[] server = served("files/course-4013.pdf");
		// The opened file may be longer than the served one, so only its first server.length bytes
		// are compared.
		assertArrayEquals(server, Arrays.copyOf(Files.readAllBytes(new File(view.getData().getPath()).toPath()), server.length));
	}

	@Test
	public void aPausedCoursewareWaitsAndResumesFromTheBytesOnDisk() throws Exception {
		choose("3002", 0, 1);
		// While this block holds the class lock the server gives no answers, as the comment below
		// says, so 4013 can be paused while it still waits at status 1.
		synchronized (StubServer.class) {
			// the server answers nothing until the pause is made: 4012 is being prepared, 4013 waits
			pump(() -> !hasStarts());
			assertEquals(1, item(4013, 1).getDownloadStatu());
			row(4013).performClick();
		}
		// Outside the lock the server answers; pumping stops once 4012 has reached status 4 and no
		// start is left to deliver.
		pump(() -> dao.getDownLoadItem(app.userInfo.accountid + "", "4012", "4") != null && !hasStarts());
		DownloadItem paused = item(4013, 2);
		// Pausing before any bytes arrived leaves no file at the path.
		assertFalse(new File(paused.getFilePath()).exists());

		// what an earlier, paused run left on disk
		Files.write(new File(paused.getFilePath()).toPath(), new byte[200]);
		row(4013).performClick();
		byte[] decoded = decoded(item(4013, 4));
		byte[] server = served("files/course-4013.pdf");
		// The first 200 bytes stay the zeros from disk, and the rest equals the server file from
		// offset 200, so the resume fetched only the missing bytes; a restart from byte 0 would
		// make the head differ.
		assertArrayEquals(new byte[200], Arrays.copyOf(decoded, 200));
		assertArrayEquals(Arrays.copyOfRange(server, 200, server.length), Arrays.copyOfRange(decoded, 200, server.length));
	}

	@Test
	public void deletingADownloadedCoursewareRemovesItsFileAndItsCourse() throws Exception {
		choose("3001", 0);
		File file = new File(item(4002, 4).getFilePath());
		assertTrue(file.exists());
		// A long press asks for confirmation, and the ok button runs the delete.
		row(4002).performLongClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_utils_ok).performClick();
		assertFalse(file.exists());
		assertFalse(dao.hasCoursewareAtCourse(app.userInfo.accountid + "", "3001"));
		// With its only courseware gone the course has no rows, so the list is hidden.
		assertEquals(View.GONE, main.findViewById(R.id.download_list).getVisibility());
	}

	@Test
	public void onMobileDataTheUserIsAskedBeforeDownloading() throws Exception {
		network(ConnectivityManager.TYPE_MOBILE);
		choose("3001", 0);
		Dialog tip = ShadowDialog.getLatestDialog();
		// On mobile data the choice is stored paused at status 2, and a dialog asks first.
		assertEquals(2, item(4002, 2).getDownloadStatu());
		assertEquals(app.getString(R.string.network_mobile_pause_tips), text(tip, R.id.dialog_utils_text));
		tip.findViewById(R.id.dialog_utils_cancel).performClick();
		// Cancel leads to the network settings screen.
		assertEquals(NetWorkSetActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		// resuming asks again; agreeing queues it
		row(4002).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_utils_ok).performClick();
		// Agreeing moves 4002 to status 1 and records a service start; the test checks that start,
		// then clears it without delivering it.
		assertEquals(1, item(4002, 1).getDownloadStatu());
		assertTrue(hasStarts());
		shadowOf(app).clearStartedServices();

		// a network change asks about the unfinished download; stopping pauses everything
		new NetworkReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(ask.isShowing());
		ask.findViewById(R.id.dialog_utils_cancel).performClick();
		assertEquals(2, item(4002, 2).getDownloadStatu());
		// Cancel pauses 4002 again and starts the service with allPause set to true.
		assertTrue(shadowOf(app).getNextStartedService().getBooleanExtra("allPause", false));

		// allowed in the network settings: no question, downloads run on mobile data
		SpUtils.getInstance(app).put("netStatus", true);
		choose("3001", 1);
		assertArrayEquals(served("files/course-4003.pdf"), decoded(item(4003, 4)));
		// Resumes the paused 4002, then clears the recorded start so that the receiver's own start
		// is what hasStarts sees next.
		row(4002).performClick();
		shadowOf(app).clearStartedServices();
		new NetworkReceiver().onReceive(app, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// The earlier dialog is no longer showing, and the receiver started the service by itself.
		assertFalse(ask.isShowing());
		assertTrue(hasStarts());
		assertArrayEquals(served("files/course-4002.flv"), decoded(item(4002, 4)));
	}

	@Test
	public void signingOutStopsTheDownloadsAndEmptiesTheList() throws Exception {
		network(ConnectivityManager.TYPE_MOBILE);
		choose("3001", 0);
		item(4002, 2);
		assertEquals(View.VISIBLE, main.findViewById(R.id.download_list).getVisibility());
		MySetActivitty settings = Robolectric.buildActivity(MySetActivitty.class).setup().get();
		settings.findViewById(R.id.btn_logout).performClick();
		pump(() -> !hasStarts());
		// Sign-out leaves statuFlag at 6, the same value the stopped-download test sets when it
		// signs out.
		assertEquals(6, app.statuFlag);
		assertEquals(View.GONE, main.findViewById(R.id.download_list).getVisibility());
	}

	@Test
	public void aDownloadStoppedOfflineAfterAFinishedOneIsNotMarkedFinished() throws Exception {
		choose("3001", 0);
		File done = new File(item(4002, 4).getFilePath());
		String account = app.userInfo.accountid + "";
		// A second courseware row is written directly, with its file in the same folder as the
		// finished one.
		DownloadItem next = new DownloadItem(app.userInfo.accountid, 2212, 4003, "讲义", 4096, 0, 0, 3001,
				new File(done.getParent(), "4003.pdf").getPath(), 1000L, 3, 4, true);
		dao.addCoursewareInfo(Collections.singletonList(next));
		// The Downloader call runs on its own thread because it blocks on the server's response
		// while the test holds the lock.
		Thread download = new Thread(() -> Downloader.getInstance().updateDownloadParam(app,
				StubServer.base() + "files/course-4003.pdf", next));
		synchronized (StubServer.class) {
			// the server answers only once the download is stopped (signing out) and the network is gone
			download.start();
			// A stack showing getResponseCode means the request is sent and the thread is blocked
			// waiting for the answer.
			waitFor(() -> Arrays.toString(download.getStackTrace()).contains("getResponseCode"));
			app.statuFlag = 6;
			shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		}
		// Leaving the block releases the lock so the server answers; join waits for the download
		// to end, and idle runs what it posted to the main thread.
		download.join();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(null, dao.getDownLoadItem(account, "4003", "4"));
		// The row stays at status 0 rather than the finished status 4 seen in the other tests.
		assertEquals(4003, dao.getDownLoadItem(account, "4003", "0").getCoursewareId());
	}

	@Test
	public void aTabMadeBeforeSignInFollowsTheDownloadsAndKeepsOneReceiverPerView() throws Exception {
		network(ConnectivityManager.TYPE_MOBILE);
		choose("3001", 0);
		item(4002, 2);
		UserInfo user = app.userInfo;
		// Clearing the user while the tab is created makes it start as if nobody had signed in;
		// the user is restored right after.
		app.userInfo = null;
		FragmentManager pages = Robolectric.buildActivity(FragmentActivity.class).setup().get().getSupportFragmentManager();
		DownloadFragment tab = new DownloadFragment();
		pages.beginTransaction().add(android.R.id.content, tab).commit();
		pages.executePendingTransactions();
		app.userInfo = user;
		// resumed on wifi, then a new one
		network(ConnectivityManager.TYPE_WIFI);
		row(4002).performClick();
		item(4002, 4);
		choose("3001", 1);
		item(4003, 4);
		assertEquals(View.VISIBLE, tab.getView().findViewById(R.id.download_list).getVisibility());

		// Detaching and attaching the tab rebuilds its view, and the number of
		// UpdateProgressReceiver registrations must not grow.
		int receivers = receivers();
		pages.beginTransaction().detach(tab).commit();
		pages.executePendingTransactions();
		pages.beginTransaction().attach(tab).commit();
		pages.executePendingTransactions();
		assertEquals(receivers, receivers());
	}

	private int receivers() {
		// Counts only UpdateProgressReceiver instances among the receivers that match the progress
		// action.
		int n = 0;
		for (android.content.BroadcastReceiver r : shadowOf(app).getReceiversForIntent(new Intent(UpdateProgressReceiver.DOWNLOAD_UPDATE_RECEIVER))) {
			n += r instanceof UpdateProgressReceiver ? 1 : 0;
		}
		return n;
	}

	/** Opens the course page, ticks the popup's rows at the positions and confirms. */
	private void choose(String courseId, int... positions) throws Exception {
		final CourseDetailActivity_New page = Robolectric.buildActivity(CourseDetailActivity_New.class,
				new Intent(app, CourseDetailActivity_New.class).putExtra("course_id", courseId)).setup().get();
		// The download button is clicked only after the page's view pager has an adapter.
		waitFor(() -> ((ViewPager) page.findViewById(R.id.viewpager)).getAdapter() != null);
		page.findViewById(R.id.layout_download).performClick();
		step();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView list = (ListView) popup.getContentView().findViewById(R.id.courselist);
		for (int p : positions) {
			shadowOf(list).performItemClick(p);
		}
		// Activities started while choosing are dropped, so later checks see only those the
		// confirm button and later clicks start.
		shadowOf(app).clearNextStartedActivities();
		popup.getContentView().findViewById(R.id.quedingxiazai).performClick();
	}

	/** The downloads tab's row of the courseware, as the list draws it. */
	private View row(int coursewareId) {
		ExpandableListView list = (ExpandableListView) main.findViewById(R.id.download_list);
		DownloadListAdapter adapter = (DownloadListAdapter) list.getExpandableListAdapter();
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			for (int c = 0; c < adapter.itemList.get(g).size(); c++) {
				if (adapter.getChild(g, c).getCoursewareId() == coursewareId) {
					// A null convert view gives a freshly bound row whose click and long-click
					// listeners act like the tab's own.
					return adapter.getChildView(g, c, false, null, list);
				}
			}
		}
		// A missing courseware fails the test instead of returning null.
		throw new AssertionError("no row for " + coursewareId);
	}

	/** The stored courseware, once it is in the status. */
	private DownloadItem item(int coursewareId, int status) throws Exception {
		// Status is passed as a string, so 4 asks for the row stored with status 4; the row is
		// queried again once it exists.
		pump(() -> dao.getDownLoadItem(app.userInfo.accountid + "", coursewareId + "", status + "") != null);
		return dao.getDownLoadItem(app.userInfo.accountid + "", coursewareId + "", status + "");
	}

	/** The stored file, decoded the way the app decodes it (ASEncrypt with the courseware's key). */
	private static byte[] decoded(DownloadItem item) throws Exception {
		// Decoding works on a temporary copy, so the stored file stays encoded for later reads.
		File copy = File.createTempFile("decoded", ".bin");
		Files.copy(new File(item.getFilePath()).toPath(), copy.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		// The key is the low byte of the courseware id: for 4012 that is 4012 & 0xff = 172.
		ASEncrypt.FileEncrypt(copy.getPath(), (char) (item.getCoursewareId() & 0xff));
		// Only the first coursewareTotal bytes are returned, 4096 for 4012.
		return Arrays.copyOf(Files.readAllBytes(copy.toPath()), (int) item.getCoursewareTotal());
	}

	/** The file as the server sends it. */
	private static byte[] served(String path) throws Exception {
		// Each call opens a fresh connection and reads the whole body.
		try (InputStream in = new URL(StubServer.base() + path).openStream()) {
			return in.readAllBytes();
		}
	}

	private static JsonObject courseware(int courseId, int id) {
		// Finds the server's course entry by id and returns its courseware object with the given
		// id, or null if none matches; the tests edit the returned object in place.
		for (com.google.gson.JsonElement e : StubServer.find("courses", "id", courseId).getAsJsonArray("coursewares")) {
			if (e.getAsJsonObject().get("id").getAsInt() == id) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	private void network(int type) {
		// The active network is reported as connected and available, with the given type.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	private boolean hasStarts() {
		// peek leaves the start recorded, so checking does not consume it.
		return shadowOf(app).peekNextStartedService() != null;
	}

	/**
	 * Hands the recorded starts of DownloadService to the one service instance, as the system would,
	 * after the broadcasts sent before them.
	 */
	private void deliverStarts() {
		java.util.List<Intent> starts = new java.util.ArrayList<Intent>();
		// All pending starts are taken first, then the looper runs the broadcasts queued before
		// them, then each start is delivered in order.
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
			starts.add(i);
		}
		shadowOf(Looper.getMainLooper()).idle();
		for (Intent i : starts) {
			// Starts of other services are taken off the list and dropped.
			if (i.getComponent() != null && DownloadService.class.getName().equals(i.getComponent().getClassName())) {
				if (service == null) {
					// The first DownloadService start creates the service; later starts reuse it,
					// so there is one instance per test.
					service = Robolectric.buildService(DownloadService.class, i).create();
				}
				// startId is always 1 here.
				service.get().onStartCommand(i, 0, 1);
			}
		}
	}

	/** Runs the main looper and the service starts until the condition holds. */
	private void pump(Callable<Boolean> condition) {
		waitFor(() -> {
			// The condition is checked before each delivery, so a condition that is already true
			// delivers nothing.
			if (condition.call()) {
				return true;
			}
			deliverStarts();
			return false;
		});
	}
}
