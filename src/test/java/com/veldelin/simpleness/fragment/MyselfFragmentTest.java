/*
 * Exercises the my tab and the screens it leads to with Robolectric and StubServer. Before each
 * test the student is signed in and an MD5 password is stored, so that its clearing can be
 * checked. Results from the server are awaited with waitFor conditions on the views or on
 * StubServer's data. Clicks that start activities or services are checked through the shadows'
 * next-started queues. The avatar test writes a real JPEG where the crop Intent asks, then
 * compares the bytes uploaded to the server with that file.
 */
package com.veldelin.simpleness.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.huishijiaoyu.R;
import com.veldelin.simpleness.activity.CaptureActivity;
import com.veldelin.simpleness.activity.CollectActivity;
import com.veldelin.simpleness.activity.CustomizedCoursesActivity;
import com.veldelin.simpleness.activity.DownloadPathSetActivity;
import com.veldelin.simpleness.activity.ExerciseActivity;
import com.veldelin.simpleness.activity.FankuiActivity;
import com.veldelin.simpleness.activity.LoginActivity;
import com.veldelin.simpleness.activity.MainActivity;
import com.veldelin.simpleness.activity.MyClassActivity;
import com.veldelin.simpleness.activity.MySetActivitty;
import com.veldelin.simpleness.activity.NetWorkSetActivity;
import com.veldelin.simpleness.activity.PurchaseCourseActivity;
import com.veldelin.simpleness.activity.StudyRecordActivity;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.dialog.UpdateDialog;
import com.veldelin.simpleness.service.CheckOnlineService;
import com.veldelin.simpleness.service.DownloadService;
import com.veldelin.simpleness.service.UpdateService;
import com.veldelin.simpleness.utils.MD5Util;
import com.veldelin.simpleness.utils.SpUtils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import stubserver.StubServer;

import static com.veldelin.simpleness.Wait.signInAsStudent;
import static com.veldelin.simpleness.Wait.started;
import static com.veldelin.simpleness.Wait.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The "my" page against the backend stand-in: the profile, the avatar upload, its entries, and the
 * settings and feedback screens it opens (sign-out, update check, feedback).
 */
@RunWith(RobolectricTestRunner.class)
public class MyselfFragmentTest {

	/**
	 * The application: its userInfo is filled from the server's profile and cleared on sign-out.
	 */
	private final AppContext app = (AppContext) RuntimeEnvironment.getApplication();

	@BeforeClass
	public static void startServer() {
		StubServer.start();
	}

	@Before
	public void signIn() throws Exception {
		StubServer.reset();
		signInAsStudent(app);
		// Stores a hash so that the sign-out checks can see the password reset to the empty
		// string.
		SpUtils.getInstance(app).put("password", MD5Util.getMD5("123456"));
	}

	@Test
	public void profileFromTheServerAndEveryEntryOpens() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Switches to the my tab before its views are read.
		main.findViewById(R.id.lne_tab_myself).performClick();
		final TextView name = (TextView) main.findViewById(R.id.txt_username);
		final ImageView head = (ImageView) main.findViewById(R.id.user_head);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "张同学".equals(name.getText().toString()) && shows(head, 4, 3);// the server's pictures are 160 x 120
			}
		});
		assertEquals(1001, app.userInfo.accountid);
		assertEquals(StubServer.base() + "files/img/avatar-1001.png", app.userInfo.photoUrl);

		// entries and screens are parallel: the i-th click must start the i-th activity, so both
		// arrays must keep the same order and length.
		int[] entries = {R.id.lne_open_course, R.id.lne_buy_course, R.id.lne_my_class, R.id.lne_learn_record,
				R.id.lne_my_collect, R.id.lne_exercise, R.id.rel_sweep, R.id.rel_set};
		Class<?>[] screens = {CustomizedCoursesActivity.class, PurchaseCourseActivity.class, MyClassActivity.class,
				StudyRecordActivity.class, CollectActivity.class, ExerciseActivity.class, CaptureActivity.class,
				MySetActivitty.class};
		// Clears launches made while the main screen was set up, so each getNextStartedActivity
		// below returns the activity started by that click.
		shadowOf(main).clearNextStartedActivities();
		for (int i = 0; i < entries.length; i++) {
			main.findViewById(entries[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void avatarPickedCroppedAndUploadedBecomesTheUsersPhoto() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final ImageView head = (ImageView) main.findViewById(R.id.user_head);
		// A photo URL being set shows the profile has loaded before the avatar is touched.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return app.userInfo.photoUrl != null;
			}
		});
		ShadowActivity shadow = shadowOf(main);
		shadow.clearNextStartedActivities();
		head.performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);// 从相册选择
		// The pick Intent is answered with a content URI from the media store.
		Intent pick = shadow.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));

		// the crop app writes a square picture where the fragment asked
		Intent crop = shadow.getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop output file is the path of the EXTRA_OUTPUT Uri, and the test writes a 300 x
		// 300 JPEG there before returning RESULT_OK.
		File portrait = new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		ImageIO.write(new BufferedImage(300, 300, BufferedImage.TYPE_INT_RGB), "jpg", portrait);
		shadow.receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("crop", "true"));

		final String url = StubServer.base() + "files/img/upload/avatar-1001-1.jpg";
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// shows with 1 and 1 passes only for an exactly square bitmap, since the
				// cross-multiplied difference must be under 1.
				return url.equals(app.userInfo.photoUrl) && shows(head, 1, 1);
			}
		});
		JsonObject kept = StubServer.data().getAsJsonArray("photos").get(0).getAsJsonObject();
		// The server keeps the upload Base64-encoded, and decoding it must give exactly the bytes
		// of the file written for the crop.
		assertArrayEquals(Files.readAllBytes(portrait.toPath()), Base64.getDecoder().decode(kept.get("data").getAsString()));
		assertEquals(url, StubServer.find("users", "username", "student").get("photoUrl").getAsString());

		// the page shows the server's new photo next time
		final ImageView head2 = (ImageView) Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.user_head);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return shows(head2, 1, 1);
			}
		});
	}

	@Test
	public void signOutClearsTheSessionAndOpensLogin() {
		MySetActivitty set = Robolectric.buildActivity(MySetActivitty.class).setup().get();
		// Sign-out completes within the click, so the checks follow without a wait.
		set.findViewById(R.id.btn_logout).performClick();
		assertNull(AppContext.Cookie);
		assertNull(app.userInfo);
		assertEquals("", SpUtils.getInstance(app).get("password", "x"));
		// The started and stopped services are read from the application's shadow queues.
		assertEquals(DownloadService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals(CheckOnlineService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		assertEquals(LoginActivity.class.getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());
		assertTrue(set.isFinishing());
	}

	@Test
	public void settingsOpenFeedbackNetworkAndPathAndCheckForAnUpdate() throws Exception {
		MySetActivitty set = Robolectric.buildActivity(MySetActivitty.class).setup().get();
		int[] entries = {R.id.rel_feedback, R.id.rel_net_set, R.id.rel_download_path};
		Class<?>[] screens = {FankuiActivity.class, NetWorkSetActivity.class, DownloadPathSetActivity.class};
		for (int i = 0; i < entries.length; i++) {
			set.findViewById(entries[i]).performClick();
			assertEquals(screens[i].getName(), shadowOf(set).getNextStartedActivity().getComponent().getClassName());
		}

		// a newer version on the server: the check offers it and the dialog's button downloads it
		StubServer.data().getAsJsonObject("update").addProperty("version", 2);
		set.findViewById(R.id.rel_check_update).performClick();
		Intent check = shadowOf(app).getNextStartedService();
		assertEquals("check_update", check.getStringExtra("serviceType"));
		// The click only queued the start, so the service is built from the captured Intent and
		// run with flags 0 and start id 1.
		Robolectric.buildService(UpdateService.class, check).create().startCommand(0, 1);
		// started() returns the activity launched by the service: the update dialog.
		Intent offer = started();
		assertEquals(UpdateDialog.class.getName(), offer.getComponent().getClassName());
		UpdateDialog dialog = Robolectric.buildActivity(UpdateDialog.class, offer).setup().get();
		// The dialog's right button starts UpdateService again, this time with the name of the apk
		// to download.
		dialog.findViewById(R.id.dialog_right).performClick();
		Intent download = shadowOf(app).getNextStartedService();
		assertEquals(UpdateService.class.getName(), download.getComponent().getClassName());
		assertEquals("simpleness.apk", download.getStringExtra("apkName"));
	}

	@Test
	public void feedbackIsSentWithTheContact() throws Exception {
		FankuiActivity fankui = Robolectric.buildActivity(FankuiActivity.class).setup().get();
		((EditText) fankui.findViewById(R.id.fankui_text)).setText("视频卡顿 & 无声");
		((EditText) fankui.findViewById(R.id.qq)).setText("12345");
		// The wait lasts until the server's feedback section holds exactly one entry.
		fankui.findViewById(R.id.btn_yes).performClick();
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return StubServer.section("feedback").size() == 1;
			}
		});
		JsonObject sent = StubServer.section("feedback").get(0).getAsJsonObject();
		// The content is the typed text, then a newline and the labelled contact number, with the
		// & kept as typed.
		assertEquals("视频卡顿 & 无声\nQQ:12345", sent.get("content").getAsString());
		assertEquals("student", sent.get("username").getAsString());
		final FankuiActivity f = fankui;
		// The screen is then awaited until it finishes.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return f.isFinishing();
			}
		});
	}

	@Test
	public void emptyFeedbackIsNotSent() throws Exception {
		FankuiActivity fankui = Robolectric.buildActivity(FankuiActivity.class).setup().get();
		((EditText) fankui.findViewById(R.id.fankui_text)).setText("   ");
		// Whitespace alone leaves the button unclickable. performClick is still called, to check
		// that blank text is refused with a toast.
		assertTrue(!fankui.findViewById(R.id.btn_yes).isClickable());
		fankui.findViewById(R.id.btn_yes).performClick();
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		// Gives any request 300 ms to reach the server before checking that none arrived.
		Thread.sleep(300);
		assertEquals(0, StubServer.section("feedback").size());
		assertTrue(!fankui.isFinishing());
	}

	/** Whether the view shows a loaded picture (not a resource) of that aspect (give or take the rounding of its scaling). */
	private static boolean shows(ImageView view, int w, int h) {
		// Rejects views without a BitmapDrawable, as well as drawables made from a resource, whose
		// created-from id is not -1.
		if (!(view.getDrawable() instanceof BitmapDrawable) || shadowOf(view.getDrawable()).getCreatedFromResId() != -1) {
			return false;
		}
		Bitmap b = ((BitmapDrawable) view.getDrawable()).getBitmap();
		// This is a cross-multiplied aspect check. A 160 x 120 bitmap against 4:3 gives |160·3 −
		// 120·4| = 0 < 12. A 161 x 120 bitmap gives 3, which is still inside the tolerance of w·h.
		return Math.abs(b.getWidth() * h - b.getHeight() * w) < w * h;
	}
}
