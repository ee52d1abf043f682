/*
 * Shows the user's purchased courses in three swipeable tabs (all, completed, uncompleted), each a
 * list that loads 12 items per page. On start the "all" tab is requested; the handler's reply for
 * each tab fires the request for the next tab, so the first load runs as a chain all → completed →
 * uncompleted, and the last step hides the cover view and the loading dialog. Requests run on a
 * pool thread and only talk back through mHandler message codes. Selecting a page updates
 * `choosed`, the tab colours and the sliding cursor, and `choosed` decides which list may load
 * more.
 */
package com.veldelin.simpleness.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.simpleness.adapter.PurchaseCourseAdapter;
import com.veldelin.simpleness.entity.Myclass;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.JsonParse;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.SpUtils;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.veldelin.simpleness.view.SingleLayoutListView;
import com.huishijiaoyu.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseCourseActivity extends BaseActivity implements View.OnClickListener {

	private ImageView cursor, img_back;
	private ViewPager viewpager;
	private TextView title, course_all, course_finished, course_not_finished;
	/**
	 * Tab index the cursor currently sits on; resetCursorPosition animates from this slot to the
	 * new one and then stores the new index.
	 */
	private int currIndex;
	private LinkedList<TextView> txt_tab;// 选项名称

	private int pageOffset;// 页卡滚动一次像素的偏移量
	private int bmpW;// 图片宽度
	/**
	 * position_change holds the previously selected tab and position_current the new one;
	 * pointerOffset is the left margin that centres the cursor image inside one third of the
	 * screen.
	 */
	private int position_change, position_current, pointerOffset;

	private View view_bg, all_layout, finished_layout, unfinish_layout;
	private RelativeLayout all_no_data, finish_no_data, unfinish_no_data;

	private SingleLayoutListView allList, finishList, unfinishedList;

	/**
	 * Page size sent to the server; the load-more listeners advance by a literal 12 and
	 * requestData compares against 12, so all three must stay equal.
	 */
	private int limit = 12;
	/**
	 * Per-tab start offsets, each advanced by 12 just before its tab's load-more request.
	 */
	private int startall = 0;
	private int startfinish = 0;
	private int startunfinished = 0;

	public static int currentPageIndex = 0;

	/**
	 * Stays 0 during the initial chained load and becomes 1 on any load-more; an empty reply then
	 * posts 100 ("no more data") instead of the tab's own code.
	 */
	private int flag = 0;

	private List<Myclass> allListData = new ArrayList<Myclass>();
	private List<Myclass> finishListData = new ArrayList<Myclass>();
	private List<Myclass> unfinishedListData = new ArrayList<Myclass>();

	private PurchaseCourseAdapter allListAdapter, finishListAdapter, unfinishedListAdapter;
	private List<View> viewList = new ArrayList<View>();
	/**
	 * Selected page index (0 to 2), written by onPageSelected; it gates load-more and picks which
	 * list case 100 completes.
	 */
	private int choosed = 0;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.activit_purchase_course);
		initView();
		initListener();
		initData();
	}

	private void initView() {
		title = (TextView) findViewById(R.id.txt_title);
		title.setText("已购课程");
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setVisibility(View.VISIBLE);
		img_back.setOnClickListener(this);
		view_bg = findViewById(R.id.view_bg);
		// All three pages inflate the same layout, so the same ids are looked up under three
		// different roots.
		all_layout = getLayoutInflater().inflate(R.layout.list_customized_course, null);
		finished_layout = getLayoutInflater().inflate(R.layout.list_customized_course, null);
		unfinish_layout = getLayoutInflater().inflate(R.layout.list_customized_course, null);
		all_no_data = (RelativeLayout) all_layout.findViewById(R.id.rel_no_data);
		finish_no_data = (RelativeLayout) finished_layout.findViewById(R.id.rel_no_data);
		unfinish_no_data = (RelativeLayout) unfinish_layout.findViewById(R.id.rel_no_data);
		allList = (SingleLayoutListView) all_layout.findViewById(R.id.custom_course_class_list);
		finishList = (SingleLayoutListView) finished_layout.findViewById(R.id.custom_course_class_list);
		unfinishedList = (SingleLayoutListView) unfinish_layout.findViewById(R.id.custom_course_class_list);
		course_all = (TextView) findViewById(R.id.course_all);
		course_all.setOnClickListener(this);
		course_finished = (TextView) findViewById(R.id.course_finished);
		course_finished.setOnClickListener(this);
		course_not_finished = (TextView) findViewById(R.id.course_not_finished);
		course_not_finished.setOnClickListener(this);
		txt_tab = new LinkedList<TextView>();
		txt_tab.add(course_all);
		txt_tab.add(course_finished);
		txt_tab.add(course_not_finished);
		viewpager = (ViewPager) findViewById(R.id.viewpager);
		viewList.add(all_layout);
		viewList.add(finished_layout);
		viewList.add(unfinish_layout);
		allList.setAutoLoadMore(true);
		finishList.setAutoLoadMore(true);
		unfinishedList.setAutoLoadMore(true);
		// The constructor registers itself as the pager's adapter and page listener, so the
		// instance needs no field.
		new ViewPagerAdapter(viewList, viewpager);// 设置适配
		viewpager.setCurrentItem(0);
		cursor = (ImageView) findViewById(R.id.cursor);
		initCursorPosition();
	}

	/**
	 * 初始化指针位置
	 */
	private void initCursorPosition() {
		// The cursor width is taken from the decoded drawable rather than from the ImageView.
		bmpW = BitmapFactory.decodeResource(getResources(), R.drawable.tiao).getWidth();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		// Example: a 1080 px screen and a 120 px image give (360 - 120) / 2 = 120, and pageOffset
		// becomes 120 * 2 + 120 = 360, exactly one tab's width.
		pointerOffset = (screenW / 3 - bmpW) / 2;
		Matrix matrix = new Matrix();
		matrix.postTranslate(pointerOffset, 0);
		cursor.setImageMatrix(matrix);// 设置指针初始偏移
		pageOffset = pointerOffset * 2 + bmpW;
	}

	/**
	 * Only the "all" data is cleared here; the other two lists are cleared by the handler just
	 * before their own requests.
	 */
	private void initData() {
		allListData.clear();
		// With no network nothing is requested and no loading dialog is shown, so all three tabs
		// stay empty.
		if (!UIUtils.isNetworkAvailable()) {
			ToastUtils.makeText(PurchaseCourseActivity.this, "网络异常", 0);
		} else {
			DialogUtils.loading(this, "正在加载");
			// Type 1 with handler code 1 starts the chain; the empty isCompleted value selects all
			// courses.
			requestData(startall, limit, 1, 1, "");
		}
	}

	private void initListener() {
		allList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(PurchaseCourseActivity.this, CourseDetailActivity_New.class);
				// List positions run one ahead of the data, so row position 1 maps to element 0.
				intent.putExtra("course_id", allListData.get(position - 1).courseId + "");
				intent.putExtra("snapshot_id", allListData.get(position - 1).courseSnapshotInfoId + "");
				startActivity(intent);
			}
		});
		finishList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(PurchaseCourseActivity.this, CourseDetailActivity_New.class);
				intent.putExtra("course_id", finishListData.get(position - 1).courseId + "");
				intent.putExtra("snapshot_id", finishListData.get(position - 1).courseSnapshotInfoId + "");
				startActivity(intent);
			}
		});
		unfinishedList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(PurchaseCourseActivity.this, CourseDetailActivity_New.class);
				intent.putExtra("course_id", unfinishedListData.get(position - 1).courseId + "");
				intent.putExtra("snapshot_id", unfinishedListData.get(position - 1).courseSnapshotInfoId + "");
				startActivity(intent);
			}
		});
		// 上拉加载
		allList.setOnLoadListener(new SingleLayoutListView.OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				flag = 1;
				// The offset advances only when this list's tab is the selected page; otherwise -1
				// is posted, which shows the network error toast.
				if (UIUtils.isNetworkAvailable() && choosed == 0) {
					startall = startall + 12;
					// Code 22 appends without starting other requests; type 1 makes a short reply
					// post 18 to stop further auto-loading.
					requestData(startall, limit, 1, 22, "");
				} else {
					Message msg = new Message();
					msg.what = -1;
					mHandler.sendMessage(msg);
				}
			}
		});
		// 上拉加载
		finishList.setOnLoadListener(new SingleLayoutListView.OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				flag = 1;
				if (UIUtils.isNetworkAvailable() && choosed == 1) {
					startfinish = startfinish + 12;
					requestData(startfinish, limit, 2, 23, "completed");
				} else {
					Message msg = new Message();
					msg.what = -1;
					mHandler.sendMessage(msg);
				}
			}
		});
		// 上拉加载
		unfinishedList.setOnLoadListener(new SingleLayoutListView.OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				flag = 1;
				if (UIUtils.isNetworkAvailable() && choosed == 2) {
					startunfinished = startunfinished + 12;
					requestData(startunfinished, limit, 3, 24, "unCompleted");
				} else {
					Message msg = new Message();
					msg.what = -1;
					mHandler.sendMessage(msg);
				}

			}
		});

	}

	/**
	 * Created on the activity's thread, so every case runs there and may touch views. Codes: 1/2/3
	 * are the initial chained loads, 22/23/24 load-more appends, 18/19/20 turn off auto-load for a
	 * tab, 100 ends a load with no data, -1 reports no network.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case -1:
				ToastUtils.makeText(PurchaseCourseActivity.this, "网络连接异常，请检查网络", 1);
				break;
			case 100:
				// The "no more data" toast appears only after a load-more; during the initial
				// load, 100 just closes the dialog and the chain stops there.
				if (flag != 0) {
					Toast.makeText(PurchaseCourseActivity.this, "没有更多的数据可加载", Toast.LENGTH_SHORT).show();
				}
				if (choosed == 0) {
					allList.onLoadMoreComplete();
				}
				if (choosed == 1) {
					finishList.onLoadMoreComplete();
				}
				if (choosed == 2) {
					unfinishedList.onLoadMoreComplete();
				}
				DialogUtils.dismissLoading();
				break;
			case 1:
				// msg.obj is null when requestData got an empty or failed reply, which shows the
				// no-data view.
				List<Myclass> temp = (List<Myclass>) msg.obj;
				if (temp != null && temp.size() > 0) {
					allListData.addAll(temp);
					allList.setVisibility(View.VISIBLE);
					all_no_data.setVisibility(View.GONE);
				} else {
					all_no_data.setVisibility(View.VISIBLE);
					allList.setVisibility(View.GONE);
				}
				// The first reply creates the adapter over the shared list; later replies only
				// notify it, because it holds the same list object.
				if (allListAdapter != null) {
					allListAdapter.notifyDataSetChanged();
					allList.onLoadMoreComplete();
				} else {
					allListAdapter = new PurchaseCourseAdapter(PurchaseCourseActivity.this, allListData, 1);
					allList.setAdapter(allListAdapter);
				}
				finishListData.clear();
				// Starts the next link of the chain: the completed tab, from its current offset.
				requestData(startfinish, limit, 2, 2, "completed");
				break;
			case 18:
				// Posted before the data message when a page has fewer than 12 items, so the list
				// stops auto-loading and drops its footer.
				allList.setAutoLoadMore(false);
				allList.removeFooter();
				allList.onLoadMoreComplete();
				break;
			case 2:
				List<Myclass> temp1 = (List<Myclass>) msg.obj;
				if (temp1 != null && temp1.size() > 0) {
					finishListData.addAll(temp1);
					finishList.setVisibility(View.VISIBLE);
					finish_no_data.setVisibility(View.GONE);
				} else {
					finish_no_data.setVisibility(View.VISIBLE);
					finishList.setVisibility(View.GONE);
				}
				if (finishListAdapter != null) {
					finishListAdapter.notifyDataSetChanged();
					finishList.onLoadMoreComplete();
				} else {
					finishListAdapter = new PurchaseCourseAdapter(PurchaseCourseActivity.this, finishListData, 2);
					finishList.setAdapter(finishListAdapter);
				}
				unfinishedListData.clear();
				// Last request of the chain; its reply arrives as code 3.
				requestData(startunfinished, limit, 3, 3, "unCompleted");
				break;
			case 19:
				finishList.setAutoLoadMore(false);
				finishList.removeFooter();
				finishList.onLoadMoreComplete();
				break;
			case 3:
				List<Myclass> temp2 = (List<Myclass>) msg.obj;
				// Unlike cases 1 and 2, only a null result shows the empty view here; a non-null
				// list keeps the list visible even when it is empty.
				if (temp2 != null) {
					unfinishedListData.addAll(temp2);
					unfinishedList.setVisibility(View.VISIBLE);
					unfinish_no_data.setVisibility(View.GONE);
				} else {
					unfinish_no_data.setVisibility(View.VISIBLE);
					unfinishedList.setVisibility(View.GONE);
				}
				if (unfinishedListAdapter != null) {
					unfinishedListAdapter.notifyDataSetChanged();
					unfinishedList.onLoadMoreComplete();
				} else {
					unfinishedListAdapter = new PurchaseCourseAdapter(PurchaseCourseActivity.this, unfinishedListData, 3);
					unfinishedList.setAdapter(unfinishedListAdapter);
				}
				// The chain is complete at this point, so the covering view and the dialog opened
				// in initData are removed.
				view_bg.setVisibility(View.GONE);
				DialogUtils.dismissLoading();
				break;
			case 20:
				unfinishedList.setAutoLoadMore(false);
				unfinishedList.removeFooter();
				unfinishedList.onLoadMoreComplete();
				break;
			case 22:
				if (msg.obj != null) {
					// The page is appended to the list the adapter already holds, so notifying it
					// is enough to show the new rows.
					allListData.addAll((List<Myclass>) msg.obj);
				}
				allListAdapter.notifyDataSetChanged();
				allList.onLoadMoreComplete();
				break;
			case 23:
				if (msg.obj != null) {
					finishListData.addAll((List<Myclass>) msg.obj);
				}
				finishListAdapter.notifyDataSetChanged();
				finishList.onLoadMoreComplete();
				break;
			case 24:
				if (msg.obj != null) {
					unfinishedListData.addAll((List<Myclass>) msg.obj);
				}
				unfinishedListAdapter.notifyDataSetChanged();
				unfinishedList.onLoadMoreComplete();
				break;
			default:
				break;
			}
		}
	};

	// 请求数据
	private void requestData(final int start, final int limit, final int type, final int handlerType, final String isCompleted) {
		// type picks the end-of-data code (1→18, 2→19, 3→20); handlerType is the code the result
		// is posted under; isCompleted filters the server query.
		final HashMap<String, String> params = new HashMap<String, String>();
		params.put("start", String.valueOf(start));
		params.put("limit", String.valueOf(limit));
		params.put("isCompleted", isCompleted);
		params.put("pageType", "pic");
		// The organisation id comes from shared preferences, with an empty default when it is
		// missing.
		params.put("orgId", SpUtils.getInstance(this).get("netschoolId", ""));
		// The network call runs off the UI thread; results reach views only through mHandler.
		ThreadPoolUtil.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				try {
					String json = HttpHelper.doCookiePost(PurchaseCourseActivity.this, UrlHelper.purchaseCourseUrl, params);
					// The parsed count is discarded, but a reply that is not valid JSON already
					// throws here and ends as message 100.
					new JSONObject(json).optInt("totalCount");
					// A reply without result.list also throws JSONException, so that shape counts
					// as a failed load.
					JSONArray jsonArray = new JSONObject(json).getJSONObject("result").getJSONArray("list");
					if (json != null && !"".equals(json) && jsonArray.length() != 0) {
						List<Myclass> myclassInfo = JsonParse.MyclassInfo(json);
						Message msg = new Message();
						msg.obj = myclassInfo;
						// A short page means the server has nothing further. The end code is sent
						// before the data message, so the handler processes it first.
						if (myclassInfo.size() < 12) {
							switch (type) {
							case 1:
								mHandler.sendEmptyMessage(18);
								break;
							case 2:
								mHandler.sendEmptyMessage(19);
								break;
							case 3:
								mHandler.sendEmptyMessage(20);
								break;
							}
						}
						msg.what = handlerType;
						mHandler.sendMessage(msg);
					} else {
						switch (type) {
						case 1:
							mHandler.sendEmptyMessage(18);
							break;
						case 2:
							mHandler.sendEmptyMessage(19);
							break;
						case 3:
							mHandler.sendEmptyMessage(20);
							break;
						}
						if (flag != 0) {
							Message m = new Message();
							m.what = 100;
							mHandler.sendMessage(m);
						} else {
							Message msg = new Message();
							msg.what = handlerType;
							mHandler.sendMessage(msg);
						}
					}
				} catch (Exception e) {
					// Malformed JSON ends the load via 100. Any other failure, such as a network
					// error, posts the tab's code with no data, so the tab shows its empty view
					// and the chain goes on.
					if (e instanceof JSONException) {
						Message m = new Message();
						m.what = 100;
						mHandler.sendMessage(m);
					} else {
						e.printStackTrace();
						Message msg = new Message();
						msg.what = handlerType;
						mHandler.sendMessage(msg);
					}
				}
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.course_all:
			viewpager.setCurrentItem(0);
			break;
		case R.id.course_finished:
			viewpager.setCurrentItem(1);
			break;
		case R.id.course_not_finished:
			viewpager.setCurrentItem(2);
			break;
		case R.id.img_back:
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * 改变选中的tab的颜色
	 */
	private void changeTabView(int position_change, int position_current) {
		txt_tab.get(position_change).setTextColor(getResources().getColor(R.color.font_other_color));
		txt_tab.get(position_current).setTextColor(getResources().getColor(R.color.theme_color));
	}

	/**
	 * 重新设置指针位置
	 */
	private void resetCursorPosition(int position, int one) {
		// Valid tabs are 0 to 2; out-of-range positions leave the cursor where it is.
		if (position < 0 || position > 3) {
			return;
		}
		if (currIndex != position) {
			// Example: moving from tab 0 to tab 2 with one = 360 slides the cursor from 0 to 720
			// px; setFillAfter keeps it there after the 200 ms animation.
			TranslateAnimation animation = new TranslateAnimation(currIndex * one, position * one, 0, 0);
			currIndex = position;
			animation.setFillAfter(true);
			animation.setDuration(200);
			cursor.startAnimation(animation);
		}
	}

	/**
	 * 内部类，作用是当页面切换时，字体颜色改变，指针也随之移动
	 */
	private class ViewPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {
		private List<View> viewLists;
		private ViewPager viewPager;

		public ViewPagerAdapter(List<View> list, ViewPager viewPager) {
			super();
			this.viewLists = list;
			this.viewPager = viewPager;
			// A limit of 3 keeps all three pages attached, so their lists and loaded rows survive
			// swiping.
			this.viewPager.setOffscreenPageLimit(3);
			this.viewPager.setAdapter(this);
			this.viewPager.setOnPageChangeListener(this);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(viewLists.get(position));
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(viewLists.get(position), 0);
			return viewLists.get(position);

		}

		@Override
		public int getCount() {
			return viewLists.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == (object);
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			// `choosed` must follow the visible page, because the load-more listeners and case 100
			// read it to pick a list.
			if (choosed != position) {
				choosed = position;
			}
			currentPageIndex = position;
			// The old current tab becomes the one to un-highlight; both start at 0, so the first
			// change recolours tab 0 and then the new tab.
			position_change = position_current;
			position_current = position;
			changeTabView(position_change, position_current);
			resetCursorPosition(position, pageOffset);
		}

	}

}
