/*
 * Shows paged course search results and lets the user narrow them by category, sort order and
 * course type. onCreate reads a flag from the launching intent to set the starting query fields.
 * loadSearchData then builds the request URL and sends one GET, and its callback routes the reply
 * to a first-load, refresh or load-more parser; all three update the shared resultDetailList
 * behind one adapter. The query lives in fields (search_key, categoryId, sortType, dir,
 * courseType, start, isFree), so every filter, sort, refresh and load-more handler edits them and
 * calls loadSearchData again. A right-side drawer fetches first-level categories and, for some, a
 * second level with nested children, whose chosen positions are kept in static fields.
 */
package com.veldelin.simpleness.activity;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.simpleness.adapter.FirstFCategoryAdapter;
import com.veldelin.simpleness.adapter.SearchResultAdapter;
import com.veldelin.simpleness.adapter.SelectCategoryExpandAdapter;
import com.veldelin.simpleness.entity.Category;
import com.veldelin.simpleness.entity.FirstFloor;
import com.veldelin.simpleness.entity.OtherFSubCategory;
import com.veldelin.simpleness.entity.SearchResultDetail;
import com.veldelin.simpleness.entity.SearchResultDetail.AsServiceCategoryDTOs.detail;
import com.veldelin.simpleness.entity.ThirdF;
import com.veldelin.simpleness.entity.ThirdFDetail;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.AppLog;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.SpUtils;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.veldelin.simpleness.view.SingleLayoutListView;
import com.google.gson.Gson;
import com.huishijiaoyu.R;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.util.ArrayList;

/**
 * 搜索
 */
public class SearchResultActivity extends BaseActivity implements
		OnClickListener {
	
	/**
	 * First-level category list inside the drawer; it swaps visibility with expand_list when a
	 * category with children is opened or lne_last is tapped.
	 */
	private ListView frist_class_list;
	/**
	 * Anchor view under which both popup windows drop down.
	 */
	private View location;
	protected static final String TAG = "SearchResultActivity";
	private ExpandableListView expand_list;
	private TextView screen_title;
	private LinearLayout lne_last;
	private ImageView img_screen_back;
	private PopupWindow popupWindow;
	private SearchResultAdapter resultAdapter;
	private FirstFCategoryAdapter firstFCategoryAdapter;
	/**
	 * Second-level groups from the last successful subcategory reply, with a 全部 group inserted at
	 * index 0; the group and child click handlers index into it.
	 */
	private ArrayList<ThirdF> expandlistdata;
	private SelectCategoryExpandAdapter selectCategoryExpandAdapter;
	/**
	 * Online first-level categories with a 全部 entry at index 0; first_list_postion indexes into
	 * it.
	 */
	private ArrayList<Category> firstFCategoryList;
	/**
	 * Public static selection state, reset in onCreate so each opening starts with row 0 of the
	 * first list chosen and no group or child chosen (-1); being static, it is shared by every
	 * instance of this activity.
	 */
	public static int first_list_postion = 0;
	public static int expand_group_postion = -1;
	public static int expand_child_postion = -1;
	/**
	 * 点击展示详情的标识
	 */
	private int flag;
	private TextView search_logo;
	private ImageView sort;
	private ImageView menu;
	private ImageView back;
	/**
	 * 查询的关键字
	 */
	private String search_key = "";
	private String searchResultUrl;
	/**
	 * 要显示的搜索结果
	 */
	private ArrayList<detail> resultDetailList;
	/**
	 * 获取数据的起始位置
	 */
	private int start = 0;
	/**
	 * 一页数据的数量
	 */
	private final int limit = 10;
	/**
	 * 类别id
	 */
	private String categoryId = "";
	/**
	 * 排序方式
	 */
	private String sortType = "";
	/**
	 * 排序方向
	 */
	private String dir = "asc";
	/**
	 * 课程类型
	 */
	private String courseType = "course";
	/**
	 * School id from preferences, null when none is stored; passed into every search and category
	 * URL.
	 */
	private String orgId;
	private RelativeLayout no_data_layout;
	//筛选抽屉布局
	private LinearLayout drawerlinearlayout;
	private DrawerLayout drawerlayout;
	/**
	 * Result list with pull-to-refresh and a load-more footer; the footer is removed whenever
	 * fewer than six rows are held.
	 */
	private SingleLayoutListView search_result_list;
	/**
	 * 记录第一级列表的标题
	 */
	private String mCategoryName = "";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.activity_search_reasult);
		first_list_postion = 0;
		expand_group_postion = -1;
		expand_child_postion = -1;
		final Intent intent = getIntent();
		orgId =getSchoolId();
		
		initView();
		// flag defaults to -1, and any value that is not one of 11 to 18 falls through to the
		// keyword search at the end; loadSearchData titles the bar with mCategoryName only when
		// flag is positive.
		flag = intent.getIntExtra("flag", -1);
		// Each category entry point turns the search bar into a centred title with no background
		// and no click handler, so tapping it no longer opens the search history.
		if (flag == 11) {
			categoryId = intent.getStringExtra("categoryId");
			mCategoryName = intent.getStringExtra("categoryName");
			search_logo.setGravity(Gravity.CENTER);
			search_logo.setBackgroundDrawable(null);
			search_logo.setOnClickListener(null);
			loadSearchData(false,search_key, categoryId, orgId, start, limit, sortType,courseType, dir, false, false);
		} else if (flag == 12) {
			// Sort and filter buttons are hidden here and for flags 13, 15, 16 and 18, so those
			// lists keep the query set in their branch.
			sort.setVisibility(View.GONE);
			menu.setVisibility(View.GONE);
			search_logo.setGravity(Gravity.CENTER);
			mCategoryName = intent.getStringExtra("showName");
			search_logo.setBackgroundDrawable(null);
			search_logo.setOnClickListener(null);
			search_key = "";
			categoryId = "";
			sortType = "";
			courseType = "course";
			dir = "asc";
			loadSearchData(false,search_key, categoryId, orgId, start, limit, sortType,courseType, dir, false, false);
		} else if (flag == 13) {
			sort.setVisibility(View.GONE);
			menu.setVisibility(View.GONE);
			search_logo.setGravity(Gravity.CENTER);
			mCategoryName = intent.getStringExtra("showName");
			search_logo.setBackgroundDrawable(null);
			search_logo.setOnClickListener(null);
			search_key = "";
			categoryId = "";
			// Most-played first: sortType play with descending order.
			sortType = "play";
			dir = "desc";
			loadSearchData(false,search_key, categoryId, orgId, start, limit, sortType,courseType, dir, false, false);
		} else if (flag == 14) {
			search_key = "";
			categoryId = intent.getStringExtra("categoryId");
			mCategoryName = intent.getStringExtra("categoryName");
			search_logo.setOnClickListener(null);
			search_logo.setGravity(Gravity.CENTER);
			search_logo.setBackgroundDrawable(null);
			loadSearchData(false,search_key, categoryId, orgId, start, limit, sortType,courseType, dir, false, false);
		} else if (flag == 15) {
			sort.setVisibility(View.GONE);
			menu.setVisibility(View.GONE);
			search_key = "";
			search_logo.setGravity(Gravity.CENTER);
			mCategoryName = intent.getStringExtra("showName");
			search_logo.setBackgroundDrawable(null);
			search_logo.setOnClickListener(null);
			courseType = "allpackage";
			categoryId = intent.getStringExtra("categoryId");
			loadSearchData(false,search_key, categoryId, orgId, start, limit, sortType,courseType, dir, false, false);
		} else if (flag == 16) {
			sort.setVisibility(View.GONE);
			menu.setVisibility(View.GONE);
			categoryId = intent.getStringExtra("categoryId");
			search_logo.setGravity(Gravity.CENTER);
			mCategoryName="课程列表";
			search_logo.setBackgroundDrawable(null);
			search_logo.setOnClickListener(null);
			loadSearchData(false,search_key, categoryId, orgId, start, limit, sortType,courseType, dir, false, false);
		} else if (flag == 18) {
			sort.setVisibility(View.GONE);
			menu.setVisibility(View.GONE);
			categoryId = intent.getStringExtra("categoryId");
			search_logo.setGravity(Gravity.CENTER);
			mCategoryName="报班列表";
			search_logo.setBackgroundDrawable(null);
			search_logo.setOnClickListener(null);
			courseType = "allpackage";
			loadSearchData(false,search_key, categoryId, orgId, start, limit, sortType,courseType, dir, false, false);
		} else if (flag == 17) {
			search_key = "";
			search_logo.setGravity(Gravity.CENTER);
			mCategoryName="报班";
			search_logo.setBackgroundDrawable(null);
			search_logo.setOnClickListener(null);
			// Because courseType is not "course", the sort button here opens the course-type
			// popup, and the filter drawer loads categories without the second level.
			courseType = "allpackage";
			categoryId = intent.getStringExtra("categoryId");
			loadSearchData(false,search_key, categoryId, orgId, start, limit, sortType,courseType, dir, false, false);
		} else {
			// Plain keyword search: both values come from the intent, so a missing courseType
			// extra leaves it null, which the sort and menu handlers treat the same as any type
			// other than "course".
			search_key = intent.getStringExtra("search_key");
			courseType=intent.getStringExtra("courseType");
			loadSearchData(false,search_key, categoryId, orgId, start, limit, sortType,courseType, dir, false, false);
		}
	}

	/**
	 * 获取学校ID
	 * @return 学校ID，未设置时为null
	 */
	private String getSchoolId() {
		// A missing preference defaults to the empty string, and an empty value is turned into
		// null.
		String netschoolId = SpUtils.getInstance(this).get("netschoolId", "");
		if (TextUtils.isEmpty(netschoolId)) {
			netschoolId = null;
		}
		return netschoolId;
	}
	
	/**
	 * 获取搜索结果
	 * 
	 * @param orgId
	 * @param start
	 * @param limit
	 * @param sortType
	 * @param dir
	 */
	private void loadSearchData(boolean isFree,final String search_key,
			final String categoryId, final String orgId, final int start,
			final int limit, String sortType, String courseType, String dir,
			final boolean pullrefresh, final boolean loadMore) {
		// Read again here rather than taken from orgId; when it is empty the title is still set,
		// but no request is sent and no loading dialog shows.
		String netschoolId = SpUtils.getInstance(this).get("netschoolId", "");
		if (flag > 0) {
			search_logo.setText(mCategoryName);
		} else {
			search_logo.setText(search_key);
		}
		if (!TextUtils.isEmpty(netschoolId)) {
			// With no network the method returns after a toast, before the loading dialog is
			// shown.
			if (!UIUtils.isNetworkAvailable()) {
				ToastUtils.makeText(this, getResources().getString(R.string.no_net),Toast.LENGTH_SHORT);
				return;
			}
			DialogUtils.loading(this, "加载中");
			if (isFree) {
				// The free filter is an extra query parameter appended after the normal URL; the URL
				// helper adds it for the "free" sort as well, so it may appear twice.
				searchResultUrl = UrlHelper.getSearchResultUrl(search_key,categoryId, courseType, sortType, dir, orgId, start,limit) + "&chargeType=3";
			}else {
				searchResultUrl = UrlHelper.getSearchResultUrl(search_key, categoryId, courseType, sortType, dir, orgId, start, limit);
			}
			// A new HttpUtils is made for each call; the callback captures this call's arguments,
			// so its log and routing use the values of this request, not the fields at reply time.
			HttpUtils http = new HttpUtils();
			http.send(HttpMethod.GET, searchResultUrl, new RequestCallBack<String>() {

						@Override
						public void onSuccess(ResponseInfo<String> responseInfo) {
							final String result = responseInfo.result;
							if (!DialogUtils.isDissMissLoading()) {
								DialogUtils.dismissLoading();
							}
							AppLog.d(SearchResultActivity.TAG, "search_key="
									+ search_key + "categoryId=" + categoryId
									+ "orgId=" + orgId + "start=" + start
									+ "sortType=" + sortType + "courseType="
									+ courseType + "dir=" + dir
									+ "pullrefresh=" + pullrefresh
									+ "loadMore=" + loadMore
									+ UrlHelper.getSearchResultUrl(search_key,
											categoryId, courseType, sortType,
											dir, orgId, start, limit));
							// loadMore is checked before pullrefresh, so a call with both true
							// appends rather than replaces. A refresh that comes before the first
							// load has built the list is handled as that first load.
							if (loadMore) {
								parseSearchMoreData(result);
							} else if (pullrefresh && resultAdapter != null) {
								parseSearchPullData(result);
							} else {
								parseSearchData(result);
							}
						}

						@Override
						public void onFailure(HttpException error, String msg) {
							if (!DialogUtils.isDissMissLoading()) {
								DialogUtils.dismissLoading();
							}
							// Only the matching refresh or load-more state is ended, so a failed
							// first load shows just the toast.
							if (loadMore) {
								search_result_list.onLoadMoreComplete();
							} else if (pullrefresh) {
								search_result_list.onRefreshComplete();
							}
							ToastUtils.makeText(SearchResultActivity.this, getResources().getString(R.string.no_net),Toast.LENGTH_SHORT);
						}
					});

		}

	}

	/**
	 * 解析查询到的数据
	 * 
	 * @param result
	 */
	protected void parseSearchData(String result) {
		// A parse error is printed and the screen is left as it was.
		SearchResultDetail resultDetailData;
		try {
			Gson gson = new Gson();
			resultDetailData = gson
					.fromJson(result, SearchResultDetail.class);
		} catch (
				Exception e) {
			e.printStackTrace();
			return;
		}
		if (resultDetailData != null
				&& resultDetailData.asServiceCategoryDTOs != null) {
			// The reply's own list object becomes resultDetailList, and initListView builds a
			// fresh adapter over it, so the refresh and load-more parsers later edit this same
			// object.
			resultDetailList = resultDetailData.asServiceCategoryDTOs.list;
			showOrHideNodata();
			initListView();
		}
	}
	private void showOrHideNodata() {
		// Zero rows show the no-data layout in place of the list.
		if (resultDetailList.size()<=0){
			no_data_layout.setVisibility(View.VISIBLE);
			search_result_list.setVisibility(View.GONE);
		}else{
			no_data_layout.setVisibility(View.GONE);
			search_result_list.setVisibility(View.VISIBLE);
		}
		
	}

	/**
	 * 解析下拉数据
	 * 
	 * @param result
	 */
	protected void parseSearchPullData(String result) {
		// Cleared before parsing, so a reply that fails to parse leaves the list empty and the
		// no-data layout shown.
		resultDetailList.clear();
		SearchResultDetail resultDetailData;
		try {
			Gson gson = new Gson();
			resultDetailData = gson
					.fromJson(result, SearchResultDetail.class);
		} catch (
				Exception e) {
			resultDetailData = null;
		}
		// A reply without the list refreshes to an empty list.
		ArrayList<detail> pageRows = resultDetailData != null && resultDetailData.asServiceCategoryDTOs != null
				&& resultDetailData.asServiceCategoryDTOs.list != null ? resultDetailData.asServiceCategoryDTOs.list : new ArrayList<detail>();
		resultDetailList.addAll(pageRows);
		// addAll copies the row references, so clearing pageRows afterwards does not touch
		// resultDetailList.
		pageRows.clear();
		showOrHideNodata();
		resultAdapter.notifyDataSetChanged();
		search_result_list.onRefreshComplete();
		// Fewer than six rows removes the footer; e.g. a refresh returning 4 rows shows no
		// load-more footer, while 10 rows keep it.
		if(resultDetailList.size() < 6){
			search_result_list.removeFooter();
		}
	}

	/**
	 * 解析更多数据
	 * 
	 * @param result
	 */
	protected void parseSearchMoreData(String result) {
		SearchResultDetail resultDetailData;
		try {
			Gson gson = new Gson();
			resultDetailData = gson
					.fromJson(result, SearchResultDetail.class);
		} catch (
				Exception e) {
			resultDetailData = null;
		}
		ArrayList<detail> pageRows = resultDetailData != null && resultDetailData.asServiceCategoryDTOs != null
				? resultDetailData.asServiceCategoryDTOs.list : null;
		// A reply without a page only ends this load, so the user can load again.
		if (pageRows == null) {
			search_result_list.onLoadMoreComplete();
			return;
		}
		resultDetailList.addAll(pageRows);
		// An empty page means the end was reached: the footer goes and a 加载完成 toast shows, without
		// notifying the adapter since no rows changed.
		if (pageRows != null && pageRows.size() == 0) {
			search_result_list.removeFooter();
			search_result_list.onLoadMoreComplete();
			ToastUtils.makeText(this, "加载完成", Toast.LENGTH_SHORT);
		} else {
			resultAdapter.notifyDataSetChanged();
			search_result_list.onLoadMoreComplete();
			// The count checked is the whole list after appending, e.g. 3 + 2 = 5 rows still
			// removes the footer.
			if(resultDetailList.size() < 6){
				search_result_list.removeFooter();
			}
			pageRows.clear();
		}
	}

	/**
	 * 初始化ListView
	 */
	private void initListView() {
		// Called on each first-load reply, so every search sent without the refresh or load-more
		// flag replaces the adapter and reattaches the listeners.
		resultAdapter = new SearchResultAdapter(this, resultDetailList);
		search_result_list.setAdapter(resultAdapter);
		/**
		 * 加载更多
		 */
		search_result_list.setAutoLoadMore(true);
		search_result_list.setOnLoadListener(mOnLoad);

		/**
		 * 下拉获取刷新
		 */
		search_result_list.setOnRefreshListener(mOnRefresh);
		/**
		 * 点击事件
		 */
		search_result_list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position is shifted down by one before indexing, so list row 1 opens
				// resultDetailList element 0.
				jumpToCourseDetail(resultDetailList.get(position - 1).serviceId);
			}
		});
		if(resultDetailList.size() < 6){
			search_result_list.removeFooter();
		}
	}

	/**
	 * 跳转到课程详情页
	 */
	protected void jumpToCourseDetail(String id) {
		Intent intent = new Intent(this, CourseDetailActivity_New.class);
		intent.putExtra("course_id", id);
		startActivity(intent);
	}
	
	/**
	 * Turning auto load off when offline stops repeated attempts until a refresh turns it back on.
	 */
	private final SingleLayoutListView.OnLoadMoreListener mOnLoad = new SingleLayoutListView.OnLoadMoreListener() {
		
		@Override
		public void onLoadMore() {
			if(!UIUtils.isNetworkAvailable()){
				ToastUtils.makeText(SearchResultActivity.this, getResources().getString(R.string.no_net),Toast.LENGTH_SHORT);
				search_result_list.setAutoLoadMore(false);
			}else{
				// The next page starts at the number of rows already held; e.g. after two pages of
				// 10 the request asks from offset 20 with limit 10.
				start = resultDetailList.size();
				loadSearchData(false, search_key, categoryId,orgId, start, limit, sortType, courseType, dir, false, true);
			}
		}
	};
	
	private final SingleLayoutListView.OnRefreshListener mOnRefresh = new SingleLayoutListView.OnRefreshListener() {

		@Override
		public void onRefresh() {
			if(!UIUtils.isNetworkAvailable()){
				ToastUtils.makeText(SearchResultActivity.this, getResources().getString(R.string.no_net),Toast.LENGTH_SHORT);
			}else{
				if(resultDetailList != null){
					// Refresh restarts from offset 0 and re-enables the auto load that an offline
					// load-more may have switched off; before the first result list exists, the
					// gesture sends nothing.
					start = 0;
					search_result_list.setAutoLoadMore(true);
					search_result_list.setOnLoadListener(mOnLoad);
					// Refresh passes the isFree field, so while the free sort is chosen, refreshes
					// keep the free filter.
					loadSearchData(isFree,search_key, categoryId,orgId, start, limit, sortType, courseType, dir, true, false);
				}
			}
			
		}
	};
	
	private void initView() {
		search_result_list = (SingleLayoutListView) findViewById(R.id.search_result_list);
		back = (ImageView) findViewById(R.id.back);
		back.setOnClickListener(this);

		menu = (ImageView) findViewById(R.id.menu);
		menu.setOnClickListener(this);
		sort = (ImageView) findViewById(R.id.sort);
		sort.setOnClickListener(this);
		search_logo = (TextView) findViewById(R.id.search_logo);
		search_logo.setOnClickListener(this);
		location = findViewById(R.id.location);
		drawerlayout = (DrawerLayout)findViewById(R.id.drawerlayout);
		drawerlayout.setOnClickListener(this);
		drawerlinearlayout = (LinearLayout)findViewById(R.id.drawerlinearlayout);
		initDrawerWidth();
		// Locked closed so swiping cannot open the drawer; the menu button still opens it through
		// openDrawer.
		drawerlayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		frist_class_list = (ListView) findViewById(R.id.frist_class_list);
		expand_list = (ExpandableListView) findViewById(R.id.expand_list);
		screen_title = (TextView) findViewById(R.id.screen_title);
		screen_title.setOnClickListener(this);
		lne_last = (LinearLayout) findViewById(R.id.lne_last);
		lne_last.setOnClickListener(this);
		img_screen_back = (ImageView)findViewById(R.id.img_screen_back);
		img_screen_back.setOnClickListener(this);
		no_data_layout = (RelativeLayout)findViewById(R.id.rel_no_data);
	}
	
	private void initDrawerWidth() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		if (screenWidth>0) {
			ViewGroup.LayoutParams params = drawerlinearlayout.getLayoutParams();
			// Drawer width is five sixths of the screen, divided first in integers: 1080 px gives
			// 180*5 = 900, and 1000 px gives 166*5 = 830.
			params.width = screenWidth/6*5;
			drawerlinearlayout.setLayoutParams(params);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_screen_back:
			drawerlayout.closeDrawer(Gravity.END);
			break;
		
		case R.id.lne_last:
			// Returns from the second-level list to the first-level list and restores the 筛选
			// title.
			screen_title.setText("筛选");
			img_screen_back.setVisibility(View.VISIBLE);
			lne_last.setVisibility(View.GONE);
			frist_class_list.setVisibility(View.VISIBLE);
			expand_list.setVisibility(View.GONE);
			break;
		// 返回键的点击事件
		case R.id.back:
			this.finish();
			break;
		// 筛选的点击事件
		case R.id.menu:
			if (drawerlayout.isDrawerOpen(Gravity.END)) {
				drawerlayout.closeDrawer(Gravity.END);
			}else {
				drawerlayout.openDrawer(Gravity.END);
			}
			// The category list is fetched again on every tap, whether the tap opened or closed
			// the drawer; only course searches get the second level (showAllF true).
			if ("course".equals(courseType)) {
				loadSelectData(true);
				
			}else {
				loadSelectData(false);
			}
			break;
		// 排序的点击事件
		case R.id.sort:
			// Course searches get the sort popup; any other course type, including null, gets the
			// course-type popup.
			if ("course".equals(courseType)) {
				initSortPopupWindow();
			} else {
				initPopupWindow();
			}
			break;
		// 搜索栏的点击事件
		case R.id.search_logo:
			startActivity(new Intent(this, SearchHistoryActivity.class));
			// The history screen replaces this one, since this activity finishes right after
			// starting it.
			this.finish();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Course-type picker: each entry sets courseType, resets start and reloads with the refresh
	 * flag, which keeps the current adapter when one exists.
	 */
	private void initPopupWindow() {
		View view = LayoutInflater.from(this).inflate(R.layout.popupwind_recommend_class, null);
		popupWindow = new PopupWindow(view,(int) this.getResources().getDimension(R.dimen.dp200), LayoutParams.WRAP_CONTENT, true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setTouchable(true);
		// With a background drawable set, outside touches can dismiss the window on older platform
		// versions; the interceptor returns false, so it consumes no touch.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setTouchInterceptor(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		TextView all = (TextView) view.findViewById(R.id.all);
		all.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				courseType="allpackage";
				start = 0;
				loadSearchData(false,search_key, categoryId, orgId, start, limit, sortType, courseType, dir, true, false);
			}
		});
		TextView face = (TextView) view.findViewById(R.id.face);
		face.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				courseType = "faceteach";
				start=0;
				loadSearchData(false,search_key, categoryId, orgId, start, limit, sortType, courseType, dir, true, false);
			}
		});
		
		TextView net = (TextView) view.findViewById(R.id.net);
		net.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				courseType="package";
				start=0;
				loadSearchData(false,search_key, categoryId, orgId, start, limit, sortType, courseType, dir, true, false);
			}
		});
		TextView pre = (TextView) view.findViewById(R.id.pre);
		pre.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				courseType="presell_package";
				start=0;
				loadSearchData(false,search_key, categoryId, orgId, start, limit, sortType, courseType, dir, true, false);
			}
		});
		
		//显示popupWindow
		popupWindow.showAsDropDown(location, 0, (int) this.getResources().getDimension(R.dimen.dp1));
	}
	
	/**
	 * showAllF is passed through to the parser and the first-level adapter; it decides whether
	 * categories with children open a second level.
	 */
	private void loadSelectData(final boolean showAllF) {
		DialogUtils.loading(this, "正在加载");
		HttpUtils http = new HttpUtils();
		http.send(HttpMethod.GET, UrlHelper.getFirstFCategoryUrl(orgId),
				new RequestCallBack<String>() {

					@Override
					public void onSuccess(ResponseInfo<String> responseInfo) {
						final String result = responseInfo.result;
						if (!DialogUtils.isDissMissLoading()) {
							DialogUtils.dismissLoading();
						}
						parseFirstFSelectData(result,showAllF);
						AppLog.d("SearchResultActivity firstf",
								UrlHelper.getFirstFCategoryUrl(orgId));
					}

					@Override
					public void onFailure(HttpException error, String msg) {
						if (!DialogUtils.isDissMissLoading()) {
							DialogUtils.dismissLoading();
						}
						ToastUtils.makeText(SearchResultActivity.this, getResources().getString(R.string.no_net),Toast.LENGTH_SHORT);
					}
				});


}
	
protected void parseFirstFSelectData(String result, final boolean showAllF) {

		FirstFloor firstFloorData;
		try {
			Gson gson = new Gson();
			firstFloorData = gson.fromJson(result, FirstFloor.class);
		} catch (Exception e) {
			return;
		}
		// A parse error returns silently, while a null or empty list shows the 没有数据 toast.
		if (firstFloorData!=null && firstFloorData.result!=null && firstFloorData.result.list!=null && firstFloorData.result.list.size()>0) {
			firstFCategoryList = firstFloorData.result.list;
			ArrayList<Category> onlineCategories = new ArrayList<Category>();
			// Only online categories are kept, then a 全部 entry with id 0 is put at the front, so
			// list positions are one higher than in the filtered reply.
			for (int i=0; i<firstFCategoryList.size();i++) {
				Category data = firstFCategoryList.get(i);
				if (data.isOnline) {
					onlineCategories.add(data);
				}
			}
			firstFCategoryList.clear();
			firstFCategoryList.addAll(onlineCategories);
			onlineCategories.clear();
			Category category = new Category();
			category.setId(String.valueOf(0));
			category.setCategoryName("全部");
			category.setHasChild(false);
			firstFCategoryList.add(0,category);
			//显示一级的ListView
			
				if (firstFCategoryAdapter != null) {
					firstFCategoryAdapter.notifyDataSetChanged();
				} else {
					firstFCategoryAdapter = new FirstFCategoryAdapter(SearchResultActivity.this, firstFCategoryList,showAllF);
					frist_class_list.setAdapter(firstFCategoryAdapter);
    			}
			
				if (!DialogUtils.isDissMissLoading()) {
					DialogUtils.dismissLoading();
				}
				//点击事件是在ListView上
			frist_class_list.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
					
					if (UIUtils.isNetworkAvailable()) {
						// Stored before loading, so parseOtherFData can title the second level
						// from this row.
						first_list_postion = position;
						//更新一级
						firstFCategoryAdapter.notifyDataSetChanged();
						// Row 0 clears categoryId to an empty string rather than the entry's id 0,
						// and loads without the refresh flag, so a new adapter is built.
						if (position == 0) {
							drawerlayout.closeDrawer(Gravity.END);
							start = 0;
							categoryId = "";
							mCategoryName = "全部";
							loadSearchData(false,search_key,categoryId,orgId,start,limit,sortType,courseType,dir,false,false);
						} else {
							// Without the second level, every row is chosen directly; these loads
							// set the refresh flag, so an existing adapter is reused.
							if (!showAllF) {
								drawerlayout.closeDrawer(Gravity.END);
								categoryId = firstFCategoryList.get(position).id;
								start = 0;
								mCategoryName = firstFCategoryList.get(position).categoryName;
								loadSearchData(false,search_key,categoryId,orgId,start,limit,sortType,courseType,dir,true,false);
							} else {
								if (firstFCategoryList.get(position).hasChild) {
									// categoryId is set before the sub-request although no results
									// load yet, so the next search uses this category unless
									// another choice replaces it.
									categoryId = firstFCategoryList.get(position).id;
									DialogUtils.loading(SearchResultActivity.this, "正在加载");
									//获取sub
									new HttpUtils().send(HttpMethod.GET, UrlHelper.getOtherFCategoryUrl(categoryId),
											new RequestCallBack<String>() {
												
												@Override
												public void onSuccess(ResponseInfo<String> responseInfo) {
													String result = responseInfo.result;
													if (!DialogUtils.isDissMissLoading()) {
														DialogUtils.dismissLoading();
													}
		    										AppLog.d(TAG,UrlHelper.getOtherFCategoryUrl(categoryId));
												    parseOtherFData(result);
												}
												
												@Override
												public void onFailure(HttpException error, String msg) {
													if (!DialogUtils.isDissMissLoading()) {
														DialogUtils.dismissLoading();
													}
												}
											});
								} else {
									drawerlayout.closeDrawer(Gravity.END);
									categoryId = firstFCategoryList.get(position).id;
									mCategoryName = firstFCategoryList.get(position).categoryName;
									start = 0;
									loadSearchData(false,search_key,categoryId,orgId,start,limit,sortType,courseType,dir,true,false);
								}
							}
						}
					} else {
						ToastUtils.makeText(SearchResultActivity.this, "网络异常，请检查网络",
								Toast.LENGTH_SHORT);
					}
				}
			});
			
		} else {
			ToastUtils.makeText(this, "没有数据", Toast.LENGTH_SHORT);
			return;
		}
	}
	/**
	 * 解析三级分类的数据
	 * @param result
	 */
	public void parseOtherFData(String result) {
		OtherFSubCategory otherFData;
		try {
			Gson gson = new Gson();
			otherFData = gson.fromJson(result, OtherFSubCategory.class);
		} catch (
				Exception e) {
			return;
		}
		// Only a reply with success set is shown; otherwise the drawer stays on the first level.
		if (otherFData!=null && otherFData.success) {
			expandlistdata = otherFData.dtos.list;
			// Each group with children gets a 全部 child with id 0 at index 0, so child positions
			// from the click handler match this list.
			for (int i=0; i<expandlistdata.size(); i++) {
				if (expandlistdata.get(i).hasChild) {
					ThirdFDetail thirdFDetail = new ThirdFDetail();
					thirdFDetail.setId(String.valueOf(0));
					thirdFDetail.setCategoryName("全部");
					thirdFDetail.setHasChild(false);
					expandlistdata.get(i).children.list.add(0, thirdFDetail);
				}
			}
			ThirdF category = new ThirdF();
			category.setId(String.valueOf(0));
			category.setCategoryName("全部");
			category.setHasChild(false);
			// A 全部 group goes at index 0, and the group handler maps it back to the chosen
			// first-level category.
			expandlistdata.add(0, category);
			img_screen_back.setVisibility(View.GONE);
			lne_last.setVisibility(View.VISIBLE);
			// Titles longer than eight characters are cut: a 10-character name shows its first 8
			// then "...".
			if(firstFCategoryList.get(first_list_postion).categoryName.length()>8){
				screen_title.setText(firstFCategoryList.get(first_list_postion).categoryName.substring(0, 8)+"...");							
			}else{
				screen_title.setText(firstFCategoryList.get(first_list_postion).categoryName);
			}
			if (selectCategoryExpandAdapter != null) {
				selectCategoryExpandAdapter.update(expandlistdata);
				selectCategoryExpandAdapter.notifyDataSetChanged();
			} else {
				selectCategoryExpandAdapter = new SelectCategoryExpandAdapter(SearchResultActivity.this, expandlistdata, expand_list);
				expand_list.setAdapter(selectCategoryExpandAdapter);
			}
			frist_class_list.setVisibility(View.GONE);
			expand_list.setVisibility(View.VISIBLE);
			
			if (!DialogUtils.isDissMissLoading()) {
				DialogUtils.dismissLoading();
			}
			
			expand_list.setOnGroupClickListener(new OnGroupClickListener() {
				@Override
				public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
					if (UIUtils.isNetworkAvailable()) {
						// Group selection is recorded only for groups without children; tapping a
						// group with children only changes which group is expanded.
						if (!expandlistdata.get(groupPosition).hasChild) {
							expand_group_postion = groupPosition;
						}
						// Moving to another group clears the chosen child.
						if (lastClickedGroup != groupPosition) {
							expand_child_postion = -1;
						}
						selectCategoryExpandAdapter.notifyDataSetChanged();
						// lastClickedGroup is set after the comparison above, so it always holds the
						// previous group until here.
						lastClickedGroup = groupPosition;
						if (groupPosition == 0) {
							drawerlayout.closeDrawer(Gravity.END);
							categoryId = firstFCategoryList.get(first_list_postion).id;
							mCategoryName = firstFCategoryList.get(first_list_postion).categoryName;
							start = 0;
							loadSearchData(false,search_key,categoryId,orgId,start,limit,sortType,courseType,dir,false,false);
						} else {
							// Tapping an expanded group collapses it; expanding one collapses
							// every other group, so at most one stays open.
							if (expand_list.isGroupExpanded(groupPosition)) {
								expand_list.collapseGroup(groupPosition);
							} else {
								if (expandlistdata.get(groupPosition).hasChild) {
									for(int i=0; i<expandlistdata.size();i++) {
										if (groupPosition != i) {
											expand_list.collapseGroup(i);
										} else {
											expand_list.expandGroup(i);
										}
									}
								} else {
									expand_list.collapseGroup(groupPosition);
									drawerlayout.closeDrawer(Gravity.END);
									categoryId = expandlistdata.get(groupPosition).id;
									mCategoryName = expandlistdata.get(groupPosition).categoryName;
									start = 0;
									loadSearchData(false,search_key,categoryId,orgId,start,limit,sortType,courseType,dir,false,false);
								}
							}
						}
					} else {
						ToastUtils.makeText(SearchResultActivity.this, "网络异常，请检查网络",Toast.LENGTH_LONG);
					}
					// Returning true stops the default expand handling, so only the code above
					// changes group state.
					return true;
				}
			});
			expand_list.setOnChildClickListener(new OnChildClickListener() {
				@Override
				public boolean onChildClick(ExpandableListView parent, View v,int groupPosition, int childPosition, long id) {
					// The drawer closes on every child tap, even when offline.
					drawerlayout.closeDrawer(Gravity.END);
					if (UIUtils.isNetworkAvailable()) {
						expand_child_postion = childPosition;
						expand_group_postion = groupPosition;
						selectCategoryExpandAdapter.notifyDataSetChanged();
						// Child 0 is the inserted 全部 entry, so it searches the whole group.
						if (childPosition == 0) {
							drawerlayout.closeDrawer(Gravity.END);
							categoryId = expandlistdata.get(groupPosition).id;
							mCategoryName = expandlistdata.get(groupPosition).categoryName;
							start = 0;
							loadSearchData(false,search_key,categoryId,orgId,start,limit,sortType,courseType,dir,false,false);
						} else {
							if (expandlistdata.get(groupPosition).hasChild) {
								drawerlayout.closeDrawer(Gravity.END);
								categoryId = expandlistdata.get(groupPosition).children.list.get(childPosition).id;
								mCategoryName = expandlistdata.get(groupPosition).children.list.get(childPosition).categoryName;
								start = 0;
								loadSearchData(false,search_key,categoryId,orgId,start,limit,sortType,courseType,dir,false,false);
							}
						}
					} else {
						ToastUtils.makeText(SearchResultActivity.this, "网络异常，请检查网络",Toast.LENGTH_LONG);
					}
					return true;
				}
			});
		}
	}
	/**
	 * Starts at -1, so the first group tap always clears expand_child_postion.
	 */
	private int lastClickedGroup = -1;
	/**
	 * Sort picker for course searches: each entry sets sortType, resets start, sets or clears
	 * isFree and reloads with the refresh flag; dir is never changed here, so the order keeps the
	 * direction set in onCreate.
	 */
	private void initSortPopupWindow() {
		View view = LayoutInflater.from(this).inflate(R.layout.popupwind_sort, null);
		popupWindow = new PopupWindow(view,(int) this.getResources().getDimension(R.dimen.dp200), LayoutParams.WRAP_CONTENT, true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setTouchable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setTouchInterceptor(new OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
		TextView all = (TextView) view.findViewById(R.id.all);
		all.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				start=0;
				sortType="";
				isFree = false;
				loadSearchData(false,search_key, categoryId, orgId, start, limit, sortType, courseType, dir, true, false);
			}
		});
		TextView thenew = (TextView) view.findViewById(R.id.thenew);
		thenew.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				start=0;
				sortType="time";
				isFree = false;
				loadSearchData(false,search_key, categoryId, orgId, start, limit, sortType, courseType, dir, true, false);
			}
		});
		
		TextView peopleair = (TextView) view.findViewById(R.id.peopleair);
		peopleair.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				start = 0;
				sortType="play";
				isFree = false;
				loadSearchData(false,search_key, categoryId, orgId, start, limit, sortType, courseType, dir, true, false);
			}
		});
		
		TextView free = (TextView) view.findViewById(R.id.free);
		free.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				start=0;
				sortType="free";
				// isFree stays true until another sort is chosen; refresh reads this field.
				isFree = true;
				loadSearchData(isFree,search_key, categoryId, orgId, start, limit, sortType, courseType, dir, true, false);
			}
		});
		
		TextView price = (TextView) view.findViewById(R.id.price);
		price.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				start=0;
				sortType="price";
				isFree = false;
				loadSearchData(false,search_key, categoryId, orgId, start, limit, sortType, courseType, dir, true, false);
			}
		});
		popupWindow.showAsDropDown(location, 0, (int) this.getResources().getDimension(R.dimen.dp5));

	}
	
	/**
	 * Set only by the sort popup, and read by mOnRefresh to decide the free filter on
	 * pull-to-refresh.
	 */
	private boolean isFree=false;

}
