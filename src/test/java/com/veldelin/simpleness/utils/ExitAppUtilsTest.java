/*
 * Checks that ExitAppUtils.clearAllActiviy finishes the pages still open and leaves alone one
 * already destroyed, with UpdateDialog instances serving as pages.
 */
package com.veldelin.simpleness.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.veldelin.simpleness.dialog.UpdateDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ExitAppUtilsTest {

	private ActivityController<UpdateDialog> open() {
		// UpdateDialog reads a five-entry updateContent array, with the APK name at index 3 and
		// the notes at 4.
		Intent intent = new Intent().putExtra("updateContent",
				new String[] { "", "2.0", "", "app.apk", "notes" });
		return Robolectric.buildActivity(UpdateDialog.class, intent).setup();
	}

	/** Logout and relogin close every page that registered through BaseActivityNotSwipe. */
	@Test
	public void clearAllActiviyFinishesTheOpenPagesOnly() {
		UpdateDialog first = open().get();
		ActivityController<UpdateDialog> closed = open();
		closed.pause().stop().destroy();
		UpdateDialog second = open().get();

		ExitAppUtils.getInstance().clearAllActiviy();

		assertTrue(first.isFinishing());
		assertTrue(second.isFinishing());
		// The destroyed page is not marked finishing, so clearAllActiviy did not call finish on
		// it.
		assertFalse(closed.get().isFinishing());
	}
}
