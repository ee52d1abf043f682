/*
 * Runs UpdateService with the serviceType extra that selects its job: check_update compares the
 * version in StubServer's update data with the installed one, and Update downloads the named APK
 * and hands it to the installer. The server data is reset before each test, so only the first test
 * sees a raised version.
 */
package com.veldelin.simpleness.service;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.TextView;

import com.huishijiaoyu.R;
import com.veldelin.simpleness.dialog.UpdateDialog;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stubserver.StubServer;

import static com.veldelin.simpleness.Wait.started;
import static com.veldelin.simpleness.Wait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The update job: the check against the update XML of the backend stand-in, and the download that
 * ends in the system's installer.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateServiceTest {

	@BeforeClass
	public static void startServer() {
		StubServer.start();
	}

	@Before
	public void fresh() {
		StubServer.reset();
	}

	@Test
	public void newerVersionOpensUpdateDialogWithTheXml() {
		// Raising the server's version to 2 makes it newer than the installed app; the dialog
		// receives the update fields as a string array.
		StubServer.data().getAsJsonObject("update").addProperty("version", 2);
		UpdateService service = start(new Intent().putExtra("serviceType", "check_update"));
		Intent next = started();
		assertEquals(UpdateDialog.class.getName(), next.getComponent().getClassName());
		String[] update = next.getStringArrayExtra("updateContent");
		// Index 0 holds the version, 3 the APK name and 4 the release notes.
		assertEquals("2", update[0]);
		assertEquals("simpleness.apk", update[3]);
		assertEquals("修复已知问题", update[4]);
		// The service keeps running while the dialog is open.
		assertTrue(!shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void sameVersionFromSettingSaysSoAndStops() {
		// With isfromSetting set and the version unchanged, the service shows a toast with a
		// custom view, opens no activity and stops itself.
		UpdateService service = start(new Intent().putExtra("serviceType", "check_update").putExtra("isfromSetting", true));
		waitFor(() -> shadowOf(service).isStoppedBySelf());
		assertTrue(shadowOf(service).isStoppedBySelf());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertEquals("当前已经是最新版本!",
				((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tip_msg)).getText().toString());
	}

	@Test
	public void updateDownloadsTheApkAndAsksToInstallIt() throws Exception {
		start(new Intent().putExtra("serviceType", "Update").putExtra("apkName", "simpleness.apk"));
		Intent install = started();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The download is written under external storage, and its bytes must equal the body the
		// server sent.
		File apk = new File(Environment.getExternalStorageDirectory() + "/veldelin/simpleness.apk");
		assertEquals(Uri.fromFile(apk), install.getData());
		assertEquals("stand-in apk simpleness.apk version 1.0", new String(Files.readAllBytes(apk.toPath()), StandardCharsets.UTF_8));
	}

	private UpdateService start(Intent intent) {
		// Runs create and one start command with flags 0 and start id 1, and returns the service
		// instance for the shadow checks.
		return Robolectric.buildService(UpdateService.class, intent).create().startCommand(0, 1).get();
	}
}
