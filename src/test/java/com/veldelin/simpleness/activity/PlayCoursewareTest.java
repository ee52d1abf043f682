/*
 * Plays coursewares from the course page under Robolectric, with a user signed in through login on
 * a faked Wi-Fi connection. Before each test the StubServer data and the app's static login state
 * are cleared; tests then edit the course data in place through courseware before opening the
 * page. open builds CourseDetailActivity_New and waits for its tabs; the test taps the play button
 * or a courseware row and takes the started Intent from started(). The video test builds the
 * player, the quiz and the answer list from those Intents in turn, and the PDF tests read the file
 * that the viewer Intent points at.
 */
package com.veldelin.simpleness.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import android.support.v4.view.ViewPager;

import com.google.gson.JsonObject;
import com.huishijiaoyu.R;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.download.DownloadDao;
import com.veldelin.simpleness.entity.DownloadItem;
import com.veldelin.simpleness.entity.SyncCourceProgress;
import com.veldelin.simpleness.exercise.AnswersListActivity;
import com.veldelin.simpleness.exercise.MultiplechoiceActivity_Playing;
import com.veldelin.simpleness.utils.ASEncrypt;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import stubserver.StubServer;

import static com.veldelin.simpleness.Wait.signInThroughLogin;
import static com.veldelin.simpleness.Wait.started;
import static com.veldelin.simpleness.Wait.step;
import static com.veldelin.simpleness.Wait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Playing a courseware from the course page (issue 12) on the backend stand-in: the play button's
 * video goes through the play statistic and the video address to the player, which opens the quiz
 * at its time; a PDF row's file is fetched to the temp folder, or a downloaded one decoded there,
 * and handed to a PDF viewer.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayCoursewareTest {

	/**
	 * The application is cast to AppContext to reach its static Cookie and its userInfo field.
	 */
	private final AppContext app = (AppContext) RuntimeEnvironment.getApplication();

	@BeforeClass
	public static void startServer() {
		StubServer.start();
	}

	@Before
	public void signedInOnWifi() {
		StubServer.reset();
		// Cleared before signing in so that no login from an earlier test carries over.
		AppContext.Cookie = null;
		app.userInfo = null;
		// Reports an active, connected Wi-Fi network, so the app sees it is online over Wi-Fi.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		signInThroughLogin(new Intent().putExtra("login_id", "login_id"));
	}

	@Test
	public void videoPlaysFromTheServersAddressAndItsQuizOpensAtItsTime() {
		// The returned object is the server's own data, so setting canSkipTest changes what the
		// server answers for this courseware until the next reset.
		JsonObject video = courseware(3001, 4002);
		video.addProperty("canSkipTest", true);
		open("3001").findViewById(R.id.layout_play).performClick();
		Intent play = started();
		assertEquals(PlayerActivity.class.getName(), play.getComponent().getClassName());
		// The playlist is a one-element list holding the file address on the server.
		assertEquals(Collections.singletonList(StubServer.base() + "files/course-4002.flv"), play.getSerializableExtra("playlist"));
		assertEquals("1.1 开发环境", play.getStringExtra("video_title"));
		assertEquals("#FF6600", play.getStringExtra("marqueeColor"));
		assertEquals(StubServer.base() + "files/img/playlogo-2212.png", play.getStringExtra("orgLogoUrl"));
		SyncCourceProgress progress = (SyncCourceProgress) play.getSerializableExtra("aynccourceprogress");
		// The quiz for this courseware is due at 60 seconds of playback.
		assertEquals(Arrays.asList(60), progress.getTimeList());

		PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, play).setup().get();
		VideoView view = (VideoView) player.findViewById(R.id.video_view);
		// 59000 ms is 59 s, one second short of the quiz time, so one second of main-looper time
		// must start nothing.
		view.seekTo(59000);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNull(shadowOf(player).getNextStartedActivity());
		// 60000 ms reaches the 60 s in the time list, and the quiz opens.
		view.seekTo(60000);
		Intent quiz = started();
		assertEquals(MultiplechoiceActivity_Playing.class.getName(), quiz.getComponent().getClassName());

		MultiplechoiceActivity_Playing test = Robolectric.buildActivity(MultiplechoiceActivity_Playing.class, quiz).setup().get();
		// The skip button shows because canSkipTest was set to true above.
		assertEquals(View.VISIBLE, test.findViewById(R.id.skip).getVisibility());
		// Four questions; each array lists the option positions ticked before moving on, so the
		// third question gets options 0 and 2.
		for (int[] ticks : new int[][] {{1}, {0}, {0, 2}, {0}}) {
			ListView options = (ListView) test.findViewById(R.id.listView_choiceContent);
			for (int t : ticks) {
				((CheckBox) options.getAdapter().getView(t, null, options).findViewById(R.id.optionCheckBox)).setChecked(true);
			}
			// Pressing next on the fourth question leads to the answer list instead of a fifth
			// question.
			test.findViewById(R.id.nextExercise).performClick();
		}
		Intent answers = shadowOf(test).getNextStartedActivity();
		AnswersListActivity list = Robolectric.buildActivity(AnswersListActivity.class, answers).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.listView_answers);
		// Row 1 is the second question: its correct option is C, and its option 0 stays ticked as
		// chosen by {0}.
		View second = rows.getAdapter().getView(1, null, rows);
		assertEquals("C", ((TextView) second.findViewById(R.id.correctOption)).getText().toString());
		ListView secondOptions = (ListView) second.findViewById(R.id.listView_choiceContent);
		assertTrue(((CheckBox) secondOptions.getAdapter().getView(0, null, secondOptions).findViewById(R.id.optionCheckBox)).isChecked());
	}

	@Test
	public void pdfIsFetchedToTheTempFolderAndOpenedInAViewer() throws Exception {
		// Row 2 of course 3001 is a PDF courseware that has not been downloaded.
		clickCourseware("3001", 2);
		Intent view = started();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("application/pdf", view.getType());
		// The fetched PDF always lands at this fixed path under external storage, overwriting any
		// earlier one.
		File pdf = new File(Environment.getExternalStorageDirectory(), "netschool/temp/temp.pdf");
		assertEquals(pdf.getPath(), view.getData().getPath());
		// The stored bytes must begin with the PDF header, not with an error page.
		assertTrue(new String(Files.readAllBytes(pdf.toPath()), "US-ASCII").startsWith("%PDF-"));
	}

	@Test
	public void downloadedPdfIsDecodedFromItsLocalFileForTheViewerAndTheNextPdfIsFetched() throws Exception {
		JsonObject first = courseware(3001, 4002); // the course's first lesson, played by the play button: a PDF not downloaded
		first.addProperty("lessonType", 2);
		first.addProperty("contentType", "pdf");
		first.addProperty("file", "files/course-4002.pdf");
		// a downloaded file: its first 1000 bytes xor-ed with the courseware id, as the download leaves it
		String text = String.format("%-1200s", "%PDF-1.4\n% downloaded\n");
		File local = new File(app.getFilesDir(), "4003");
		Files.write(local.toPath(), text.getBytes("US-ASCII"));
		// The key is the low byte of the id: 4003 & 0xff = 163.
		ASEncrypt.FileEncrypt(local.getPath(), (char) (4003 & 0xff));
		// Registers the file as downloaded for the signed-in account, pointing at the local path
		// just written.
		new DownloadDao(app).addCoursewareInfo(Collections.singletonList(new DownloadItem(app.userInfo.accountid, 2212, 4003,
				"1.2 讲义", local.length(), local.length(), 4, 3001, local.getPath(), 0L, -1, 1, true)));
		Activity a = clickCourseware("3001", 2);
		Intent view = started();
		assertEquals("application/pdf", view.getType());
		// The viewer's file must equal the original text, showing the local file was decoded
		// before being handed over.
		assertEquals(text, new String(Files.readAllBytes(new File(view.getData().getPath()).toPath()), "US-ASCII"));

		// The play button opens the first lesson, which is not downloaded, so its PDF is fetched
		// to the temp path instead.
		a.findViewById(R.id.layout_play).performClick();
		File pdf = new File(Environment.getExternalStorageDirectory(), "netschool/temp/temp.pdf");
		assertEquals(pdf.getPath(), started().getData().getPath());
	}

	private static JsonObject courseware(int courseId, int id) {
		// Looks through the coursewares array of the given course; null comes back when no
		// courseware has that id.
		for (com.google.gson.JsonElement e : StubServer.find("courses", "id", courseId).getAsJsonArray("coursewares")) {
			if (e.getAsJsonObject().get("id").getAsInt() == id) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** Opens the course page and waits until its tabs are built. */
	private Activity open(String courseId) {
		final Activity a = Robolectric.buildActivity(CourseDetailActivity_New.class,
				new Intent(app, CourseDetailActivity_New.class).putExtra("course_id", courseId)).setup().get();
		// The ViewPager's adapter is set only once the course answer has been bound.
		waitFor(() -> ((ViewPager) a.findViewById(R.id.viewpager)).getAdapter() != null);
		// step() runs once more after the adapter exists, before callers look for rows inside the
		// pages.
		step();
		return a;
	}

	/** Opens the course page and taps the courseware row at position. */
	private Activity clickCourseware(String courseId, int position) {
		Activity a = open(courseId);
		ListView rows = (ListView) a.findViewById(R.id.listView_layout_content_courseDetailActivity);
		// The row view is built by the adapter, and position is also passed as the row id.
		rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, position);
		return a;
	}
}
