/*
 * Opens MainActivity on a student session that Wait.signInAsStudent sets up after each StubServer
 * reset, and follows how the screen fills in from server replies. Those replies arrive off the
 * test thread, so each check on server-built views first waits with Wait.waitFor. It waits in turn
 * for the home layout to get children, for the search pager to get an adapter and a first page
 * view, and for that page's title text. The second test clears the user before building the
 * activity. It then checks that the activity sends the user to login, finishes, and never wires
 * the home tab's click listener.
 */
package com.veldelin.simpleness.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huishijiaoyu.R;
import com.veldelin.simpleness.adapter.SearchPagerAdapter;
import com.veldelin.simpleness.app.AppContext;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import stubserver.StubServer;

import static com.veldelin.simpleness.Wait.signInAsStudent;
import static com.veldelin.simpleness.Wait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen with its tabs: home built from the server's modules, the search tab, and sign-in required. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@BeforeClass
	public static void startServer() {
		StubServer.start();
	}

	@Before
	public void signIn() throws Exception {
		StubServer.reset();
		// Every test starts signed in; withoutSignInMainSendsToLogin clears the user itself
		// afterwards.
		signInAsStudent(context);
	}

	@Test
	public void homeShowsTheServersModulesAndTheTabsSwitch() throws Exception {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final LinearLayout root = (LinearLayout) main.findViewById(R.id.root_layout);
		// The home layout stays empty until the module reply arrives, so a child count above zero
		// marks that the reply is in.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return root.getChildCount() > 0;
			}
		});
		// StubServer's data after a reset yields eight child views in the home layout.
		assertEquals(8, root.getChildCount());
		assertEquals("推荐课程", ((TextView) root.findViewById(R.id.title_recommand)).getText().toString());
		assertTrue(((TextView) root.findViewById(R.id.title1)).getText().length() > 0);

		root.findViewById(R.id.saoyisao).performClick();
		// getNextStartedActivity only reads the queued intent; the scanner activity itself is
		// never run.
		Intent scan = shadowOf(main).getNextStartedActivity();
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());

		main.findViewById(R.id.lne_tab_search).performClick();
		ViewPager pager = (ViewPager) main.findViewById(R.id.viewpager);
		// The home tab is page 0, so a current item of 1 means the search tab's click moved the
		// pager.
		assertEquals(1, pager.getCurrentItem());
		// The selected tab shows the theme colour and the unselected tab shows the tab bar colour.
		assertEquals(main.getResources().getColor(R.color.theme_color),
				((TextView) main.findViewById(R.id.txt_tab_search)).getCurrentTextColor());
		assertEquals(main.getResources().getColor(R.color.tab_bar_color),
				((TextView) main.findViewById(R.id.txt_tab_home)).getCurrentTextColor());

		// the search tab asks the server which tabs to show (course and class) and fills the course page
		final ViewPager search = (ViewPager) main.findViewById(R.id.search_viewpager);
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Both checks are needed: the adapter is set only after the tab reply, and the
				// first item's view stays null until that page has built its views.
				return search.getAdapter() != null && ((SearchPagerAdapter) search.getAdapter()).getItem(0).getView() != null;
			}
		});
		// Two pages, together with a visible tab strip, mean the server asked for both the course
		// tab and the class tab.
		assertEquals(2, search.getAdapter().getCount());
		assertEquals(View.VISIBLE, main.findViewById(R.id.layout_tab).getVisibility());
		final View coursePage = ((SearchPagerAdapter) search.getAdapter()).getItem(0).getView();
		// The course page fills its title after a reply of its own, so the test waits for that
		// text as well.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) coursePage.findViewById(R.id.title1)).getText().length() > 0;
			}
		});
	}

	@Test
	public void withoutSignInMainSendsToLogin() {
		((AppContext) context).userInfo = null;
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(main.isFinishing());
		// With no click listener on the home tab, setup evidently stopped after the redirect to
		// login.
		assertFalse(main.findViewById(R.id.lne_tab_home).hasOnClickListeners());
	}
}
