/*
 * Drives the download-path and mobile-data screens under Robolectric and checks that each choice
 * is saved in SpUtils and read back when a new instance of the same activity is built. The storage
 * test resets a static field of SDPathUtil by reflection and registers two mounted volumes with
 * the shadow StorageManager, so the activity's chooser dialog finds both a phone entry and an SD
 * entry. The mobile-data test starts from the unchecked default and needs no setup.
 */
package com.veldelin.simpleness.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;
import android.widget.CheckBox;
import android.widget.TextView;

import com.huishijiaoyu.R;
import com.veldelin.simpleness.utils.SDPathUtil;
import com.veldelin.simpleness.utils.SpUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The download settings: where downloads are stored (the phone or the SD card) and whether mobile data may be used. */
@RunWith(RobolectricTestRunner.class)
public class DownloadSettingsTest {

	private final Context app = RuntimeEnvironment.getApplication();

	@Test
	public void theChosenStoragePlaceIsSavedAndShownAgain() throws Exception {
		// a fresh process: the storage list is read once per process
		Field once = SDPathUtil.class.getDeclaredField("sdUtil");
		once.setAccessible(true);
		// Passing null as the target works because the field is static. Without this reset, a
		// volume list cached by an earlier test in the same JVM would hide the two volumes added
		// below.
		once.set(null, null);
		// Gives the shadow StatFs figures for "/": 100000 blocks in all, 50000 free and 50000
		// available. Space queries made while listing storage then get numbers.
		ShadowStatFs.registerStats("/", 100000, 50000, 50000);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Both directories sit under the shadow external storage root, so mkdirs creates them on
		// the test's own file system.
		File phone = new File(Environment.getExternalStorageDirectory(), "storage/emulated/0");
		File sd = new File(Environment.getExternalStorageDirectory(), "storage/sdcard1");
		for (File f : new File[] {phone, sd}) {
			f.mkdirs();
			// Each directory becomes a mounted volume of the current user, using its last path
			// segment ("0" or "sdcard1") as both id and description.
			shadowOf(app.getSystemService(StorageManager.class)).addStorageVolume(
					new StorageVolumeBuilder(f.getName(), f, f.getName(), Process.myUserHandle(), Environment.MEDIA_MOUNTED).build());
		}
		DownloadPathSetActivity screen = Robolectric.buildActivity(DownloadPathSetActivity.class).setup().get();
		// This click opens the chooser dialog, which ShadowDialog then hands back as the latest
		// dialog.
		screen.findViewById(R.id.rl_setting_sd).performClick();
		Dialog places = ShadowDialog.getLatestDialog();
		assertEquals("手机存储", text(places, R.id.tv_phone));
		assertEquals("SD卡", text(places, R.id.tv_sd));
		places.findViewById(R.id.ll_sd).performClick();
		// Idling the main looper runs whatever the click posted, so the dismissal and the save
		// have happened before the asserts.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(places.isShowing());
		// The saved path is the app's own Download folder on the chosen volume, for example
		// <root>/storage/sdcard1/Android/data/<package>/files/Download.
		assertEquals(new File(sd, "Android/data/" + app.getPackageName() + "/files/Download").getPath(),
				SpUtils.getInstance(app).get("downloadPath", ""));
		assertEquals("SD卡", ((TextView) screen.findViewById(R.id.setting_sd)).getText().toString());

		// A freshly built activity has no view state from the first one, so the label it shows can
		// come only from what was saved.
		DownloadPathSetActivity again = Robolectric.buildActivity(DownloadPathSetActivity.class).setup().get();
		assertEquals("SD卡", ((TextView) again.findViewById(R.id.setting_sd)).getText().toString());
	}

	@Test
	public void theMobileDataSettingIsSavedAndShownAgain() {
		NetWorkSetActivity screen = Robolectric.buildActivity(NetWorkSetActivity.class).setup().get();
		CheckBox allow = (CheckBox) screen.findViewById(R.id.check_net);
		assertFalse(allow.isChecked());
		// A single click flips the box from its unchecked default and writes the new value under
		// "netStatus".
		allow.performClick();
		assertTrue(SpUtils.getInstance(app).get("netStatus", false));
		NetWorkSetActivity again = Robolectric.buildActivity(NetWorkSetActivity.class).setup().get();
		assertTrue(((CheckBox) again.findViewById(R.id.check_net)).isChecked());
	}

	/**
	 * Reads the text of a TextView inside the dialog; it fails with a ClassCastException if the id
	 * names some other kind of view.
	 */
	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}
}
