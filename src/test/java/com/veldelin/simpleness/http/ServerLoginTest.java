/*
 * Drives the sign-in sequence against StubServer: JsonParse.login posts its result to a
 * main-looper handler and stores the session cookie in the static AppContext.Cookie, getUserInfo
 * then uses that cookie, and the school list is fetched with HttpHelper.doCookiePost under the
 * same session. Results arrive as Messages whose what code separates success from failure, so each
 * test drains them one at a time through next.
 */
package com.veldelin.simpleness.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.entity.LoginResult;
import com.veldelin.simpleness.entity.MyNetSchoolInfo;
import com.veldelin.simpleness.entity.UserInfo;
import com.veldelin.simpleness.utils.MD5Util;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Sign-in as SplashActivity and LoginActivity do it: JsonParse.login, JsonParse.getUserInfo and the
 * school list request through HttpHelper, against the backend stand-in (stubs/server).
 */
@RunWith(RobolectricTestRunner.class)
public class ServerLoginTest {

	private final Context context = RuntimeEnvironment.getApplication();
	private final List<Message> messages = new ArrayList<Message>();
	/**
	 * Collects every message the main looper delivers; Message.obtain copies it because the looper
	 * recycles the original once handleMessage returns.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			messages.add(Message.obtain(msg));
		}
	};

	@BeforeClass
	public static void startServer() {
		StubServer.start();
	}

	@Before
	public void fresh() {
		// Resetting StubServer and clearing the static cookie keeps one test's session from
		// carrying into the next.
		StubServer.reset();
		AppContext.Cookie = null;
	}

	@Test
	public void goodUserSignsInAndGetsHisInfoAndSchools() {
		JsonParse.login(context, "student", MD5Util.getMD5("123456"), handler);
		LoginResult login = (LoginResult) next(1).obj;
		assertTrue(login.success);
		assertEquals(1001, login.id);
		assertEquals("张同学", login.screenName);
		// Two session cookies joined by a semicolon, in either order.
		assertTrue(AppContext.Cookie, AppContext.Cookie.matches("(JSESSIONID|MASUSS)=\\w+;(JSESSIONID|MASUSS)=\\w+"));

		JsonParse.getUserInfo(context, handler);
		UserInfo user = (UserInfo) next(2).obj;
		assertEquals(1001, user.accountid);
		assertEquals("student", user.username);

		List<MyNetSchoolInfo> schools = JsonParse.getNetSchoolList(schoolList(user.username));
		assertEquals(2, schools.size());
		assertEquals(2212, schools.get(0).getId());
		assertEquals("学海网校", schools.get(0).getCompanyName());
		assertEquals(2213, schools.get(1).getId());
	}

	@Test
	public void wrongPasswordIsRefusedAndOpensNoSession() {
		JsonParse.login(context, "student", MD5Util.getMD5("654321"), handler);
		LoginResult login = (LoginResult) next(1).obj;
		assertFalse(login.success);
		assertEquals("用户名或密码错误", login.message);
		assertNull(AppContext.Cookie);

		JsonParse.getUserInfo(context, handler);
		// Without a session getUserInfo posts what 3 with no object, and the school request
		// returns null instead of a body.
		assertNull(next(3).obj);
		assertNull(schoolList("student"));
	}

	/** The request SplashActivity.requestNetSchool sends. */
	private String schoolList(String username) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("username", username);
		params.put("isFromNetSchool", "true");
		return HttpHelper.doCookiePost(context, UrlHelper.netSchoolListUrl, params);
	}

	/** Runs the main looper past JsonParse.login's 2 s delay and returns the one message it got. */
	private Message next(int what) {
		// The 100 ms margin puts the delayed post inside the window; exactly one message is
		// expected per call.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		assertEquals(1, messages.size());
		Message m = messages.remove(0);
		assertEquals(what, m.what);
		return m;
	}
}
