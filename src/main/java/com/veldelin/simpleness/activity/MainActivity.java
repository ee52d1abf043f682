/*
 * Runs the main screen for a signed-in, non-guest user: a four-page pager of home, search,
 * download and profile fragments, with a bottom tab bar whose icons and text follow the selected
 * page. onCreate either sends other users to the login screen and finishes, or builds the views,
 * stores a default download location once, and starts the update and notification services. Tab
 * taps and moveFragment switch pages without animation. The adapter's page listener pauses and
 * resumes fragments, updates the static currentPageIndex and restyles the tabs. A second back
 * press within two seconds stops two services and ends the process.
 */
package com.veldelin.simpleness.activity;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.entity.SDPath;
import com.veldelin.simpleness.fragment.DownloadFragment;
import com.veldelin.simpleness.fragment.HomeFragment;
import com.veldelin.simpleness.fragment.MyselfFragment;
import com.veldelin.simpleness.fragment.SearchFragment;
import com.veldelin.simpleness.service.CheckOnlineService;
import com.veldelin.simpleness.service.NotificationService;
import com.veldelin.simpleness.service.UpdateService;
import com.veldelin.simpleness.utils.SDPathUtil;
import com.veldelin.simpleness.utils.SpUtils;
import com.veldelin.simpleness.utils.StringUtils;
import com.veldelin.simpleness.view.ControlScrollViewPager;
import com.huishijiaoyu.R;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

@SuppressLint("NewApi") public class MainActivity extends BaseActivityNotSwipe implements View.OnClickListener {
	private ControlScrollViewPager viewPager;
	private View dark_bg;
	private LinearLayout lne_tab_home; // 主页Tab
	private LinearLayout lne_tab_search; // 搜索Tab
	private LinearLayout lne_tab_download; // 我的下载Tab
	private LinearLayout lne_tab_myself; // 我的Tab
	private LinkedList<ImageView> img_tab; // 底部tab图标
	private LinkedList<TextView> txt_tab; // 底部tab文字
	private AppContext appContext;
	/**
	 * Both icon arrays are indexed by page position 0 to 3 in the same order as img_tab, txt_tab
	 * and fragments, so reordering one means reordering all of them.
	 */
	private int[] img_tab_checked = { R.drawable.tab_home_checked, R.drawable.tab_search_checked, R.drawable.tab_download_checked,
			R.drawable.tab_myself_checked };
	private int[] img_tab_uncheck = { R.drawable.tab_home, R.drawable.tab_search, R.drawable.tab_downlaod, R.drawable.tab_myself };
	/**
	 * Static, so it is shared by every instance and outlives this activity within the process;
	 * onPageSelected reads it to find the outgoing fragment.
	 */
	public static int currentPageIndex = 0; // viewpager当前Fragment
	private List<Fragment> fragments = new LinkedList<Fragment>();
	/**
	 * Both positions start at 0; onPageSelected shifts current into change before storing the new
	 * page, so going from page 0 to page 2 gives change=0 and current=2.
	 */
	private int position_change; // 变换前的Fragment-position
	private int position_current; // 变换后的Fragment-position
	/** 上次按返回键的时间 */
	private long exitTime = 0;
	private NotificationManager updateNotificationManager;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.activity_main);

		appContext = (AppContext) getApplication();
		// The short-circuit means userInfo is read only when logged in; the guest check ignores
		// case, so "Guest" also goes to login.
		if (appContext.isLogin() && !"guest".equalsIgnoreCase(appContext.userInfo.username)) {
			// Kept so the double-back exit can cancel notification 0.
			updateNotificationManager = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);
			initView();
			initDownload();
			Intent updateIntent = new Intent(MainActivity.this, UpdateService.class);
			updateIntent.putExtra("serviceType", "check_update");
			startService(updateIntent);
			Intent notifyIntent = new Intent(this, NotificationService.class);
			startService(notifyIntent);
		} else {
			if (savedInstanceState != null) {
				// Clears the bundle key under which the support library stores fragment state
				// before leaving for login.
				String FRAGMENTS_TAG = "android:support:fragments";
				savedInstanceState.remove(FRAGMENTS_TAG);
			}
			Intent intent = new Intent(MainActivity.this, LoginActivity.class);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * Does not call super, so no view or fragment state is written to outState and a recreated
	 * activity builds its pager from scratch.
	 */
	@Override protected void onSaveInstanceState(Bundle outState) {
	}

	/** 初始化组件 */
	private void initView() {
		viewPager = (ControlScrollViewPager) findViewById(R.id.viewpager);
		dark_bg = findViewById(R.id.dark_bg);
		lne_tab_home = (LinearLayout) findViewById(R.id.lne_tab_home);
		lne_tab_home.setOnClickListener(this);
		lne_tab_search = (LinearLayout) findViewById(R.id.lne_tab_search);
		lne_tab_search.setOnClickListener(this);
		lne_tab_download = (LinearLayout) findViewById(R.id.lne_tab_download);
		lne_tab_download.setOnClickListener(this);
		lne_tab_myself = (LinearLayout) findViewById(R.id.lne_tab_myself);
		lne_tab_myself.setOnClickListener(this);
		img_tab = new LinkedList<ImageView>();
		img_tab.add((ImageView) findViewById(R.id.img_tab_home));
		ImageView img_tab_home = (ImageView) findViewById(R.id.img_tab_home);
		// Page 0 is shown first and onPageSelected does not fire for it, so the home icon is
		// tinted by hand here.
		img_tab_home.setColorFilter(getResources().getColor(R.color.theme_color));
		img_tab.add((ImageView) findViewById(R.id.img_tab_search));
		img_tab.add((ImageView) findViewById(R.id.img_tab_download));
		img_tab.add((ImageView) findViewById(R.id.img_tab_myself));
		txt_tab = new LinkedList<TextView>();
		txt_tab.add((TextView) findViewById(R.id.txt_tab_home));
		txt_tab.add((TextView) findViewById(R.id.txt_tab_search));
		txt_tab.add((TextView) findViewById(R.id.txt_tab_download));
		txt_tab.add((TextView) findViewById(R.id.txt_tab_myself));

		fragments.add(new HomeFragment());
		fragments.add(new SearchFragment());
		fragments.add(new DownloadFragment());
		fragments.add(new MyselfFragment());
		// The adapter is not stored in a field; its constructor attaches it to the pager, which
		// holds the reference.
		new ViewPagerAdapter(getSupportFragmentManager(), fragments, viewPager);
	}

	// viewpager内容适配器
	private class ViewPagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {
		private ControlScrollViewPager viewPager;
		private List<Fragment> fragments = new LinkedList<Fragment>();

		public ViewPagerAdapter(FragmentManager fragmentManager, List<Fragment> fragments, ControlScrollViewPager viewPager) {
			super(fragmentManager);
			this.fragments = fragments;
			this.viewPager = viewPager;
			// With four pages a limit of 4 (3 would suffice) keeps every fragment alive, so
			// switching tabs never destroys a page.
			this.viewPager.setOffscreenPageLimit(4); // 点击某一个菜单时，注意item跟当前item相隔多远。
			this.viewPager.setAdapter(this);
			this.viewPager.setOnPageChangeListener(this);
		}

		@Override public Fragment getItem(int position) {
			return this.fragments.get(position);
		}

		@Override public int getCount() {
			return fragments.size();
		}

		@Override public void onPageScrollStateChanged(int state) {
		}

		@Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		/**
		 * onPause and onResume are called directly as show and hide hooks; onResume is skipped for
		 * a fragment not yet attached to the activity.
		 */
		@Override public void onPageSelected(int position) {
			fragments.get(currentPageIndex).onPause(); // 调用切换前Fragment的onPause()
			if (fragments.get(position).isAdded()) {
				fragments.get(position).onResume(); // 调用切换后Fragment的onResume()
			}
			currentPageIndex = position;
			position_change = position_current;
			position_current = position;
			changeTabView(position_change, position_current);
		}

	}

	@Override public void onClick(View view) {
		switch (view.getId()) {
		case R.id.lne_tab_home: // 首页
			// With smoothScroll false the switch is instant; tapping the tab of the page already
			// shown does not fire onPageSelected.
			viewPager.setCurrentItem(0, false);
			break;
		case R.id.lne_tab_search: // 搜索
			viewPager.setCurrentItem(1, false);
			// The broadcast is sent on every search-tab tap, even when search is already showing.
			sendMoveToCourseBroadcast();
			break;
		case R.id.lne_tab_download: // 下载
			viewPager.setCurrentItem(2, false);
			break;
		case R.id.lne_tab_myself: // 个人
			viewPager.setCurrentItem(3, false);
			break;
		default:
			break;
		}
	}

	/** 发送切换到课程页面的广播 */
	private void sendMoveToCourseBroadcast() {
		Intent intent = new Intent();
		// An implicit broadcast with a custom action, delivered to any receiver registered for it.
		intent.setAction("com.veldelin.netSchool.moveToCourse");
		this.sendBroadcast(intent);
	}

	/** 点击返回两次退出程序.<第一次提醒,第二次退出> */
	@Override public boolean dispatchKeyEvent(KeyEvent event) {
		// Only ACTION_DOWN counts, so one press is handled once; returning true keeps back from
		// reaching super, so the activity never finishes the usual way.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			// exitTime starts at 0, so the first press always shows the toast. With the first
			// press at t, a second at t+1500 exits, while one at t+2500 shows the toast again and
			// resets exitTime.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(MainActivity.this, "再按一次返回键退出程序", Toast.LENGTH_LONG).show();
				exitTime = System.currentTimeMillis();
			} else {
				stopService(new Intent(this, CheckOnlineService.class));
				stopService(new Intent(this, UpdateService.class));
				if (updateNotificationManager != null) {
					updateNotificationManager.cancel(0);
				}
				System.gc();
				// Ends the whole process right away, with no further lifecycle callbacks.
				System.exit(0);
			}
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	/** Tab点击切换事件 */
	private void changeTabView(int position_change, int position_current) {
		// 还原
		img_tab.get(position_change).setImageResource(img_tab_uncheck[position_change]);
		// The old tab is restored before the new one is styled, so if both positions are equal the
		// selected look wins.
		txt_tab.get(position_change).setTextColor(getResources().getColor(R.color.tab_bar_color));
		img_tab.get(position_change).setColorFilter(null);
		// 被选中
		img_tab.get(position_current).setImageResource(img_tab_checked[position_current]);
		img_tab.get(position_current).setColorFilter(getResources().getColor(R.color.theme_color));
		txt_tab.get(position_current).setTextColor(getResources().getColor(R.color.theme_color));
	}

	public View getDarkView() {
		// Null when onCreate took the login branch, because initView never ran.
		return dark_bg;
	}

	// activity切换到某一个Fragment（由Fragment调用）
	public void moveFragment(int id) {
		// id is a page index; ViewPager clamps values outside 0 to 3 to the nearest page.
		viewPager.setCurrentItem(id, false);
	}

	/** 初始化可下载路径 */
	private void initDownload() {
		String pathName = SpUtils.getInstance(this).get("downloadPathName", "");
		// Runs only while no download location name is stored, so a saved choice is never
		// overwritten.
		if (StringUtils.isEmpty(pathName)) {
			try {
				LinkedList<SDPath> sdList = SDPathUtil.getInstance(this).getSDPaths();
				// On API 19 and above, files[0] is the primary app-specific external directory and
				// is null when that storage is unavailable; the name always comes from the first
				// SD entry.
				if (Build.VERSION.SDK_INT >= 19) {
					File[] files = getExternalFilesDirs(null);
					if (files[0] != null) {
						SpUtils.getInstance(this).put("downloadPathName", sdList.get(0).getPathType());
						SpUtils.getInstance(this).put("downloadPath", files[0].getPath());
					} else {
						SpUtils.getInstance(this).put("downloadPathName", sdList.get(0).getPathType());
						SpUtils.getInstance(this).put("downloadPath", sdList.get(0).getPath());
					}
				} else {
					SpUtils.getInstance(this).put("downloadPathName", sdList.get(0).getPathType());
					SpUtils.getInstance(this).put("downloadPath", sdList.get(0).getPath());
				}
			} catch (Exception e) {
				e.printStackTrace();
				// An empty SD list makes get(0) throw, which lands here along with any other
				// failure and stores fixed defaults.
				SpUtils.getInstance(this).put("downloadPathName", "默认存储空间");
				SpUtils.getInstance(this).put("downloadPath", "/mnt/sdcard");
			}
		}
	}

}
