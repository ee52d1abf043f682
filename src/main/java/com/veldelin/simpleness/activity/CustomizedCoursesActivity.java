/*
 * Shows the user's customized courses in three swipeable tabs: all, studied and not studied. Each
 * tab is a paged list filled from the server, and a right-side drawer lets the user filter by a
 * two-level category tree. requestCourseData fetches course pages on a thread pool and hands them
 * to mHandler, whose message codes choose which list to update. A full reload runs as a chain: the
 * all-courses reply triggers the not-studied request, whose reply triggers the studied request,
 * and only the last reply hides the loading dialog. getdingzhifeilei fetches category lists the
 * same way and feeds the drawer adapters through the handler, while clearData resets every paging
 * offset and flag before a new filter is applied.
 */
package com.veldelin.simpleness.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.simpleness.adapter.CustomizedCoursesAdapter;
import com.veldelin.simpleness.adapter.DingzhifenleiAdapter;
import com.veldelin.simpleness.adapter.DingzhifenleiExpandAdapter;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.entity.CustomerDingzhifeilei;
import com.veldelin.simpleness.entity.Dingzhifenlei;
import com.veldelin.simpleness.entity.Myclass;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.JsonParse;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.AppLog;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.SpUtils;
import com.veldelin.simpleness.utils.StringUtils;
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

/**
 * 定制课程（即：客户课程）
 * 
 */
@SuppressLint("HandlerLeak")
@SuppressWarnings({ "deprecation","unchecked" })
public class CustomizedCoursesActivity extends BaseActivity implements
		View.OnClickListener {
	// Drawer selection state is held in static fields, so it outlives this activity instance;
	// onCreate resets the three positions to their defaults each time.
	public static int first_list_postion = 0;// 一级列表当前点击的位置
	public static int expand_group_postion = -1;// 二级列表当前点击的组位置
	public static int expand_child_postion = -1;// 二级列表当前点击的子项位置
	// Top-level categories for the drawer, replaced wholesale on the UI thread when
	// getdingzhifeilei runs with classify 1, and indexed by first_list_postion.
	public static List<Dingzhifenlei> dingzhifenleilist = new ArrayList<Dingzhifenlei>();// 一级列表的数据源
	// ====================侧滑布局控件==================================
	private RelativeLayout rel_title;// 包含title信息的整个布局
	private ListView frist_class_list;// 定制分类第一级列表
	private ExpandableListView expand_list;// 定制分类第二级;列表(可折叠)
	private View view_mengban;// 搜索之后的蒙版
	private View view_bg;

	// =====================功能按钮,分页显示控件===============================
	private TextView txt_title;
	private ImageView img_back;// 返回按钮
	private LinearLayout lne_img_seach;
	private ImageView img_seach;// 搜索按钮
	private ImageView img_delete;// 删除正在输入的内容
	private LinearLayout lne_img_screen;
	private ImageView img_screen;// 筛选按钮
	private ImageView img_screen_back;// 侧滑布局标题的返回按钮
	private TextView screen_title;// 侧边栏标题后退
	private TextView screen_title_long;// 侧边栏标题后退
	private LinearLayout lne_last;
	private ImageView cursor; // ViewPager的滚动条
	private TextView course_all, course_alreadyStudy, course_notStudy; // 分页的标题

	// Order matters: indexes 0, 1 and 2 match the pager pages, so changeTabView can recolor a
	// title by page position.
	private LinkedList<TextView> txt_tab;// viewpager的标题的集合
	private ViewPager viewpager; // 页卡内容
	private RelativeLayout rel_search_edit;
	private TextView txt_cancel;
	private EditText edt_search;// 搜索内容

	// ===============ViewPager各个页面====================
	private View all_course_layout, already_course_layout,
			not_study_course_layout;
	private RelativeLayout all_course_no_data, already_course_no_data,
			not_study_course_no_data;
	private SingleLayoutListView allCourseList,// ListView控件
			alreadyCourseList, notStudyCourseList;// ListView控件
	private CustomizedCoursesAdapter allCourseAdapter,// Listview的Adapter
			alreadyCourseAdapter, notStudyCourseAdapter;// Listview的Adapter

	private final String TAG = "CustomizedCoursesActivity";

	// Second-level groups shown in expand_list; replaced when classify is 2, and one group's
	// children are refilled when classify is 3.
	private List<CustomerDingzhifeilei> expandlistdata = new ArrayList<CustomerDingzhifeilei>();// 二级列表的数据源

	// Handler code for an all-courses load-more reply; the studied and not-studied tabs use 90 and
	// 91, and codes 10 and 11 carry the initial load chain.
	private final int WHAT_DID_MORE = 22;
	// 标记当前哪个viewpagerPositin
	private int choosed = 0;
	// Set to 1 by every load-more and back to 0 by clearData; while nonzero, an empty server page
	// is reported as message 100 instead of the normal reply code.
	private int flag = 0;
	// True while a category filter is active; it selects the f_ offsets and makes each request
	// carry categoryId.
	private boolean fenleiflag = false;
	// 请求定制课程的分类数据
	private int categoryId = 0;
	// Shown as the title when the all-courses reply arrives; the handler shortens it in place to 8
	// characters plus an ellipsis.
	public String catename = "开通课程";// 分类名称
	private int limit = 12;// 请求条数
	// Next start offset per tab without a filter; each load-more adds 12 before requesting, so all
	// courses asks for 0, then 12, then 24.
	private int startall = 0, starty = 0, startn = 0;
	private int f_startall = 0, f_starty = 0, f_startn = 0;// 分类的初始值

	// 全部课程的数据源
	private List<Myclass> allCourseListData = new ArrayList<Myclass>();
	// 已学课程的数据源
	private List<Myclass> alreadyCourseListData = new ArrayList<Myclass>();
	// 未学课程的数据源
	private List<Myclass> notStudyCourseListData = new ArrayList<Myclass>();
	// handler发送消息的REQUEST TYPE
	private final int ALL_COURSE = 1;
	// The tab guards derive page indexes from these codes: ALL_COURSE - 1 = 0, ALREADY_COURSE - 2
	// = 1, and NOT_STUDY_COURSE itself is 2.
	private final int ALREADY_COURSE = 3;
	private final int NOT_STUDY_COURSE = 2;

	// ======================定制分类的二级列表的Adapter==================================
	private DingzhifenleiAdapter dzfl_Adapter;
	private DingzhifenleiExpandAdapter dzfl_ExpandAdapter;

	// =============滚动条的参数======================
	private int bmpW; // ViewPager滚动条的宽
	// Left margin that centers the cursor image within the first third of the screen width.
	private int pointerOffset;// ViewPager滚动条的偏移初始值
	// Distance between tab slots: two margins plus the image width, which equals one third of the
	// screen width.
	private int pageOffset;// ViewPager滚动条的偏移量
	// position_change and position_current hold the previous and current page, which changeTabView
	// uses to swap the highlight color.
	private int position_change;// ViewPager之前的position
	private int position_current;// ViewPager当前选中的position
	// Page the cursor currently sits on; resetCursorPosition animates from this slot and then
	// updates it.
	private int currIndex;// ViewPager当前的item
	private List<View> viewList = new ArrayList<View>();
	private AppContext appContext;
	private DrawerLayout drawerlayout;
	private LinearLayout drawerlinearlayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The network is checked before the first load; when offline, only a toast is shown and no
		// course request is made here.
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.activity_customized_course);
		appContext = (AppContext) getApplication();
		// Reset the static drawer state that an earlier instance of this activity may have left
		// behind.
		first_list_postion = 0;
		expand_group_postion = -1;
		expand_child_postion = -1;
		// Views must be looked up before initListener attaches listeners to them.
		initView();
		initListener();
		if (!UIUtils.isNetworkAvailable()) {
			ToastUtils.makeText(CustomizedCoursesActivity.this, "网络连接异常", Toast.LENGTH_SHORT);
		} else {
			DialogUtils.loading(CustomizedCoursesActivity.this, "正在加载");
			// Starts the three-request chain; this all-courses reply makes mHandler request the
			// not-studied list and then the studied list.
			requestCourseData(ALL_COURSE, "", 0, startall, limit, ALL_COURSE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	// 初始化控件
	private void initView() {
		// ===================功能按钮,分页显示控件================================
		txt_title = (TextView) findViewById(R.id.txt_title);
		// ===============侧边栏控件==============================
		// 侧边栏滑动容器
		drawerlayout = (DrawerLayout) findViewById(R.id.drawerlayout);
		drawerlayout.setOnClickListener(this);
		// 侧边栏容器布局
		drawerlinearlayout = (LinearLayout) findViewById(R.id.drawerlinearlayout);
		// The drawer cannot be swiped open; only the filter button opens it.
		drawerlayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
		frist_class_list = (ListView) findViewById(R.id.frist_class_list);
		expand_list = (ExpandableListView) findViewById(R.id.expand_list);

		// 包含title信息的整个布局
		rel_title = (RelativeLayout) findViewById(R.id.rel_title);
		rel_search_edit = (RelativeLayout) findViewById(R.id.rel_search_edit);
		txt_cancel = (TextView) findViewById(R.id.txt_cancel);
		txt_cancel.setOnClickListener(this);
		edt_search = (EditText) findViewById(R.id.edt_search);
		view_mengban = findViewById(R.id.view_mengban);
		view_bg = findViewById(R.id.view_bg);
		img_back = (ImageView) findViewById(R.id.img_back);
		img_back.setOnClickListener(this);
		lne_img_seach = (LinearLayout) findViewById(R.id.lne_img_seach);
		img_seach = (ImageView) findViewById(R.id.img_seach);
		lne_img_seach.setOnClickListener(this);
		img_delete = (ImageView) findViewById(R.id.img_delete);
		img_delete.setOnClickListener(this);
		lne_img_screen = (LinearLayout) findViewById(R.id.lne_img_screen);
		img_screen = (ImageView) findViewById(R.id.img_screen);// 筛选的按钮
		img_screen_back = (ImageView) findViewById(R.id.img_screen_back);// 侧边栏标题的返回键
		screen_title = (TextView) findViewById(R.id.screen_title);// 侧边栏标题(短)
		screen_title_long = (TextView) findViewById(R.id.screen_title_long);// 侧边栏标题(长)
		lne_last = (LinearLayout) findViewById(R.id.lne_last);// 侧边栏标题返回按钮(布具体体)

		lne_img_screen.setOnClickListener(this);
		img_screen_back.setOnClickListener(this);// screen_back
		lne_last.setOnClickListener(this);

		// ============ViewPager===================
		cursor = (ImageView) findViewById(R.id.cursor);//滚动条
		cursor.setOnClickListener(this);// 滚动条设置点击监听事件
		course_all = (TextView) findViewById(R.id.course_all);//全部课程标题
		course_all.setOnClickListener(this);// 全部课程标题点击事件
		course_notStudy = (TextView) findViewById(R.id.course_notStudy);//未学课程标题
		course_notStudy.setOnClickListener(this);// 未学课程标题点击事件
		course_alreadyStudy = (TextView) findViewById(R.id.course_alreadyStudy);//已学课程标签
		course_alreadyStudy.setOnClickListener(this);// 已学课程标题点击事件

		txt_tab = new LinkedList<TextView>();// viewpager的标题的集合
		txt_tab.add(course_all);// 全部课程
		txt_tab.add(course_alreadyStudy);// 已学课程
		txt_tab.add(course_notStudy);// 未学课程

		viewpager = (ViewPager) findViewById(R.id.viewpager);

		// All three pages inflate the same layout, so each findViewById below is scoped to its own
		// page root to get distinct views.
		all_course_layout = getLayoutInflater().inflate(
				R.layout.list_customized_course, null);
		already_course_layout = getLayoutInflater().inflate(
				R.layout.list_customized_course, null);
		not_study_course_layout = getLayoutInflater().inflate(
				R.layout.list_customized_course, null);

		all_course_no_data = (RelativeLayout) all_course_layout
				.findViewById(R.id.rel_no_data);// 数据为空时的布局
		already_course_no_data = (RelativeLayout) already_course_layout
				.findViewById(R.id.rel_no_data);// 数据为空时的布局
		not_study_course_no_data = (RelativeLayout) not_study_course_layout
				.findViewById(R.id.rel_no_data);// 数据为空时的布局

		allCourseList = (SingleLayoutListView) all_course_layout
				.findViewById(R.id.custom_course_class_list);
		alreadyCourseList = (SingleLayoutListView) already_course_layout
				.findViewById(R.id.custom_course_class_list);
		notStudyCourseList = (SingleLayoutListView) not_study_course_layout
				.findViewById(R.id.custom_course_class_list);

		allCourseListData.clear();

		viewList.add(all_course_layout);
		viewList.add(already_course_layout);
		viewList.add(not_study_course_layout);
		// The adapter's constructor installs itself on the pager as both adapter and page
		// listener, so no reference needs to be kept.
		new ViewPagerAdapter(viewList, viewpager);
		viewpager.setCurrentItem(0);

		// 初始化ViewPager滚动条的位置
		initCursorPosition();
		setDrawerLayoutWidth();

	}

	// 请求网络数据
	public void requestCourseData(final int type, final String isCompleted,
			final int categoryId, final int start, final int limit,
			final int handlerType) {
		// Runs off the UI thread and reports back only through mHandler. A non-empty list goes out
		// as handlerType with the parsed courses. An empty list goes out as 100 after a load-more
		// (flag != 0); otherwise it goes out as handlerType with no obj, which the handler shows
		// as the empty state.
		ThreadPoolUtil.getInstance()
				.execute(new Runnable() {
					public void run() {
						HashMap<String, String> params = new HashMap<String, String>();
						params.put("orgId", SpUtils.getInstance(
								CustomizedCoursesActivity.this).get(
								"netschoolId", ""));
						params.put("pageType", "pic");
						params.put("isCompleted", isCompleted);
						params.put("limit", String.valueOf(limit));
						params.put("start", String.valueOf(start));
						// Zero means no filter, so categoryId is left out of the request.
						if (categoryId != 0) {
							params.put("categoryId", String.valueOf(categoryId));
							AppLog.d(TAG, "categoryId =" + categoryId);
						}
						try {
							String strJson = HttpHelper.doCookiePost(
									CustomizedCoursesActivity.this,
									UrlHelper.customerCourseUrl, params);
							AppLog.d(TAG, strJson + "--");
							JSONObject jsonObject = new JSONObject(strJson);
							// A reply missing the result or list field throws JSONException here,
							// which is handled below as message 100.
							JSONArray  jsonArray = jsonObject.getJSONObject("result").getJSONArray("list");
							if (strJson != null && !"".equals(strJson)&&jsonArray.length()!=0) {
								List<Myclass> courseInfos = JsonParse
										.MyclassInfo(strJson);
								Message msg = new Message();
								msg.obj = courseInfos;
								msg.what = handlerType;
								mHandler.sendMessage(msg);
							} else {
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
							// Parse failures end loading as message 100. Any other error, such as
							// a failed connection, sends handlerType without courses, so the
							// initial chain still moves on to the next tab.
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

	// 初始化ViewPager滚动条的位置
	private void initCursorPosition() {
		// ===============滚动条===========================
		// 设置初始化的时候ViewPager的position = 0
		bmpW = BitmapFactory.decodeResource(getResources(), R.drawable.tiao)
				.getWidth();// 获取图片宽度
		// For a 1080-pixel screen and a 100-pixel image, pointerOffset = (360 - 100) / 2 = 130 and
		// pageOffset = 130 * 2 + 100 = 360, one tab's width.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		pointerOffset = ((screenW / 3) - bmpW) / 2;// 计算偏移量
		// 设定初始值,使滚动条在中间的位置
		Matrix matrix = new Matrix();
		matrix.postTranslate(pointerOffset, 0);
		cursor.setImageMatrix(matrix);
		// 设定ViewPager滚动条的偏移量
		pageOffset = pointerOffset * 2 + bmpW;

	}

	/*
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_back:// 返回的按钮
			finish();
			break;
		case R.id.img_screen_back:// 侧边栏返回键(短)
			drawerlayout.closeDrawer(Gravity.END);
			break;
		case R.id.lne_last:// 侧边栏返回键(具体体)
			screen_title.setText("分类");
			screen_title.setVisibility(View.VISIBLE);
			screen_title_long.setVisibility(View.GONE);
			img_screen_back.setVisibility(View.VISIBLE);
			lne_last.setVisibility(View.GONE);
			frist_class_list.setVisibility(View.VISIBLE);
			expand_list.setVisibility(View.GONE);
			for (int i = 1; i < expandlistdata.size(); i++) {
				expand_list.collapseGroup(i);
			}
			break;
		case R.id.lne_img_screen:// 筛选的按钮
			// The drawer toggles at once while the top-level categories load in the background.
			// The reply arrives as 103 on success, 106 for an empty list or 102 on error, and each
			// of these dismisses the dialog.
			if (UIUtils.isNetworkAvailable()) {
				if (drawerlayout.isDrawerOpen(Gravity.END)) {
					drawerlayout.closeDrawer(Gravity.END);
				} else {
					drawerlayout.openDrawer(Gravity.END);
				}
				DialogUtils.loading(CustomizedCoursesActivity.this, "正在加载");
				ThreadPoolUtil.getInstance().execute(new Runnable() {
							public void run() {
								getdingzhifeilei("", 1, -1);
							}
						});
			} else {
				ToastUtils.makeText(CustomizedCoursesActivity.this,
						"网络连接异常，请检查网络！", Toast.LENGTH_SHORT);
			}

			break;
		case R.id.lne_img_seach:// 搜索按钮的点击事件
			rel_title.setVisibility(View.INVISIBLE);
			rel_search_edit.setVisibility(View.VISIBLE);
			view_mengban.setVisibility(View.VISIBLE);
			edt_search.requestFocus();
			UIUtils.showSoftInput(appContext);
			break;
		case R.id.txt_cancel:// 取消搜索
			rel_title.setVisibility(View.VISIBLE);
			rel_search_edit.setVisibility(View.GONE);
			view_mengban.setVisibility(View.GONE);
			UIUtils.hideSoftInput(appContext, edt_search);
			break;
		case R.id.img_delete:// 清除正在输入的搜索内容
			edt_search.setText("");
			break;
		case R.id.course_all:// 全部课程的标题
			viewpager.setCurrentItem(0);
			break;
		case R.id.course_alreadyStudy:// 已学课程的标题
			viewpager.setCurrentItem(1);
			break;
		case R.id.course_notStudy:// 未学课程的标题
			viewpager.setCurrentItem(2);
			break;
		}
	}

	// Must run before switching category or returning to all courses, so the reload starts at
	// offset 0 and replies don't append to old rows. Resetting flag makes an empty first page show
	// the empty state rather than message 100.
	private void clearData() {
		allCourseListData.clear();
		alreadyCourseListData.clear();
		notStudyCourseListData.clear();
		flag = 0;
		startall = 0;
		starty = 0;
		startn = 0;
		f_startall = 0;
		f_starty = 0;
		f_startn = 0;
	}

	private void initListener() {
		// Each tab's load-more proceeds only if that tab is the visible one; otherwise, or when
		// offline, message 2 shows a network toast.
		allCourseList.setOnLoadListener(new SingleLayoutListView.OnLoadMoreListener() {
			public void onLoadMore() {
				flag = 1;// 加载数据的标记
				// ALL_COURSE - 1 is page 0, the all-courses tab.
				if (UIUtils.isNetworkAvailable() && choosed == ALL_COURSE - 1) {
					if (fenleiflag) {
						// The offset advances before the request, so the third filtered page asks
						// from 24 after earlier values of 0 and 12.
						f_startall += 12;
						requestCourseData(ALL_COURSE, "", categoryId,
								f_startall, limit, WHAT_DID_MORE);
					} else {
						startall += 12;
						requestCourseData(ALL_COURSE, "", 0, startall, limit,
								WHAT_DID_MORE);
					}

				} else {
					Message msg = new Message();
					msg.what = 2;
					mHandler.sendMessage(msg);
				}
			}

		});
		alreadyCourseList.setOnLoadListener(new SingleLayoutListView.OnLoadMoreListener() {
			public void onLoadMore() {
				flag = 1;
				if (UIUtils.isNetworkAvailable()
						&& choosed == ALREADY_COURSE - 2) {
					if (fenleiflag) {
						f_starty += 12;
						requestCourseData(ALREADY_COURSE, "completed",
								categoryId, f_starty, limit, 90);
					} else {
						starty += 12;
						requestCourseData(ALREADY_COURSE, "completed", 0,
								starty, limit, 90);
					}
				} else {
					Message msg = new Message();
					msg.what = 2;
					mHandler.sendMessage(msg);
				}

			}

		});
		notStudyCourseList.setOnLoadListener(new SingleLayoutListView.OnLoadMoreListener() {
			public void onLoadMore() {
				flag = 1;// 加载数据的标记
				if (UIUtils.isNetworkAvailable()
						&& choosed == NOT_STUDY_COURSE) {
					if (fenleiflag) {
						f_startn += 12;
						requestCourseData(NOT_STUDY_COURSE, "unCompleted",
								categoryId, f_startn, limit, 91);
					} else {
						startn += 12;
						requestCourseData(NOT_STUDY_COURSE, "unCompleted", 0,
								startn, limit, 91);
					}

				} else {
					Message msg = new Message();
					msg.what = 2;
					mHandler.sendMessage(msg);
				}

			}

		});

		// 全部课程点击监听
		allCourseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(CustomizedCoursesActivity.this,
						CourseDetailActivity_New.class);
				// List positions are shifted by one against the data list, so row 1 opens
				// allCourseListData.get(0); the other two tabs use the same shift.
				intent.putExtra("course_id",
						allCourseListData.get(position-1).courseId + "");
				startActivity(intent);

			}
		});

		// 已学课程的点击监听
		alreadyCourseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(CustomizedCoursesActivity.this,
						CourseDetailActivity_New.class);
				intent.putExtra("course_id",
						alreadyCourseListData.get(position-1).courseId + "");
				startActivity(intent);

			}
		});

		// 未学课程的点击监听
		notStudyCourseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(CustomizedCoursesActivity.this,
						CourseDetailActivity_New.class);
				intent.putExtra("course_id",
						notStudyCourseListData.get(position-1).courseId + "");
				startActivity(intent);

			}
		});

		// 侧滑布局定制分类的一级列表点击状态监听
		frist_class_list
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					// Row 0 clears any filter and reloads everything. A row with children fetches
					// its groups (classify 2) and keeps the drawer open. A leaf row applies its
					// category as a filter and reloads the three tabs from offset 0.
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// 如果网络可用
						if (UIUtils.isNetworkAvailable()) {
							DialogUtils.loading(
									CustomizedCoursesActivity.this, "正在加载");
							// Stored before any branch, because message 105 and the group-0 click
							// read the parent category through this index.
							first_list_postion = position;
							if (position == 0) {
								dzfl_Adapter.notifyDataSetChanged();
								catename = "开通课程";
								clearData();
								// Cleared after clearData, and the request passes category 0, so
								// the chained requests in mHandler use the unfiltered offsets.
								fenleiflag = false;
								drawerlayout.closeDrawer(Gravity.END);
								requestCourseData(ALL_COURSE,
										"", 0, startall, limit, ALL_COURSE);
							} else if (dingzhifenleilist.get(position).hasChildren) {
								categoryId = dingzhifenleilist.get(position).categoryId;
								ThreadPoolUtil.getInstance().execute(new Runnable() {
											public void run() {
												getdingzhifeilei(categoryId
														+ "", 2, -1);
											}
										});
							} else {
								// Set before the request so the chained not-studied and studied
								// requests in mHandler also send categoryId and use the f_
								// offsets.
								fenleiflag = true;
								dzfl_Adapter.notifyDataSetChanged();
								clearData();
								drawerlayout.closeDrawer(Gravity.END);
								categoryId = dingzhifenleilist.get(position).categoryId;
								catename = dingzhifenleilist.get(position).categoryName;
								requestCourseData(ALL_COURSE,
										"", categoryId, f_startall, limit,
										ALL_COURSE);
							}
						} else {
							ToastUtils.makeText(
									CustomizedCoursesActivity.this,
									"网络异常，请检查网络", Toast.LENGTH_LONG);
						}
					}
				});

		// 侧滑布局定制分类的二级列表点击状态监听
		expand_list
				.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
					// Every path returns true, so the list never toggles a group by itself and all
					// expansion is driven here. Group 0 stands for the parent category chosen in
					// the first level. Other unexpanded groups with children are expanded alone
					// and their children fetched (classify 3), while groups without children are
					// applied as a filter.
					public boolean onGroupClick(ExpandableListView parent,
							View v, final int groupPosition, long id) {
						AppLog.d(
								"onGroupClick",
								"groupPosition--"
										+ groupPosition
										+ "--isExpand---"
										+ expand_list
												.isGroupExpanded(groupPosition));
						// 如果网络可用
						if (UIUtils.isNetworkAvailable()) {

							expand_group_postion = groupPosition;
							// Redraws both adapters after expand_group_postion changes.
							dzfl_ExpandAdapter.notifyDataSetChanged();
							// Guarded because dzfl_Adapter is created only when message 103 is
							// handled.
							if (dzfl_Adapter != null) {
								dzfl_Adapter.notifyDataSetChanged();
							}
							if (groupPosition == 0) {//第一个
								DialogUtils.loading(CustomizedCoursesActivity.this);
								fenleiflag = true;
								clearData();
								drawerlayout.closeDrawer(Gravity.END);
								categoryId = dingzhifenleilist.get(first_list_postion).categoryId;
								catename = dingzhifenleilist.get(first_list_postion).categoryName;
								requestCourseData(ALL_COURSE,
										"", categoryId, f_startall, limit, ALL_COURSE);
							} else if (!expand_list.isGroupExpanded(groupPosition)) {
								DialogUtils.loading(CustomizedCoursesActivity.this);
								// categoryId is set even when the group only expands, because the
								// children fetch below reads it.
								categoryId = expandlistdata.get(groupPosition).categoryId;
								catename = expandlistdata.get(groupPosition).categoryName;
								// 如果二级列表的点击组中有子项,故再包装一组分页
								if (expandlistdata.get(groupPosition).hasChildren) {
									// With four groups and groupPosition 2, groups 0, 1 and 3
									// collapse and group 2 expands.
									for (int i = 0; i < expandlistdata.size(); i++) {
										if (groupPosition != i) {
											expand_list.collapseGroup(i);
										} else {
											expand_list.expandGroup(i);
										}
									}
									ThreadPoolUtil.getInstance().execute(new Runnable() {
												public void run() {
													getdingzhifeilei(categoryId + "", 3,groupPosition);
												}
											});
									return true;
								}else {//如果收起,请求网络,进行刷新点击的标题对应的数据
									expand_list.collapseGroup(groupPosition);
									fenleiflag = true;
									clearData();
									drawerlayout.closeDrawer(Gravity.END);
									requestCourseData(ALL_COURSE,
											"", categoryId, f_startall, limit,
											ALL_COURSE);
								}
								
								
							} else {
								// A click on an already expanded group only collapses it, without
								// reloading courses.
								expand_list.collapseGroup(groupPosition);
							}
						} else {
							ToastUtils.makeText(
									CustomizedCoursesActivity.this,
									"网络异常，请检查网络", Toast.LENGTH_LONG);
						}
						return true;
					}
				});
		expand_list
				.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
					// The drawer closes before the network check, so it closes even when offline.
					// Child 0 stands for the whole group, so its category comes from the group
					// itself; any other child supplies its own id and name.
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition,
							long id) {
						drawerlayout.closeDrawer(Gravity.END);
						if (UIUtils.isNetworkAvailable()) {
							DialogUtils.loading(CustomizedCoursesActivity.this);
							fenleiflag = true;
							expand_child_postion = childPosition;
							dzfl_ExpandAdapter.notifyDataSetChanged();
							clearData();
							if (childPosition == 0) {
								categoryId = expandlistdata.get(groupPosition).categoryId;
								catename = expandlistdata.get(groupPosition).categoryName;
								requestCourseData(ALL_COURSE,
										"", categoryId, f_startall, limit,
										ALL_COURSE);
							} else {
								categoryId = expandlistdata.get(groupPosition).getDingzhifenleis().get(
														childPosition).categoryId;
								catename = expandlistdata.get(groupPosition).getDingzhifenleis().get(
														childPosition).categoryName;
								requestCourseData(ALL_COURSE,
										"", categoryId, f_startall, limit,
										ALL_COURSE);
							}
						} else {
							ToastUtils.makeText(
									CustomizedCoursesActivity.this,
									"网络异常，请检查网络", Toast.LENGTH_LONG);
						}
						return true;
					}
				});

		// 搜索框的监听输入事件
		edt_search.addTextChangedListener(new TextWatcher() {
			// Holds the latest text from onTextChanged for the length check in afterTextChanged.
			private CharSequence text;
			private int editStart;
			private int editEnd;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				text = s;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// The clear button shows only when the trimmed text is non-empty.
				if (TextUtils.isEmpty(edt_search.getText().toString().trim())) {
					img_delete.setVisibility(View.GONE);
				} else {
					img_delete.setVisibility(View.VISIBLE);
				}
				editStart = edt_search.getSelectionStart();
				editEnd = edt_search.getSelectionEnd();
				// Past 50 characters, the character just before the cursor is removed. For
				// example, typing a 51st character at the end, with the cursor at 51, deletes the
				// range 50 to 51 and leaves 50.
				if (text.length() > 50) {
					ToastUtils.makeText(CustomizedCoursesActivity.this,
							"长度不能超过50个字", Toast.LENGTH_SHORT);
					s.delete(editStart - 1, editEnd);
					int tempSelection = editEnd;
					// Resetting the text fires this watcher again, but the text is then at most 50
					// characters, so this branch is skipped.
					edt_search.setText(s);
					edt_search.setSelection(tempSelection);
				}
			}
		});
		edt_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				boolean handled = false;
				// Only the keyboard's search action is consumed; other actions return false so
				// their default handling runs.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					String search_key = edt_search.getText().toString().trim();
					if (TextUtils.isEmpty(search_key)) {
						ToastUtils.makeText(CustomizedCoursesActivity.this,
								"请输入搜索内容", Toast.LENGTH_SHORT);
					} else {
						UIUtils.hideSoftInput(appContext, edt_search);
						if (!StringUtils.isEmpty(search_key)) {
							// The box is emptied and the title bar restored before the results
							// screen opens, so this screen is back in its normal state on return.
							edt_search.setText("");
							rel_title.setVisibility(View.VISIBLE);
							rel_search_edit.setVisibility(View.GONE);
							view_mengban.setVisibility(View.GONE);
							Intent intent = new Intent(
									CustomizedCoursesActivity.this,
									CustomerSearchResultActivity.class);
							intent.putExtra("key", search_key);
							startActivity(intent);
						}
					}

					handled = true;
				}
				return handled;
			}
		});

	}
	/*
	 * handler消息
	 */
	private Handler mHandler = new Handler() {
		// Built while the activity is constructed on the UI thread, so messages are handled on the
		// main looper and may touch views; worker threads reach the views only through here.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case (ALL_COURSE): {
				// Truncation rewrites catename itself: a 10-character name becomes its first 8
				// characters plus "...", and a later pass leaves that 11-character result
				// unchanged.
				if (catename.length() > 8) {
					catename = catename.substring(0, 8) + "...";
				}
				txt_title.setText(catename);
				List<Myclass> courses = (List<Myclass>) msg.obj;
				if (courses != null && courses.size() > 0) {
					allCourseListData.addAll(courses);
					// The adapter is built on the first non-empty reply and reused after that,
					// wrapping the same list, so addAll plus a notify is enough.
					if (allCourseAdapter != null) {
						allCourseAdapter.notifyDataSetChanged();
					} else {
						allCourseAdapter = new CustomizedCoursesAdapter(
								CustomizedCoursesActivity.this, allCourseListData,1);
						allCourseList.setAdapter(allCourseAdapter);
					}
					// A page shorter than 12 items means nothing is left, so paging and its footer
					// are turned off for this tab.
					if (courses.size() < 12) {
						allCourseList.setAutoLoadMore(false);
						allCourseList.setCanLoadMore(false);
						allCourseList.removeFooter();
					} else {
						allCourseList.setAutoLoadMore(true);
						allCourseList.setCanLoadMore(true);
					}
					allCourseList.setVisibility(View.VISIBLE);
					all_course_no_data.setVisibility(View.GONE);
				} else {
					allCourseList.setAutoLoadMore(false);
					all_course_no_data.setVisibility(View.VISIBLE);
					allCourseList.setVisibility(View.GONE);
				}
				// The not-studied list is cleared just before its request, so the chained reply
				// replaces its rows rather than appending to them.
				notStudyCourseListData.clear();
				if (fenleiflag) {
					requestCourseData(NOT_STUDY_COURSE, "unCompleted",
							categoryId, f_startn, limit, 10);
				} else {
					requestCourseData(NOT_STUDY_COURSE, "unCompleted", 0,
							startn, limit, 10);
				}
			}
				break;

			case (103): {
				if (dzfl_Adapter != null) {
					dzfl_Adapter.notifyDataSetChanged();
				} else {
					dzfl_Adapter = new DingzhifenleiAdapter(
							CustomizedCoursesActivity.this, dingzhifenleilist);
					frist_class_list.setAdapter(dzfl_Adapter);
				}
				if (!DialogUtils.isDissMissLoading()) {
					DialogUtils.dismissLoading();
					AppLog.d(TAG, "case 103 DialogUtils.dismissLoading()"
							+ DialogUtils.isDissMissLoading());
				}
				break;
			}
			// Second link of the chain: shows not-studied courses under the same rules as the
			// all-courses case, then requests studied courses, whose reply comes back as 11.
			case (10): {
				List<Myclass> courses = (List<Myclass>) msg.obj;
				if (courses != null && courses.size() > 0) {
					notStudyCourseListData.addAll(courses);
					if (notStudyCourseAdapter != null ) {
						notStudyCourseAdapter.notifyDataSetChanged();
					} else {
						notStudyCourseAdapter = new CustomizedCoursesAdapter(
								CustomizedCoursesActivity.this,
								notStudyCourseListData,2);
						notStudyCourseList.setAdapter(notStudyCourseAdapter);
					}
					if (courses.size() < 12) {
						notStudyCourseList.setAutoLoadMore(false);
						notStudyCourseList.setCanLoadMore(false);
						notStudyCourseList.removeFooter();
					} else {
						notStudyCourseList.setAutoLoadMore(true);
						notStudyCourseList.setCanLoadMore(true);
					}
					notStudyCourseList.setVisibility(View.VISIBLE);
					not_study_course_no_data.setVisibility(View.GONE);
				} else {
					notStudyCourseList.setAutoLoadMore(false);
					not_study_course_no_data.setVisibility(View.VISIBLE);
					notStudyCourseList.setVisibility(View.GONE);
				}
				// Cleared for the same reason as the not-studied list before the last request of
				// the chain.
				alreadyCourseListData.clear();
				if (fenleiflag) {
					requestCourseData(ALREADY_COURSE, "completed", categoryId,
							f_starty, limit, 11);
				} else {
					requestCourseData(ALREADY_COURSE, "completed", 0, starty,
							limit, 11);
				}
			}
				break;
			case (11): {
				List<Myclass> courses = (List<Myclass>) msg.obj;
				if (courses != null && courses.size() > 0) {
					alreadyCourseListData.addAll(courses);
					if ( alreadyCourseAdapter != null) {
						alreadyCourseAdapter.notifyDataSetChanged();
					} else {
						alreadyCourseAdapter = new CustomizedCoursesAdapter(
								CustomizedCoursesActivity.this,
								alreadyCourseListData,3);
						alreadyCourseList.setAdapter(alreadyCourseAdapter);
					}

					if (courses.size() < 12) {
						alreadyCourseList.setAutoLoadMore(false);
						alreadyCourseList.setCanLoadMore(false);
						alreadyCourseList.removeFooter();
					} else {
						alreadyCourseList.setAutoLoadMore(true);
						alreadyCourseList.setCanLoadMore(true);
					}
					alreadyCourseList.setVisibility(View.VISIBLE);
					already_course_no_data.setVisibility(View.GONE);
				} else {
					alreadyCourseList.setAutoLoadMore(false);
					already_course_no_data.setVisibility(View.VISIBLE);
					alreadyCourseList.setVisibility(View.GONE);
				}
				// Only this final link of the chain hides the background view and the loading
				// dialog.
				view_bg.setVisibility(View.GONE);
				DialogUtils.dismissLoading();
				AppLog.d(TAG, "case 11 DialogUtils.dismissLoading()"
						+ DialogUtils.isDissMissLoading());
			}
				break;
			// Load-more replies append to the existing list; unlike the first page, the footer
			// stays and onLoadMoreComplete ends the list's loading state.
			case (WHAT_DID_MORE): {

				List<Myclass> allMoreTemp = (List<Myclass>) msg.obj;
				if (allMoreTemp != null && allMoreTemp.size() > 0) {
					allCourseListData.addAll(allMoreTemp);
					if (allMoreTemp.size() < 12) {
						allCourseList.setAutoLoadMore(false);
						allCourseList.setCanLoadMore(false);
					} else {
						allCourseList.setAutoLoadMore(true);
						allCourseList.setCanLoadMore(true);
					}

				}

				// Called even for an empty reply, so the list leaves its loading state; it relies
				// on the adapter created by the first page.
				allCourseAdapter.notifyDataSetChanged();
				allCourseList.onLoadMoreComplete();
			}
				break;
			case (90): {

				List<Myclass> alreadyMoreTemp = (List<Myclass>) msg.obj;
				if (alreadyMoreTemp != null && alreadyMoreTemp.size() > 0) {
					alreadyCourseListData.addAll(alreadyMoreTemp);
					if (alreadyMoreTemp.size() < 12) {
						alreadyCourseList.setAutoLoadMore(false);
						alreadyCourseList.setCanLoadMore(false);
					} else {
						alreadyCourseList.setAutoLoadMore(true);
						alreadyCourseList.setCanLoadMore(true);
					}

				}

				alreadyCourseAdapter.notifyDataSetChanged();
				alreadyCourseList.onLoadMoreComplete();
			}
				break;
			case (91): {
				List<Myclass> notStudyMoreTemp = (List<Myclass>) msg.obj;
				if (msg.obj != null) {
					notStudyCourseListData.addAll(notStudyMoreTemp);
					if (notStudyMoreTemp.size() < 12) {
						notStudyCourseList.setAutoLoadMore(false);
						notStudyCourseList.setCanLoadMore(false);
					} else {
						notStudyCourseList.setAutoLoadMore(true);
						notStudyCourseList.setCanLoadMore(true);
					}

				}
				notStudyCourseAdapter.notifyDataSetChanged();
				notStudyCourseList.onLoadMoreComplete();

			}
				break;

			// Codes 18, 19 and 20 each stop automatic paging for one tab and drop its footer.
			case (18): {// 全部课程配载
				allCourseList.setAutoLoadMore(false);
				allCourseList.removeFooter();
				allCourseList.onLoadMoreComplete();
			}
				break;

			case (19): {// 未学课程加载
				notStudyCourseList.setAutoLoadMore(false);
				notStudyCourseList.removeFooter();
				notStudyCourseList.onLoadMoreComplete();
			}
				break;

			case (20): {// 已学课程的加载
				alreadyCourseList.setAutoLoadMore(false);
				alreadyCourseList.removeFooter();
				alreadyCourseList.onLoadMoreComplete();
			}
				break;

			// Sent by the load-more listeners when offline or when the tab is not the visible one.
			case (2): {// 网络错误情况
				ToastUtils.makeText(CustomizedCoursesActivity.this,
						"网络连接异常，请检查网络", Toast.LENGTH_LONG);
				break;
			}

			// Builds the expandable adapter on first use, then swaps the drawer from the
			// first-level list to the group list.
			case (104): {		
				if (dzfl_ExpandAdapter != null) {
					dzfl_ExpandAdapter.notifyDataSetChanged();
				} else {
					dzfl_ExpandAdapter = new DingzhifenleiExpandAdapter(CustomizedCoursesActivity.this, expandlistdata, expand_list);
					expand_list.setAdapter(dzfl_ExpandAdapter);
				}
				frist_class_list.setVisibility(View.GONE);
				expand_list.setVisibility(View.VISIBLE);
				if (!DialogUtils.isDissMissLoading()) {
					DialogUtils.dismissLoading();
					AppLog.d(TAG, "case 104 DialogUtils.dismissLoading()"
							+ DialogUtils.isDissMissLoading());
				}
				break;
			}
			// Titles the drawer with the chosen first-level category, using the long text view for
			// names over 8 characters, and shows the back row in place of the close button.
			case (105): {
				img_screen_back.setVisibility(View.GONE);
				lne_last.setVisibility(View.VISIBLE);
				if (dingzhifenleilist.get(first_list_postion).categoryName
						.length() > 8) {
					screen_title.setVisibility(View.GONE);
					screen_title_long.setVisibility(View.VISIBLE);
					screen_title_long
							.setText(dingzhifenleilist.get(first_list_postion).categoryName);
				} else {
					screen_title.setVisibility(View.VISIBLE);
					screen_title_long.setVisibility(View.GONE);
					screen_title
							.setText(dingzhifenleilist.get(first_list_postion).categoryName);

				}
				break;

			}
			case (106): {//该分类下没有子目录
				if (!DialogUtils.isDissMissLoading()) {
					DialogUtils.dismissLoading();
					AppLog.d(TAG, "case 106 DialogUtils.dismissLoading()"
							+ DialogUtils.isDissMissLoading());
				}
				ToastUtils.makeText(CustomizedCoursesActivity.this, "暂无分类", Toast.LENGTH_LONG);
				break;

			}

			case (102): {
				if (!DialogUtils.isDissMissLoading()) {
					DialogUtils.dismissLoading();
					AppLog.d(TAG, "case 102 DialogUtils.dismissLoading()"
							+ DialogUtils.isDissMissLoading());
				}
				ToastUtils.makeText(CustomizedCoursesActivity.this,
						"取分类失败，网络异常或用户已下线", Toast.LENGTH_LONG);
				break;

			}
			
			// Reached after an empty load-more page or any parse failure; the toast appears only
			// when flag shows that a load-more happened. Paging is stopped only on the visible
			// tab, found through choosed, and the dialog is dismissed.
			case (100): {
				if (flag != 0) {
					Toast.makeText(CustomizedCoursesActivity.this, "没有更多的数据可加载",
							Toast.LENGTH_SHORT).show();
				}
				// 加载更多
				if (choosed == ALL_COURSE - 1) {
					allCourseList.setAutoLoadMore(false);
					allCourseList.setCanLoadMore(false);
					allCourseList.onLoadMoreComplete();
				}
				if (choosed == ALREADY_COURSE - 2) {
					alreadyCourseList.setAutoLoadMore(false);
					alreadyCourseList.setCanLoadMore(false);
					alreadyCourseList.onLoadMoreComplete();
				}
				if (choosed == NOT_STUDY_COURSE) {
					notStudyCourseList.setAutoLoadMore(false);
					notStudyCourseList.setCanLoadMore(false);
					notStudyCourseList.onLoadMoreComplete();
				}

				DialogUtils.dismissLoading();
				AppLog.d(TAG, "case 100 DialogUtils.dismissLoading()"
						+ DialogUtils.isDissMissLoading());
			}
				break;
			}
		}

	};
	// Serves the three fixed page views and listens for page changes to move the highlight and
	// cursor.
	private class ViewPagerAdapter extends PagerAdapter implements
			ViewPager.OnPageChangeListener {
		private List<View> viewLists;
		private ViewPager viewPager;

		public ViewPagerAdapter(List<View> list, ViewPager viewPager) {
			super();
			viewLists = list;
			this.viewPager = viewPager;
			// A limit of 3 keeps all three pages attached, so their lists keep their rows and
			// scroll state while swiping.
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
			return view == object;
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// choosed drives the load-more guards and message 100; currentPageIndex mirrors the
			// page in a static field.
			if (choosed != position) {
				choosed = position;
			}
			currentPageIndex = position;
			// The old page is saved before position_current is overwritten, so moving from 0 to 2
			// restores tab 0's color and highlights tab 2.
			position_change = position_current;
			position_current = position;
			changeTabView(position_change, position_current);
			resetCursorPosition(position, pageOffset);
		}
	}

	private void setDrawerLayoutWidth() {
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		DrawerLayout.LayoutParams layoutParams = (DrawerLayout.LayoutParams) drawerlinearlayout
				.getLayoutParams();
		// Integer division runs first: a 1080-pixel screen gives 1080 / 6 * 5 = 900, and a
		// 1000-pixel screen gives 166 * 5 = 830.
		layoutParams.width = width / 6 * 5;
		drawerlinearlayout.setLayoutParams(layoutParams);
	}

	// 滚动条的动画效果
	private void resetCursorPosition(int position, int offset) {
		// Slides from the current slot to the new one; with offset 360, moving from page 0 to 2
		// goes from 0 to 720 pixels. Fill-after keeps the cursor there once the 200 ms run ends.
		if (position >= 0 && position <= 3) {
			if (currIndex != position) {
				Animation animation = new TranslateAnimation(currIndex * offset,
						position * offset, 0, 0);
				currIndex = position;
				animation.setFillAfter(true);
				animation.setDuration(200);
				cursor.startAnimation(animation);
			}
		}
	}

	// Written in onPageSelected; being static, it keeps the last page after this instance is gone.
	public static int currentPageIndex = 0;

	// 标题选中时的状态颜色改变处理
	private void changeTabView(int position_change, int position_current) {
		// Relies on txt_tab's fixed order: 0 all, 1 studied, 2 not studied.
		txt_tab.get(position_change).setTextColor(
				getResources().getColor(R.color.font_other_color));
		txt_tab.get(position_current).setTextColor(
				getResources().getColor(R.color.theme_color));
	}

	// 定制课程的分类
	public void getdingzhifeilei(String categoryId, int classify,int groupPosition) {
		// Blocking, so callers run it on the thread pool. classify chooses what is fetched: 1 the
		// top-level list without categoryId, 2 the groups under a first-level category, 3 the
		// children of expandlistdata at groupPosition. Success sends 103, 105 then 104, or 104
		// respectively; an empty list sends 106 and any error 102.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("orgId",
				SpUtils.getInstance(CustomizedCoursesActivity.this).get(
						"netschoolId", ""));
		params.put("itemType", "orgOpen");
		params.put("itemId", SpUtils.getInstance(CustomizedCoursesActivity.this)
				.get("netschoolId", ""));
		if (1 != classify) {
			params.put("categoryId", categoryId);
		}

		try {
			String json = HttpHelper.doCookiePost(CustomizedCoursesActivity.this,
					UrlHelper.customerCourseScreenUrl, params);
			JSONObject jsonObject = new JSONObject(json);
			JSONArray  jsonArray = jsonObject.getJSONObject("result").getJSONArray("list");
			if (json != null && !"".equals(json)&&jsonArray.length()!=0) {
				// The lists that the drawer's adapters show are refilled on the UI thread, before
				// the messages below are handled.
				if (1 == classify) {
					final List<Dingzhifenlei> fenlei = JsonParse.getFenlei2(json);
					mHandler.post(new Runnable() {
						public void run() {
							dingzhifenleilist.clear();
							dingzhifenleilist.addAll(fenlei);
						}
					});
					Message m = new Message();
					m.what = 103;
					mHandler.sendMessage(m);
				}else {
					if (2 == classify) {
						final List<CustomerDingzhifeilei> fenlei = JsonParse.getFenlei(json);
						mHandler.post(new Runnable() {
							public void run() {
								expandlistdata.clear();
								expandlistdata.addAll(fenlei);
							}
						});
						Message m = new Message();
						m.what = 105;
						mHandler.sendMessage(m);
						
					}else if (3 == classify) {
						final List<Dingzhifenlei> fenlei = JsonParse.getFenlei2(json);
						mHandler.post(new Runnable() {
							public void run() {
								// The group's children are cleared and then refilled, so expanding
								// the group again replaces them instead of adding duplicates.
								expandlistdata.get(groupPosition).dingzhifenleis.clear();
								if (expandlistdata.get(groupPosition).dingzhifenleis.size()==0) {
									expandlistdata.get(groupPosition).dingzhifenleis.addAll(fenlei);
								}
							}
						});
					}
					// Classify 2 and 3 both end here, after any 105, so the group list is shown
					// once its data has been posted ahead of this message.
					Message m = new Message();
					m.what = 104;
					mHandler.sendMessage(m);
				}
			} else {
				Message m = new Message();
				m.what = 106;
				mHandler.sendMessage(m);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Message m = new Message();
			m.what = 102;
			mHandler.sendMessage(m);
		}
	}
}
