/*
 * Runs the app end to end under Robolectric with StubServer as backend: start resolves the
 * launcher activity and then opens, one after another, each activity the previous screen started,
 * at most twelve. Every screen is printed and saved as a PNG by show after settle has let
 * background requests finish, and typeLogin fills the first login form once when credentials are
 * given. show and typeLogin both read the view tree flattened by collect.
 */
package com.veldelin.simpleness.start;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app here as a user would, on Robolectric as its host and the replacement
 * server in stubs/server. It launches the manifest's launcher activity, follows every activity the
 * app starts, prints each screen's visible texts and saves a PNG of it under target/screens.
 * With -Duser=NAME -Dpassword=PWD it types them into the login screen and presses its button.
 * Run: mvn -q test -Dtest=AppStart -Duser=... -Dpassword=... (see README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	private final File screens = new File("target/screens");
	private int shot;

	@Test
	public void start() throws Exception {
		System.out.println("server: " + StubServer.start());
		screens.mkdirs();
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		Intent next = launcher;
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0);
		if (info != null) {
			next.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
		}
		String user = System.getProperty("user");
		String password = System.getProperty("password");
		boolean typed = false;
		// The cap of twelve stops an app that keeps starting activities from looping forever; a
		// null next intent ends the run earlier.
		for (int i = 0; next != null && i < 12; i++) {
			Activity activity = open(next);
			// The form is filled at most once, on the first screen that has one, and the longer
			// wait gives the sign-in request time to answer.
			if (!typed && user != null && password != null && typeLogin(activity, user, password)) {
				typed = true;
				settle(6000);
				show(activity, "after login");
			}
			next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
	}

	@SuppressWarnings("unchecked")
	private Activity open(Intent intent) throws Exception {
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		// setup takes the activity through create, start and resume so its views are laid out
		// before the screenshot.
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
		settle(4000);
		show(controller.get(), "opened");
		return controller.get();
	}

	/** Lets the app's background requests come back and the main looper run what they post, its clock going with the real one. */
	private void settle(long millis) throws InterruptedException {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			// Each round moves the main looper's clock 100 ms and then sleeps 100 ms, so delayed
			// posts fire at about real time while worker threads deliver their responses; the
			// final idle runs whatever they posted last.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(100);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private boolean typeLogin(Activity activity, String user, String password) {
		List<View> views = new ArrayList<View>();
		collect(activity.getWindow().getDecorView(), views);
		EditText name = null, pwd = null;
		Button button = null;
		for (View v : views) {
			if (v instanceof EditText) {
				// Any input type carrying the password variation bit marks the password field; the
				// first such field and the first other EditText are used.
				boolean secret = (((EditText) v).getInputType() & InputType.TYPE_TEXT_VARIATION_PASSWORD) != 0;
				if (secret && pwd == null) pwd = (EditText) v;
				else if (!secret && name == null) name = (EditText) v;
			} else if (v instanceof Button && button == null && pwd != null) {
				// Only a Button met after the password field in tree order is taken, so buttons
				// above the form are skipped.
				button = (Button) v;
			}
		}
		// Returns false when the screen lacks either field or the button, so the caller tries
		// again on the next screen.
		if (name == null || pwd == null || button == null) return false;
		name.setText(user);
		pwd.setText(password);
		System.out.println("typed user and password, pressing \"" + button.getText() + "\"");
		button.performClick();
		return true;
	}

	private void show(Activity activity, String when) throws Exception {
		View root = activity.getWindow().getDecorView();
		List<View> views = new ArrayList<View>();
		collect(root, views);
		System.out.println("== " + activity.getClass().getSimpleName() + " (" + when + ")");
		for (View v : views) {
			// Button and EditText are TextViews too, so their labels and typed text are printed as
			// well; hidden and empty ones are skipped.
			if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0) {
				System.out.println("   " + ((TextView) v).getText());
			}
		}
		// A root not yet laid out has zero size and gets no screenshot.
		if (root.getWidth() > 0 && root.getHeight() > 0) {
			Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(b));
			File png = new File(screens, String.format("%02d-%s.png", ++shot, activity.getClass().getSimpleName()));
			FileOutputStream out = new FileOutputStream(png);
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			System.out.println("   screen: " + png.getPath());
		}
	}

	/**
	 * Adds views depth first, each parent before its children, which is the order typeLogin relies
	 * on.
	 */
	private static void collect(View v, List<View> out) {
		out.add(v);
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}
}
