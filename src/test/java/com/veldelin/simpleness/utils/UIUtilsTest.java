/*
 * Drives UIUtils' network checks by setting the active NetworkInfo of the application's
 * ConnectivityManager through its Robolectric shadow. It also checks the date formatting of a
 * seconds string under a fixed time zone.
 */
package com.veldelin.simpleness.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class UIUtilsTest {

	/**
	 * Replaces what the application's ConnectivityManager reports as the active network; null
	 * means no network at all.
	 */
	private void setNetwork(NetworkInfo info) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(info);
	}

	/**
	 * A network of the given type that is connected and available, with subtype 0.
	 */
	private NetworkInfo connected(int type) {
		return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
				NetworkInfo.State.CONNECTED);
	}

	@Test
	public void netStateIsNoneMobileOrWifi() {
		setNetwork(null);
		assertEquals(0, UIUtils.getNetState());
		assertFalse(UIUtils.isNetworkAvailable());

		// A Wi-Fi network that is present but DISCONNECTED still counts as none, so the connection
		// state matters, not just the type.
		setNetwork(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		assertEquals(0, UIUtils.getNetState());
		assertFalse(UIUtils.isNetworkAvailable());

		setNetwork(connected(ConnectivityManager.TYPE_MOBILE));
		// getNetState codes: 0 for none, 1 for mobile, 2 for Wi-Fi.
		assertEquals(1, UIUtils.getNetState());
		assertTrue(UIUtils.isNetworkAvailable());

		setNetwork(connected(ConnectivityManager.TYPE_WIFI));
		assertEquals(2, UIUtils.getNetState());
		assertTrue(UIUtils.isNetworkAvailable());
	}

	@Test
	public void showTimeIsTheDateOfTheServersSeconds() {
		// The default time zone is process-wide, so it is saved here and restored in finally to
		// keep the Shanghai zone out of other tests.
		TimeZone old = TimeZone.getDefault();
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
		try {
			// 1434110400 s = 2015-06-12 12:00 UTC, 20:00 in Beijing.
			assertEquals("2015-06-12", UIUtils.stringToShowTime("1434110400"));
		} finally {
			TimeZone.setDefault(old);
		}
	}
}
