package com.veldelin.simpleness;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.widget.EditText;

import com.huishijiaoyu.R;
import com.veldelin.simpleness.activity.LoginActivity;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.entity.UserInfo;
import com.veldelin.simpleness.http.JsonParse;
import com.veldelin.simpleness.utils.MD5Util;
import com.veldelin.simpleness.utils.SpUtils;
import com.veldelin.simpleness.utils.ThreadPoolUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The tests' waits for the app's background threads, and student's sign-in on the backend stand-in. */
public final class Wait {

	/** How long a wait may take before it fails the test; it only matters when the test fails. */
	private static final long TIMEOUT = 30000;

	private Wait() {
	}

	/** Lets the app's background threads answer and the main looper run, until the condition holds. */
	public static void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + TIMEOUT;
		try {
			while (!condition.call()) {
				assertTrue("timed out", System.currentTimeMillis() < end);
				step();
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Waits, without running the main looper, until the condition holds: what the background
	 * threads hand the main thread meanwhile stays queued there.
	 */
	public static void waitHoldingTheMainThread(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + TIMEOUT;
		try {
			while (!condition.call()) {
				assertTrue("timed out", System.currentTimeMillis() < end);
				Thread.sleep(20);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/** The app's thread pool (ThreadPoolUtil), to see whether its tasks are done. */
	public static ThreadPoolExecutor pool() {
		return ReflectionHelpers.getField(ThreadPoolUtil.getInstance(), "mPool");
	}

	/** Runs the main looper 100 ms on and gives the background threads a moment. */
	public static void step() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		try {
			Thread.sleep(50);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	/** The next activity the app starts, once its background work has started it. */
	public static Intent started() {
		Intent next = startedWithin(TIMEOUT);
		assertNotNull("timed out", next);
		return next;
	}

	/** The next activity the app starts within millis, or null. */
	public static Intent startedWithin(long millis) {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null || System.currentTimeMillis() >= end) {
				return next;
			}
			step();
		}
	}

	/** Signs in as student through JsonParse.login (the session cookie) and keeps him as the app's user, at school 2212. */
	public static void signInAsStudent(Context context) {
		AppContext.Cookie = null;
		JsonParse.login(context, "student", MD5Util.getMD5("123456"), new Handler(Looper.getMainLooper()));
		waitFor(() -> AppContext.Cookie != null);
		UserInfo user = new UserInfo();
		user.username = "student";
		((AppContext) context).userInfo = user;
		SpUtils.getInstance(context).put("netschoolId", "2212");
	}

	/** Signs in as student through LoginActivity, started with the intent, until it finishes. */
	public static LoginActivity signInThroughLogin(Intent intent) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		((EditText) login.findViewById(R.id.edt_username)).setText("student");
		((EditText) login.findViewById(R.id.edt_password)).setText("123456");
		login.findViewById(R.id.btn_login).performClick();
		waitFor(login::isFinishing);
		return login;
	}
}
