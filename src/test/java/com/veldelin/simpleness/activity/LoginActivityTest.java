/*
 * Exercises sign-in against StubServer. The server is started once per class and reset before each
 * test, together with the static AppContext.Cookie, so a cookie from one test never reaches the
 * next. Each case builds the screen through login(), which types the user name and password and
 * clicks the button. Wait.startedWithin then returns the next activity the app starts, or null if
 * none starts before the timeout. Success is judged by the started activity, AppContext.userInfo,
 * the started CheckOnlineService and the values kept in SpUtils. Failure is judged by the toast
 * and by nothing having been saved or started.
 */
package com.veldelin.simpleness.activity;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.huishijiaoyu.R;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.service.CheckOnlineService;
import com.veldelin.simpleness.utils.MD5Util;
import com.veldelin.simpleness.utils.SpUtils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

import static com.veldelin.simpleness.Wait.startedWithin;
import static com.veldelin.simpleness.Wait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The way in: launcher without a saved user, login with a good user, a wrong password, an empty
 * field, and the login a course page asks for (login_id), against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	/**
	 * The cast works because the application under test is an AppContext; the tests read its
	 * userInfo field directly.
	 */
	private final AppContext app = (AppContext) RuntimeEnvironment.getApplication();

	@BeforeClass
	public static void startServer() {
		StubServer.start();
	}

	@Before
	public void fresh() {
		StubServer.reset();
		// A null cookie here lets emptyFieldSendsNoRequest treat a cookie that is still null as
		// proof that no request went out.
		AppContext.Cookie = null;
	}

	@Test
	public void launcherWithNoSavedUserOpensLogin() {
		Robolectric.buildActivity(SplashActivity.class).setup();
		// With no saved user, the splash screen's next activity must be LoginActivity. A null
		// result would mean nothing started within 8000 ms.
		Intent next = startedWithin(8000);
		assertNotNull(next);
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void goodUserWithOneSchoolReachesMainAndIsSaved() {
		LoginActivity login = login(new Intent(), "zhangsan", "abc123");
		Intent next = startedWithin(8000);
		assertNotNull(next);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(login.isFinishing());
		// 1002 is the account id that StubServer returns for zhangsan.
		assertEquals(1002, app.userInfo.accountid);
		assertEquals(CheckOnlineService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
		SpUtils sp = SpUtils.getInstance(app);
		assertEquals("zhangsan", sp.get("username", ""));
		// The password is stored as the MD5 hash of the typed text, so the test compares the
		// stored value with the same hash.
		assertEquals(MD5Util.getMD5("abc123"), sp.get("password", ""));
		assertEquals("2212", sp.get("netschoolId", ""));
	}

	@Test
	public void wrongPasswordStaysWithTheServersMessage() {
		LoginActivity login = login(new Intent(), "zhangsan", "wrong");
		// Here null is the expected result: no activity may start within 4000 ms after a rejected
		// login.
		assertNull(startedWithin(4000));
		assertTrue(!login.isFinishing());
		assertNull(app.userInfo);
		// This toast uses a custom layout, so its text is read from the toast_text view. The
		// empty-field test instead uses getTextOfLatestToast.
		assertEquals("用户名或密码错误",
				((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString());
		// The password key still holds the default, which shows that a rejected login writes
		// nothing.
		assertEquals("", SpUtils.getInstance(app).get("password", ""));
	}

	@Test
	public void emptyFieldSendsNoRequest() {
		LoginActivity login = login(new Intent(), "zhangsan", "");
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		assertNull(startedWithin(3000));
		assertNull(AppContext.Cookie);
		assertTrue(!login.isFinishing());
	}

	@Test
	public void loginAskedByACoursePageReturnsToIt() {
		LoginActivity login = login(new Intent().putExtra("login_id", "login_id"), "zhangsan", "abc123");
		// The reply arrives asynchronously, so the test polls until the activity finishes rather
		// than checking at once.
		waitFor(login::isFinishing);
		assertTrue(login.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertEquals(1002, app.userInfo.accountid);
		// With login_id in the intent, a successful login hands back RESULT_OK and starts no other
		// activity.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void anotherAccountWhoseSchoolsHoldTheLastOneNotFirstEntersThatOne() {
		SpUtils sp = SpUtils.getInstance(app);
		// Preferences hold strings, so the account id and school id are put in as text.
		sp.put("accountid", "1003"); // another account used the app last, at school 2213, student's second
		sp.put("netschoolId", "2213");
		login(new Intent(), "student", "123456");
		Intent next = startedWithin(8000);
		assertNotNull(next);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// The saved school stays 2213 even though it is not the first school in student's list.
		assertEquals("2213", sp.get("netschoolId", ""));
		assertEquals("启航职业学校", sp.get("companyName", ""));

		// the same on the next start, where the splash signs the saved user in
		sp.put("accountid", "1003");
		Robolectric.buildActivity(SplashActivity.class).setup();
		next = startedWithin(12000);
		assertNotNull(next);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("2213", sp.get("netschoolId", ""));
		assertEquals("启航职业学校", sp.get("companyName", ""));
	}

	/**
	 * The intent is passed to buildActivity so its extras are present when onCreate runs. The
	 * method returns right after the click, without waiting for any reply.
	 */
	private LoginActivity login(Intent intent, String user, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		((EditText) login.findViewById(R.id.edt_username)).setText(user);
		((EditText) login.findViewById(R.id.edt_password)).setText(password);
		login.findViewById(R.id.btn_login).performClick();
		return login;
	}
}
