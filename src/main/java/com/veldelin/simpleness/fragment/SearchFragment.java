/*
 * Shows a search screen with a ViewPager of course and class search pages, whose set of tabs
 * depends on a setting fetched from the server. onCreate registers a receiver for two broadcast
 * actions, and onCreateView inflates the layout, binds the views in initView and then calls
 * initData. initData skips guests and logged-out users; otherwise it fetches the tab setting on a
 * background task, and ParseData hands the first entry's showCourseGrade to initTab, which builds
 * the page list and the adapter. The tab label colours, the cursor animation and the page listener
 * share currIndex and pageOffset to keep the highlighted tab and the cursor in step with the page.
 */
package com.veldelin.simpleness.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldelin.simpleness.activity.SearchHistoryActivity;
import com.veldelin.simpleness.adapter.SearchPagerAdapter;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.entity.SearchTab;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.SpUtils;
import com.google.gson.Gson;
import com.huishijiaoyu.R;

import java.util.ArrayList;

/**
 * 搜索fragment
 * 
 */
public class SearchFragment extends Fragment implements View.OnClickListener {
	private View mSearchView;
	private TextView search_key;
	private TextView tv_course;
	private TextView tv_class;
	private ImageView cursor;// 动画图片
	private int bmpW;// 动画图片宽度
	/**
	 * Pixels the cursor moves per page, set by initCursorPosition; it is 0 until that runs.
	 */
	private int pageOffset;// 移动的偏移量
	private int pointerOffset;// 初始的偏移量
	/**
	 * Page the cursor was last animated to; resetCursorPosition uses it as the animation start and
	 * skips when the target page equals it.
	 */
	private int currIndex = 0;// 书签当前位置

	private ViewPager search_viewpager;
	/**
	 * Pages handed to the adapter; the same list is cleared and refilled on each initTab call.
	 */
	private ArrayList<Fragment> fragments;
	private SearchPagerAdapter searchPagerAdapter;
	/**
	 * Created once and reused if initTab runs again.
	 */
	private SearchCourseFragment searchCourseFragment;
	private SearchClassesFragment searchClassesFragment;
	private Context mContext;
	private LinearLayout layout_tab;

	private AppContext appContext;// 全局Context
	private String netschoolId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.veldelin.netSchool.move");
		filter.addAction("com.veldelin.netSchool.moveToCourse");
		mContext = getActivity();
		// Registered on the activity context here and unregistered in onDestroy, so the two calls
		// must stay paired.
		mContext.registerReceiver(receiver, filter);
	}

	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		mSearchView = inflater.inflate(R.layout.search_fragment,
				container, false);
		// Must be set before initData, which reads the login state from it.
		appContext = (AppContext) getActivity().getApplication();
		initView();

		initData();
		return mSearchView;
	}

	private void initData() {
		// Guests and logged-out users send no request, so no adapter is ever set and the pager
		// shows no pages.
		if (!appContext.isLogin() || "guest".equalsIgnoreCase(appContext.userInfo.username)) {
			return;
		}
		netschoolId = SpUtils.getInstance(mContext).get("netschoolId", "");

		new AsyncTask<Void, Void, String>() {

			@Override
			protected String doInBackground(Void... params) {
				// Runs off the main thread; on a timeout or I/O failure the result is null and
				// ParseData receives null.
				return HttpHelper.doCookieGet(
						mContext, UrlHelper.getSearchTabUrl(netschoolId));
			}

			@Override
			protected void onPostExecute(String result) {
				// A page left before the answer came is no longer attached, and the answer is dropped.
				if (!isAdded()) {
					return;
				}
				ParseData(result);
				super.onPostExecute(result);
			}
		}.execute();
	}

	protected void ParseData(String result) {
		SearchTab searchTab = null;
		try {
			// Gson returns null for a null input, which the check below turns into doing nothing;
			// malformed JSON throws and also leaves the tabs unchanged.
			searchTab = new Gson().fromJson(result, SearchTab.class);
		} catch (Exception e) {
			return;
		}
		if(searchTab != null && searchTab.result != null && searchTab.result.list != null
				&& !searchTab.result.list.isEmpty()) {
			// Only the first list entry decides the tab layout.
			SearchTab.Result.TabDetail tabDetail = searchTab.result.list.get(0);
			if(tabDetail != null) {
				String showCourseGrade = tabDetail.showCourseGrade;
				initTab(showCourseGrade);
			}
		}
	}

	private void initTab(String showCourseGrade) {
		if (searchPagerAdapter != null) {
			searchPagerAdapter = null;
		}

		if (fragments == null) {
			fragments = new ArrayList<Fragment>();
		}

		// Clearing keeps a second call from adding the same fragments twice.
		fragments.clear();
		if (searchCourseFragment == null) {
			searchCourseFragment = new SearchCourseFragment();
		}

		if (searchClassesFragment == null) {
			searchClassesFragment = new SearchClassesFragment();
		}
		// showCourseGrade must be a decimal string; null or non-numeric text leaves the tabs as they
		// are. 0 shows both tabs, 1 only courses, 2 only classes; any other value leaves the
		// fragment list empty.
		int tabShowCourseGrade;
		try {
			tabShowCourseGrade = Integer.parseInt(showCourseGrade);
		} catch (NumberFormatException e) {
			return;
		}
		// Saved before the value is checked, so an unknown value such as 5 is still stored.
		SpUtils.getInstance(mContext).put("showCourseGrade", tabShowCourseGrade);
		if (tabShowCourseGrade == 0) {
			layout_tab.setVisibility(View.VISIBLE);
			cursor.setVisibility(View.VISIBLE);
			search_viewpager.setCurrentItem(0);
			changeIcon(0);
			// The cursor geometry must be computed before it is moved, because resetCursorPosition
			// uses pageOffset.
			initCursorPosition();
			// On the first run currIndex is already 0, so this call returns at once; it animates
			// only when an earlier run left the cursor on page 1.
			resetCursorPosition(0, pageOffset);

			fragments.add(searchCourseFragment);
			fragments.add(searchClassesFragment);
		} else if (tabShowCourseGrade == 1) {
			layout_tab.setVisibility(View.GONE);
			cursor.setVisibility(View.GONE);
			fragments.add(searchCourseFragment);
		} else if (tabShowCourseGrade == 2) {
			layout_tab.setVisibility(View.GONE);
			cursor.setVisibility(View.GONE);
			fragments.add(searchClassesFragment);
		}

		// A new adapter is built on every call, using the child fragment manager because the pages
		// are nested inside this fragment.
		searchPagerAdapter = new SearchPagerAdapter(
				getChildFragmentManager(), fragments);
		search_viewpager.setAdapter(searchPagerAdapter);

		search_viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				changeIcon(position);
				// With a single page in modes 1 and 2 the cursor is hidden and only page 0 can be
				// selected.
				resetCursorPosition(position, pageOffset);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});

	}

	/**
	 * 创建一个广播，发送广播展开
	 */
	private void sendExpandBroadcast() {
		Intent intent = new Intent();
		intent.setAction("com.veldelin.netSchool.expand");
		// Called only from the receiver, after a move action has switched to the first page.
		getActivity().sendBroadcast(intent);
	}

	private void initView() {

		search_key = (TextView) mSearchView.findViewById(R.id.search_key);
		tv_course = (TextView) mSearchView.findViewById(R.id.tv_course);
		tv_class = (TextView) mSearchView.findViewById(R.id.tv_class);
		search_viewpager = (ViewPager) mSearchView
				.findViewById(R.id.search_viewpager);
		search_key.setOnClickListener(this);
		tv_course.setOnClickListener(this);
		tv_class.setOnClickListener(this);

		cursor = (ImageView) mSearchView.findViewById(R.id.cursor);
		cursor.setOnClickListener(this);
		layout_tab = (LinearLayout) mSearchView
				.findViewById(R.id.layout_tab);

	}

	/**
	 * 重置位置
	 */
	private void resetCursorPosition(int page, int pageOffset) {
		// Indexes outside 0 to 2 are ignored.
		if (page < 0 || page > 2) {
			return;
		}
		if (currIndex == page) {
			return;
		}

		// Start and end x are page index times pageOffset, so moving from page 1 to page 0 runs
		// from pageOffset back to 0.
		Animation animation = new TranslateAnimation(currIndex * pageOffset,
				page * pageOffset, 0, 0);// 平移动画
		// Updated before the animation starts so the next call begins from this page.
		currIndex = page;
		// setFillAfter keeps the cursor at the end position once the 200 ms animation finishes.
		animation.setFillAfter(true);
		animation.setDuration(200);
		cursor.startAnimation(animation);// 开始动画

	}

	/**
	 * 初始化cursor
	 */
	private void initCursorPosition() {
		bmpW = BitmapFactory.decodeResource(getResources(),
				R.drawable.tiao).getWidth();// 获取图片宽度
		DisplayMetrics dm = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		// Centres the bitmap in half the screen width, the width of one of the two tabs.
		pointerOffset = ((screenW / 2) - bmpW) / 2;// 计算偏移量

		Matrix matrix = new Matrix();
		matrix.postTranslate(pointerOffset, 0);// 将图片移动到初始位置
		cursor.setImageMatrix(matrix);
		// Example: on a 1080-pixel screen with a 100-pixel bitmap, pointerOffset is (540 - 100) /
		// 2 = 220 and pageOffset is 220 * 2 + 100 = 540, so page 1 sits one half screen to the
		// right.
		pageOffset = pointerOffset * 2 + bmpW;

	}

	private void changeIcon(int i) {
		// Case 0 highlights the course label and case 1 the class label; any other index changes
		// nothing.
		switch (i) {
		case 0:
			tv_course.setTextColor(getResources().getColor(
					R.color.theme_color));
			tv_class.setBackgroundColor(Color.TRANSPARENT);
			tv_class.setTextColor(getResources().getColor(
					R.color.font_other_color));
			break;
		case 1:
			tv_course.setBackgroundColor(Color.TRANSPARENT);
			tv_course
					.setTextColor(getResources().getColor(
							R.color.font_other_color));
			tv_class.setTextColor(getResources().getColor(
					R.color.theme_color));

			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.search_key:
			intent = new Intent(getActivity(), SearchHistoryActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_course:
			// Tapping a label only moves the pager; the page listener then updates the colours and
			// the cursor.
			search_viewpager.setCurrentItem(0);

			break;
		case R.id.tv_class:
			search_viewpager.setCurrentItem(1);

			break;
		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		// Balances the registration in onCreate.
		getActivity().unregisterReceiver(receiver);
		super.onDestroy();
	}

	/**
	 * 广播接收者
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The move action also sends the expand broadcast after switching to the first page;
			// moveToCourse only switches.
			if ("com.veldelin.netSchool.move".equals(action)) {
				search_viewpager.setCurrentItem(0);
				sendExpandBroadcast();
			} else if ("com.veldelin.netSchool.moveToCourse".equals(action)) {
				search_viewpager.setCurrentItem(0);
			}
		}
	};
}
