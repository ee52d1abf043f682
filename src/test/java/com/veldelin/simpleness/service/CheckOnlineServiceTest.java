/*
 * Checks CheckOnlineService against StubServer: a session made stale by a second sign-in of the
 * same user must end in LoginActivity with isOut set and the stored sign-in data cleared, an
 * expired session must be renewed from the stored password, and the INotificationService binders
 * must start and stop the NotificationService watchdog. Each test resets the server and the static
 * AppContext.Cookie first, and builds a stale session by signing in twice and putting the first
 * cookie back.
 */
package com.veldelin.simpleness.service;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.veldelin.simpleness.activity.LoginActivity;
import com.veldelin.simpleness.activity.SplashActivity;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.entity.UserInfo;
import com.veldelin.simpleness.http.JsonParse;
import com.veldelin.simpleness.utils.MD5Util;
import com.veldelin.simpleness.utils.SpUtils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import stubserver.StubServer;

import static com.veldelin.simpleness.Wait.started;
import static com.veldelin.simpleness.Wait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The session watch against the backend stand-in, and the ":push" watchdog it keeps through INotificationService. */
@RunWith(RobolectricTestRunner.class)
public class CheckOnlineServiceTest {

	private final AppContext app = (AppContext) RuntimeEnvironment.getApplication();

	@BeforeClass
	public static void startServer() {
		StubServer.start();
	}

	@Before
	public void fresh() {
		StubServer.reset();
		AppContext.Cookie = null;
	}

	@Test
	public void aLaterLoginElsewhereEndsTheSessionAndOpensLoginWithIsOut() throws Exception {
		Handler main = new Handler(Looper.getMainLooper());
		JsonParse.login(app, "student", MD5Util.getMD5("123456"), main);
		String mine = AppContext.Cookie;
		JsonParse.login(app, "student", MD5Util.getMD5("123456"), main);// the same user on another device
		// Putting the first cookie back leaves the app holding the session that the second sign-in
		// replaced.
		AppContext.Cookie = mine;
		// userInfo and the stored password are set only so the test can see the service clear
		// them.
		app.userInfo = new UserInfo();
		SpUtils.getInstance(app).put("password", MD5Util.getMD5("123456"));

		ServiceController<CheckOnlineService> service = Robolectric.buildService(CheckOnlineService.class).create();
		// Creating the service starts the watchdog first.
		assertEquals(NotificationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		Intent login = started();// the first check comes after 5 s
		service.destroy();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertTrue(login.getBooleanExtra("isOut", false));
		assertNull(AppContext.Cookie);
		assertNull(app.userInfo);
		// The default x would come back if the key were removed; the empty string shows the
		// password is overwritten, not deleted.
		assertEquals("", SpUtils.getInstance(app).get("password", "x"));
		// Ending the session also starts DownloadService.
		assertEquals(DownloadService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void checksGoOnAfterAnExpiredSessionIsRenewed() throws Exception {
		app.userInfo = new UserInfo();
		SpUtils.getInstance(app).put("username", "student");
		SpUtils.getInstance(app).put("password", MD5Util.getMD5("123456"));
		ServiceController<CheckOnlineService> service = Robolectric.buildService(CheckOnlineService.class).create();
		// no session: the first check finds it expired, the stored password signs in again and the service is started again
		waitFor(() -> {
			Intent start = shadowOf(app).getNextStartedService();
			return start != null && CheckOnlineService.class.getName().equals(start.getComponent().getClassName());
		});
		// Delivers that restart by hand so the checks continue on the renewed session.
		service.startCommand(0, 1);
		String renewed = AppContext.Cookie;
		// A further sign-in elsewhere makes the renewed session stale, so the next check must
		// again open LoginActivity.
		JsonParse.login(app, "student", MD5Util.getMD5("123456"), new Handler(Looper.getMainLooper()));// the same user on another device
		AppContext.Cookie = renewed;
		Intent login = started();
		service.destroy();
		assertTrue(login.getBooleanExtra("isOut", false));
	}

	@Test
	public void watchdogStartsAndStopsThroughItsBinders() throws Exception {
		ServiceController<CheckOnlineService> check = Robolectric.buildService(CheckOnlineService.class).create();
		// Drops the watchdog start made in create, so the next assertions see only what the binder
		// calls cause.
		shadowOf(app).clearStartedServices();
		// onBind returns the binder that controls the watchdog; its stop and start stop and start
		// NotificationService.
		INotificationService.Stub.asInterface(check.get().onBind(new Intent())).stop();
		assertEquals(NotificationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		INotificationService.Stub.asInterface(check.get().onBind(new Intent())).start();
		assertEquals(NotificationService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		check.destroy();

		// the watchdog's own start brings the app back through its launcher
		ServiceController<NotificationService> watchdog = Robolectric.buildService(NotificationService.class).create();
		INotificationService.Stub.asInterface(watchdog.get().onBind(new Intent())).start();
		watchdog.destroy();
		Intent launch = shadowOf(app).getNextStartedActivity();
		assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
		// The flags are masked, so other launch flags may be set alongside CLEAR_TOP.
		assertTrue((launch.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}
}
