package com.veldelin.simpleness.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.simpleness.adapter.CourseContent02ListAdapter;
import com.veldelin.simpleness.adapter.CourseDownloadAdapter;
import com.veldelin.simpleness.adapter.CoursedetailPagerAdapter;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.db.DatabaseUtil;
import com.veldelin.simpleness.dialog.ASCDialog;
import com.veldelin.simpleness.dialog.ASCDialog_Pay;
import com.veldelin.simpleness.download.DownloadDao;
import com.veldelin.simpleness.entity.ChildrenCourse;
import com.veldelin.simpleness.entity.Collect;
import com.veldelin.simpleness.entity.CourseContent;
import com.veldelin.simpleness.entity.CourseInfo;
import com.veldelin.simpleness.entity.CourseUrl;
import com.veldelin.simpleness.entity.DownloadItem;
import com.veldelin.simpleness.entity.DownloadTask;
import com.veldelin.simpleness.entity.FirstLayerComment;
import com.veldelin.simpleness.entity.KnowledgeBaseInfo;
import com.veldelin.simpleness.entity.SyncCourceProgress;
import com.veldelin.simpleness.entity.newExercisesContent;
import com.veldelin.simpleness.exercise.ExercisesContent;
import com.veldelin.simpleness.exercise.ExercisesName;
import com.veldelin.simpleness.exercise.MultiplechoiceActivity;
import com.veldelin.simpleness.exercise.TestPaper;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.service.DownloadService;
import com.veldelin.simpleness.swipebacklayout.PreferenceUtils;
import com.veldelin.simpleness.swipebacklayout.SwipeBackLayout;
import com.veldelin.simpleness.utils.AppLog;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.DownFile;
import com.veldelin.simpleness.utils.DownloadConstant;
import com.veldelin.simpleness.utils.HandlerTypeUtils;
import com.veldelin.simpleness.utils.JsonUtil;
import com.veldelin.simpleness.utils.MD5Util;
import com.veldelin.simpleness.utils.PageReader;
import com.veldelin.simpleness.utils.PdfUtils;
import com.veldelin.simpleness.utils.SpUtils;
import com.veldelin.simpleness.utils.StringUtils;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIHelper;
import com.veldelin.simpleness.utils.UIUtils;
import com.huishijiaoyu.R;
import com.alipay.sdk.app.PayTask;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONArray;
import org.json.JSONObject;
import threeshare.ThreeShare;

/**
 * Implementing DownloadConstant brings its constants into this class's scope without
 * qualification. The class also registers itself as the listener for item clicks, clicks, check
 * changes, list scrolling and touches.
 */
public class CourseDetailActivity_New extends BaseActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener,
		CompoundButton.OnCheckedChangeListener, AbsListView.OnScrollListener,
		View.OnTouchListener, DownloadConstant {
	private static final String TAG = "CourseDetailActivity_New";
	// title_course_textView: 课程名称
	// duration_course_textView: 课程时长
	// postTime_course_textView: 课程发布日期
	// orgName_course_textView: 机构名字
	// text_play_textView: 播放/购买按钮文字
	// text_collect_textView: 课程收藏
	// price_course_textView: 课程价格
	private TextView title_course_textView, duration_course_textView,
			postTime_course_textView, orgName_course_textView,
			text_play_textView, text_collect_textView,price_course_textView;
	// layout_download: 下载课程
	private LinearLayout layout_play, layout_collect, layout_download,
			layout_content;
	private PopupWindow popupWindow;
	// download down.
	private AppContext appContext;
	private DownloadDao downloadDao;

	private ImageView playBtn_bigImage;
	private ImageView image_play_imageView; // 播放/购买按钮图标
	private ImageView image_course_imageView; // 课程图片
	private ImageView image_collect_imageView; // 课程收藏的图片
	private CoursewareAdapter treeAdapter;
	private PracticeAdapter testAdapter;
	private CourseDownloadAdapter courseDownloadAdapter;
	private CommentAdapter_CourseDetail commentAdapter_CourseDetail;
	/** 数据库 */
	private DatabaseUtil databaseUtil;
	private RelativeLayout layout_viewPager;
	private ViewPager viewPager_courseDetail;
	private ScrollView scrollView_describe;// 描述滑动布局
	
	private LinkedList<View> tabViews;
	LinkedList<TextView> tabs;
	private CourseContent02ListAdapter courseContent02ListAdapter;

	private String payTitle; // 购买页标题
	private String payMode;
	private String coursewareId;
	private int currentPosition;
	private int changePosition;

	/**
	 * Starts empty rather than null, so string operations on it before assignment do not throw.
	 */
	private String uuid = "";

	private EditText et_assess;
	private ListView listView_exercise;
	private ListView listView_layout_content_courseDetailActivity, listView2_layout_content_courseDetailActivity;
	private ExpandableListView activity_course_detail_assess_layout_lv;

	private View assess_layout;
	private CheckBox ck_checkall;
	private CheckBox checkBox_showWindow; // 收起播放、购买等界面的checkBox
	private CheckBox checkBox_showWindow_assess; // 收起播放、购买等界面的checkBox
	private TextView textshare;
	private TextView send;

	private String itemId;
	private Button quxiao;
	private TextView miaoshu;

	private LinkedList<Map<Integer, Integer>> allTimeAndId;
	private KnowledgeBaseInfo knowledgeBaseInfo;

	private View exercise_layout;

	private DownloadItem downloadItem;

	/**
	 * Built when each instance is created, so every activity instance holds its own reference
	 * obtained under the "com.umeng.share" descriptor.
	 */
	final UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share");

	private LinkedList<CourseContent> exerciseContentLists;// 测试成员
	private LinkedList<CourseContent> courseContentLists;// 课件成员

	private LinkedList<Integer> timeList;

	private String snapshotId; // 课程快照Id

	private String price_course; // 课程价格文本
	public CourseInfo courseInfo;//课程信息
	private String orgId;

	private String courseId;
	private RadioButton dialog_pay_balance, dialog_pay_studyCard;
	private RadioGroup payModeGroup;

	ASCDialog_Pay m_ASCDialog_pay;

	private ArrayList<CourseContent> courseDownloadList;
	private ArrayList<Boolean> courseDownloadCheckStatus;
	private ArrayList<Boolean> courseDownloadStatus;

	/**
	 * ImageLoader.getInstance() returns the process-wide loader, so this field is shared state
	 * rather than a per-activity loader.
	 */
	private final ImageLoader imageLoader = ImageLoader.getInstance();

	/**
	 * Static, so these are shared by every instance of the activity and outlive any single one. A
	 * value left here by an earlier screen is still visible to the next.
	 */
	public static HashMap<String, String> map;
	public static ArrayList<HashMap<String, String>> list;

	String[] downloadUrls = null;
	ArrayList<String> strings = new ArrayList<String>();
	String videoRequestUrl;
	String videoAddress;

	ASCDialog m_ASCDialog;
	ASCDialog m_ASCDialog1;
	private ASCDialog dialog_courseIsNull;
	TextView m_dialog_msg_id;
	private Button m_dialog_ok_btn_id;
	private Button m_dialog_cancel_btn_id;

	private Double orgBalance;
	private Double balance;

	private int accountid;

	private boolean isLoadOver;// 用来标记评论是否加载完毕
	
	private String marqueeColor;
	private String video_title;
	// 播放器跑马灯
	private boolean showMarquee;
	private boolean playflag;
	
	private boolean isCollect; // 是否已收藏
	private Collect m_collect;
	CourseUrl m_courseurl;
	private int position_assess;
	private Button quedingxiazai;
	private boolean isFromCollect;
	private String orgLogoUrl;
	private int orgLogoLocation;
	// 播放器机构logo
	private boolean showOrgLogo;
	private TextView nopinglun;

	/**
	 * Final, so the same list object is kept for the whole lifetime of the activity. Contents can
	 * change, but the reference cannot.
	 */
	private final LinkedList<FirstLayerComment> allList = new LinkedList<FirstLayerComment>();
	/**
	 * These start as not loading and offset zero, so the first fetch of comments begins at the
	 * start.
	 */
	private boolean isLoading = false;// 是否正在加载评论
	private int loadStart = 0;
	private View moreView;

	private boolean isFirstIn;
	private boolean isFromSplash;
	/**
	 * Starts at zero for each new instance.
	 */
	private int checkTime = 0; 

	private boolean expandableListViewIsBottom;
	
	/**
	 * Static, so the value persists across instances and is visible to any code that reads this
	 * class.
	 */
	public static String invoiceId;
	
	public static final String APP_ID = "YOUR_WECHAT_APP_ID";
	public static final String PARTNER_ID = "YOUR_PARTNER_ID";

	private IWXAPI api;
	wxPayResultReceiver wxPayResultReceiver;
	
	private final static String EXERCISE_TAG = "CourseDetailActivity_New_Exercise";
	/**
	 * This constant is null and has the same simple name as the imported ExercisesName type. A
	 * bare use of the name is resolved by context: as the type where a type is expected, and as
	 * this null field where a value is expected.
	 */
	public static final String ExercisesName = null;
	
	private TextView tab_describe_textview;
	private TextView tab_detail_textview;// 课程详情tab
	private TextView tab_comment_textview;
	private TextView erji;
	private TextView sanji;
	private TextView yiji;
	private TextView tab_exercise_textview;// 配套练习
	private TextView dialog_msg_title;
	private TextView dialog_msg_courseTime;
	private TextView dialog_msg_orgName;
	private TextView dialog_msg_price;
	private TextView all_title; // 顶部"专业详情|科目详情|课程详情"标题
	
	LayoutInflater mInflater;
	
	private Intent mIntent;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		DialogUtils.dismissLoading();
		if (m_ASCDialog_pay != null) {
			if (m_ASCDialog_pay.isShowing()) {
				m_ASCDialog_pay.dismiss();
				m_ASCDialog_pay = null;
			}
		}
		// Registration happens in initData during onCreate, so this pairs with it once per
		// instance.
		unregisterReceiver(wxPayResultReceiver);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.course_details_activity);
		init();
		ThreeShare.addPlatform(this);

	}

	@Override
	protected void onResume() {
		super.onResume();

		if (m_ASCDialog_pay != null) {
			if (m_ASCDialog_pay.isShowing()) {
				m_ASCDialog_pay.dismiss();
			}
		}
		// Skipped on the first resume, because onCreate already shows the loading dialog and
		// starts the fetch. On each later return to the screen the page is reloaded through
		// message 398.
		if (isFirstIn) {
			DialogUtils.loading(this);
			handler.sendEmptyMessage(398);
		}
		// Must come after the check above, so that only the first onResume of this instance skips
		// the reload.
		isFirstIn = true;
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	private void init() {

		initUI();
		initData();
	}

	private void justGetCourseInfo(String courseId, String snapshotId, String orgid, String itemid) {

		String url = UrlHelper.getCourseDetailUrl + "&courseId=" + courseId + "&snapshotId=" + snapshotId;
		String yushouurl = UrlHelper.showCustomCourseListUrl + "&ccgId=" + courseId + "&orgId=" + orgid + "&itemType=buyPresell&itemId=" + itemid;
		try {
			CourseInfo courseInfo1;
			// A non-null itemid picks the presell listing URL, which takes orgid and itemid.
			// Otherwise the plain detail URL, built from courseId and snapshotId, is used.
			if (itemid != null) {
				courseInfo1 = appContext.getCourseInfo(yushouurl);

			} else {
				courseInfo1 = appContext.getCourseInfo(url);

			}
			// A failed or empty fetch keeps the previous courseInfo and content list. Message 883
			// is sent either way, including after an exception, so the UI always hears back.
			if (courseInfo1 != null) {
				courseInfo = courseInfo1;
				if (courseInfo.getSnapshotId() != null) {
					courseInfo.getSnapshotId();
				}

				courseContentLists = courseInfo.getCourseContentLists();
			}
			Message msg = new Message();
			msg.what = 883;
			handler.sendMessage(msg);

		} catch (Exception e) {
			Message msg = new Message();
			msg.what = 883;
			handler.sendMessage(msg);

		}
	}

	public void initUI() {
		DialogUtils.loading(this);
		getSwipeBackLayout().setEdgeTrackingEnabled(SwipeBackLayout.EDGE_LEFT);
		PreferenceUtils.setPrefInt(getApplicationContext(), "key_tracking_mode", SwipeBackLayout.EDGE_LEFT);
		mIntent = getIntent();
		isFromCollect = mIntent.getBooleanExtra("from_collect", false);
		courseId = mIntent.getStringExtra("course_id");

		snapshotId = mIntent.getStringExtra("snapshot_id");
		orgId = mIntent.getStringExtra("orgid");
		itemId = mIntent.getStringExtra("itemid");
		isFromSplash = mIntent.getBooleanExtra("isFromSplash", false);

		textshare = (TextView) findViewById(R.id.textshare);
		textshare.setOnClickListener(new mySharelistener());
		title_course_textView = (TextView) findViewById(R.id.title_course_textView);
		orgName_course_textView = (TextView) findViewById(R.id.orgName_course_textView);
		orgName_course_textView.setOnClickListener(this);
		price_course_textView = (TextView) findViewById(R.id.price_course_textView);
		duration_course_textView = (TextView) findViewById(R.id.duration_course_textView);
		postTime_course_textView = (TextView) findViewById(R.id.postTime_course_textView);
		image_course_imageView = (ImageView) findViewById(R.id.image_course_imageView);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		ViewGroup.LayoutParams layoutParams = image_course_imageView.getLayoutParams();
		layoutParams.width = screenWidth;
		// Keeps the cover image at a 1.8:1 ratio of width to height. For example, a 1080 px wide
		// screen gives a height of (int)(1080 / 1.8) = 600 px.
		layoutParams.height = (int) (screenWidth / 1.8);
		image_course_imageView.setLayoutParams(layoutParams);
		image_collect_imageView = (ImageView) findViewById(R.id.image_collect_imageView);
		playBtn_bigImage = (ImageView) findViewById(R.id.playBtn_bigImage);
		playBtn_bigImage.setOnClickListener(this);
		image_play_imageView = (ImageView) findViewById(R.id.image_play_imageView);
		layout_play = (LinearLayout) findViewById(R.id.layout_play);
		layout_play.setOnClickListener(this);
		layout_collect = (LinearLayout) findViewById(R.id.layout_collect);
		layout_collect.setOnClickListener(this);
		layout_download = (LinearLayout) findViewById(R.id.layout_download);
		layout_download.setOnClickListener(this);

		quedingxiazai = (Button) findViewById(R.id.quedingxiazai);
		quedingxiazai.setOnClickListener(this);
		quxiao = (Button) findViewById(R.id.quxiao);
		quxiao.setOnClickListener(this);

		viewPager_courseDetail = (ViewPager) findViewById(R.id.viewpager);
		// Pages 1 to 3 beside the current one stay built, so switching tabs does not recreate
		// them.
		viewPager_courseDetail.setOffscreenPageLimit(3);
		layout_content = (LinearLayout) findViewById(R.id.layout_content);
		layout_viewPager = (RelativeLayout) findViewById(R.id.layout_viewPager);
		layout_content.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				layout_content.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});

		layout_viewPager.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				layout_viewPager.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});

		tab_detail_textview = (TextView) findViewById(R.id.tab_detail_textview);
		tab_describe_textview = (TextView) findViewById(R.id.tab_describe_textview);
		tab_comment_textview = (TextView) findViewById(R.id.tab_comment_textview);
		tab_exercise_textview = (TextView) findViewById(R.id.tab_exercise_textview);
		viewPager_courseDetail.setCurrentItem(0, false);
		checkBox_showWindow = (CheckBox) findViewById(R.id.checkBox_showWindow);
		checkBox_showWindow.setOnCheckedChangeListener(this);
		initTabs();
		text_play_textView = (TextView) findViewById(R.id.text_play_textView);
		text_collect_textView = (TextView) findViewById(R.id.text_collect_textView);
		all_title = (TextView) findViewById(R.id.all_title);
		layout_download = (LinearLayout) findViewById(R.id.layout_download);
		LinearLayout back_layout = (LinearLayout) findViewById(R.id.all_return);
		back_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (isFromSplash) {
					Intent intent = new Intent(CourseDetailActivity_New.this, MainActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(intent);
					finish();
				} else
					finish();
			}
		});
	}

	private void initTabs() {
		tabs = new LinkedList<TextView>();
		tabs.add(tab_detail_textview);
		tabs.add(tab_describe_textview);
		tabs.add(tab_exercise_textview);
		tabs.add(tab_comment_textview);

		// The list order is detail, describe, exercise, comment. This differs from the order the
		// views are found above.
		for (int i = 0; i < tabs.size(); i++) {
			tabs.get(i).setOnClickListener(this);
		}
	}

	private void initData() {
		appContext = (AppContext) getApplication();
		ThreeShare.addPlatform(this);
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.setPriority(1000);
		intentFilter.addAction("wxpay");
		wxPayResultReceiver = new wxPayResultReceiver();
		registerReceiver(wxPayResultReceiver, intentFilter);


		downloadDao = new DownloadDao(this);
		databaseUtil = DatabaseUtil.getInstance(this);
		timeList = new LinkedList<Integer>();
		allTimeAndId = new LinkedList<Map<Integer, Integer>>();
		if (appContext.isLogin()) {
			accountid = appContext.userInfo.accountid;
		}
		ThreadPoolUtil.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				// This runs on a pool thread. Results go back to the UI through handler messages:
				// 98 once course info is present, 332 and 333 for comment updates, and 100 when
				// the first comment page is done, whether it succeeded or not.
				getCourseInfo(courseId, snapshotId, orgId, itemId);
				if (courseInfo != null) {
					handler.sendEmptyMessage(HandlerTypeUtils.ASC_LOAD_COURSE_INFO_SUCESS);
					String url = UrlHelper.getQuestionAndCourseCommentListUrl + "&organizationId=" + courseInfo.getOrganizationId() + "&courseId=" + courseId + "&start="
							+ loadStart + "&limit=20";
					LinkedList<FirstLayerComment> comments;
					try {
						comments = JsonUtil.parserComment(HttpHelper.doCookieGet(appContext, url));
						// allList.contains(comments) tests for the whole list as one element, not
						// for each comment. When a page comes back non-empty, it is appended and
						// loadStart moves on by the page size.
						if (comments.size() > 0 && !allList.contains(comments)) {
							allList.addAll(comments);
							// The offset for the next page always grows by the requested limit,
							// 20, never by the count received.
							loadStart += 20;
							// A page shorter than the limit of 20 means the server has no more.
							// For example, 35 comments arrive as 20 and then 15, and the second
							// page sets isLoadOver.
							if (comments.size() < 20) {
								isLoadOver = true;
								// 333 and 332 are only sent if the comment adapter already exists.
								// If the adapter is not made yet, the comments stay in allList for
								// it to read later.
								if (commentAdapter_CourseDetail != null)
									handler.sendEmptyMessage(333);
							}

							if (commentAdapter_CourseDetail != null)
								handler.sendEmptyMessage(332);

						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					handler.sendEmptyMessage(100);

				}

			}
		});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 reacts only to the first back event of a press, not to held-key
		// repeats. Coming from the splash screen, the main screen is opened before finishing.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (isFromSplash) {
				Intent intent = new Intent(this, MainActivity.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
				finish();
			} else
				finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	public void getCourseInfo(String courseId, String snapshotId, String orgid, String itemid) {

		String url = UrlHelper.getCourseDetailUrl + "&courseId=" + courseId + "&snapshotId=" + snapshotId;
		String yushouurl = UrlHelper.showCustomCourseListUrl + "&ccgId=" + courseId + "&orgId=" + orgid + "&itemType=buyPresell&itemId=" + itemid;
		try {
			if (itemid != null) {
				courseInfo = appContext.getCourseInfo(yushouurl);

			} else {
				courseInfo = appContext.getCourseInfo(url);

			}
			try {
				// If courseInfo came back null, this throws. The inner catch absorbs it, so the
				// null check below still runs and sends 99.
				courseContentLists = courseInfo.getCourseContentLists();
				exerciseContentLists = new LinkedList<CourseContent>();
				// keep only contents of lesson type -1, 7 or 8
				for (CourseContent course : courseContentLists) {
					if (course.getLessonType() == -1 || course.getLessonType() == 7 || course.getLessonType() == 8) {
						exerciseContentLists.add(course);
					}
				}
				LinkedList<CourseContent> listContents = new LinkedList<CourseContent>();
				listContents.addAll(exerciseContentLists);
				// drop entries of other types that no remaining content points to as parent
				for (int i = listContents.size() - 1; i >= 0; i--) {
					// Types 7 and 8 always stay. Only the remaining kind, type -1 after the filter
					// above, is kept on condition that some kept content names it as parent.
					if (listContents.get(i).getLessonType() != 7 && listContents.get(i).getLessonType() != 8) {
						boolean flag = false;
						// The loop stops at j >= 1, so the first entry in exerciseContentLists is
						// never checked as a child. An entry whose only child sits at index 0
						// counts as having no children.
						for (int j = exerciseContentLists.size() - 1; j >= 1; j--) {
							if (listContents.get(i).getId() == exerciseContentLists.get(j).getParentId()) {
								flag = true;
							}
						}
						if (!flag) {
							exerciseContentLists.remove(i);
						}
					}
				}
				getExercise(false);

			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Message 99 reports that course info could not be loaded. It is sent here for a null
			// result and again in the outer catch.
			if (courseInfo == null) {
				Message msg = new Message();
				msg.what = HandlerTypeUtils.ASC_LOAD_COURSE_INFO_FAIL;
				handler.sendMessage(msg);
			} else {
				// Skip-test flags are stored only for the regular course, not for presell items.
				// Each is keyed by the content id as a string.
				if (itemid == null) {
					SharedPreferences preferences = getSharedPreferences("CanSkipTest", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = preferences.edit();
					List<CourseContent> courseContents = courseInfo.getCourseContentLists();
					for (int i = 0; i < courseContents.size(); i++) {
						System.out.println("acdacd---" + courseContents.get(i).isCanSkipTest());
						editor.putBoolean(Integer.toString(courseContents.get(i).getId()), courseContents.get(i).isCanSkipTest());
						// This commits once per entry, so every flag is written synchronously as
						// it is set.
						editor.commit();
					}
				}
			}

		} catch (Exception e) {
			Message msg = new Message();
			msg.what = HandlerTypeUtils.ASC_LOAD_COURSE_INFO_FAIL;
			handler.sendMessage(msg);
		}
	}

	public void getCourseInfoComment(String courseId, boolean free) {
		// courseInfo must already be loaded, because the organization id is read from it with no
		// null check.
		String url = UrlHelper.getQuestionAndCourseCommentListUrl + "&organizationId=" + courseInfo.getOrganizationId() + "&courseId=" + courseId
				+ "&start=0&limit=100";
		try {
			String json = HttpHelper.doCookieGet(appContext, url);
			JsonUtil.parserComment(json);
		} catch (Exception e) {
			// Only a failed request or parse sends 100 here. The parsed comments are not kept.
			handler.sendEmptyMessage(100);
		}

	}

	public void loadcoursedata() {
		try {
			if (courseInfo != null) {
				// =================网络课程处理===========================================================
				// 课程快照Id
				snapshotId = courseInfo.getSnapshotId();
				// Normalised to an empty string so later uses never see null.
				if (snapshotId == null) {
					snapshotId = "";
				}

				// 课程发布日期
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
				Date date = new Date(courseInfo.getCreateTime());
				String publish = sdf.format(date);
				postTime_course_textView.setText(publish);

				// 课程的机构
				orgName_course_textView.setText(courseInfo.getOwner());

				// 设置价格
				if (courseInfo.getPrice() == 0) {
					price_course = "\uffe50.00";
				} else if (courseInfo.getPrice() > 0) {
					DecimalFormat df = new DecimalFormat("0.00");// 格式化小数
					String priceText = df.format(courseInfo.getPrice());
					price_course = "\uffe5" + priceText;
				}
				price_course_textView.setText(price_course);
				// 可观看且不收费时显示免费课程
				if (courseInfo.getCanRead() && !(courseInfo.getPrice() > 0)) {
					price_course_textView.setText("\u514d\u8d39\u8bfe\u7a0b");
				}

				// 是否收藏
				if (courseInfo.getCollected()) {
					text_collect_textView.setText("\u5df2\u6536\u85cf");
					image_collect_imageView.setImageResource(R.drawable.collection_button_true);
					isCollect = true;
				} else {
					text_collect_textView.setText("\u6536\u85cf");
					image_collect_imageView.setImageResource(R.drawable.collection_button);
					isCollect = false;
				}

				// 专业、科目、课程 分享时候传递
				knowledgeBaseInfo = new KnowledgeBaseInfo();
				knowledgeBaseInfo.setId(courseInfo.getId());
				knowledgeBaseInfo.setCoursePhoto(courseInfo.getCoursePhoto());
				knowledgeBaseInfo.setTitle(courseInfo.getCourseTitle());
				knowledgeBaseInfo.setDescription(courseInfo.getDescription());
				knowledgeBaseInfo.setScreenName(courseInfo.getOwner());
				knowledgeBaseInfo.setUsername("");
				knowledgeBaseInfo.setServiceType("cs");

				// 课程时长
				int times = Integer.parseInt(courseInfo.getTotalLength());
				String time = "";
				String hour = "";
				String minute = "";
				String second = "";
				if (times / (60 * 60) < 10) {
					hour = "0" + times / (60 * 60);
				} else {
					hour = "" + times / (60 * 60);
				}
				times = times % (60 * 60);
				if (times / (60) < 10) {
					minute = "0" + times / 60;
				} else {
					minute = "" + times / 60;
				}
				times = times % (60);
				if (times < 10) {
					second = "0" + times;
				} else {
					second = "" + times;
				}
				time = hour + ":" + minute + ":" + second;
				duration_course_textView.setText("\u8bfe\u7a0b\u65f6\u957f:" + time);

				// 标题
				title_course_textView.setText(courseInfo.getCourseTitle());

				// 原始图片
				imageLoader.init(ImageLoaderConfiguration.createDefault(this));
				DisplayImageOptions options = new DisplayImageOptions.Builder()
						.showStubImage(R.drawable.img_default_load_course)
						.showImageForEmptyUri(R.drawable.img_default_load_course)
						.imageScaleType(ImageScaleType.EXACTLY)
						.showImageOnFail(R.drawable.img_default_load_course).displayer(new SimpleBitmapDisplayer())
						.cacheOnDisc(true).bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true).build();
				imageLoader.displayImage(courseInfo.getCoursePhoto(), image_course_imageView, options);

				// 判断是否购买
				if (courseInfo.getPrice() == 0d || courseInfo.getCanRead()) {
					// 播放
					text_play_textView.setText("\u64ad\u653e");
					image_play_imageView.setImageResource(R.drawable.play_button);
				} else if (courseInfo.getPrice() > 0 && !courseInfo.getCanRead()) {
					// 立即购买
					text_play_textView.setText("\u8d2d\u4e70");
					image_play_imageView.setImageResource(R.drawable.pay_button);
				}

				// Only "course", "package" and "presell_package" change the layout. Any other type
				// leaves it as inflated, and a null type throws into the outer catch.
				if (courseInfo.getCourseType().equals("course")) {// 课程
					findViewById(R.id.layout_threebutton).setVisibility(View.VISIBLE);
					all_title.setText("\u8bfe\u7a0b\u8be6\u60c5");
					tab_detail_textview.setText("\u8bfe\u7a0b\u8be6\u60c5");

					// 判断是否可下载
					if (courseInfo.getDownload()) {
						layout_download.setVisibility(View.VISIBLE);
					} else {
						layout_download.setVisibility(View.INVISIBLE);
					}
				} else if (courseInfo.getCourseType().equals("package")
						|| courseInfo.getCourseType().equals("presell_package")) {// 网络班
					findViewById(R.id.layout_threebutton).setVisibility(View.GONE);
					findViewById(R.id.tabline_exercise_textview)
							.setVisibility(View.GONE);
					tab_detail_textview.setText("\u8bfe\u7a0b\u8d44\u6599");
					if (courseInfo.getCourseType().equals("package")) {
						all_title.setText("\u7f51\u7edc\u73ed");
					} else {
						all_title.setText("\u9884\u552e\u7f51\u7edc\u73ed");
					}
				}

				// 加载完毕
				findViewById(R.id.wait).setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initViewPager() {
		mInflater = getLayoutInflater();
		tabViews = new LinkedList<View>();
		tabViews.add(getView_content_layout());

		View view_describe = getView_describe_layout();
		scrollView_describe = (ScrollView) view_describe.findViewById(R.id.scrollView_describe);// 详情滑动
		scrollView_describe.setOnTouchListener(this);// 详情滑动监听
		tabViews.add(view_describe);

		// Only the "course" type gets an exercise page, and only if its view could be built.
		if (courseInfo.getCourseType().equals("course")) {// 课程
			View view = getView_exercise_layout();
			if (view != null) {
				tabViews.add(view);
			}
		} else {
			// 网络班模式
			tab_exercise_textview.setVisibility(View.GONE);
			// Removing index 2 keeps the tab headers aligned with tabViews when there is no
			// exercise page. After this, the assess page sits at index 2 instead of 3, which is
			// what onPageSelected relies on.
			tabs.remove(2);
		}

		View view_assess = getView_assess_layout();
		tabViews.add(view_assess);

		viewPager_courseDetail.setAdapter(new CoursedetailPagerAdapter(tabViews));
		currentPosition = 0;
		viewPager_courseDetail.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// changePosition holds the page being left, so its tab can be reset to grey before
				// the new tab is coloured.
				changePosition = currentPosition;
				currentPosition = position;

				tabs.get(changePosition).setTextColor(Color.parseColor("#555555"));
				tabs.get(currentPosition).setTextColor(getResources().getColor(R.color.theme_color));

				// 离开评价页时同步checkBox状态
				if (changePosition == (courseInfo.getCourseType().equals("course") ? 3 : 2)) {
					checkBox_showWindow.setChecked(checkBox_showWindow_assess.isChecked());
				}

				if (courseInfo.getCourseType().equals("course")) {
					if (position == 3) {
						checkBox_showWindow_assess.setChecked(checkBox_showWindow.isChecked());
						checkBox_showWindow.setVisibility(View.GONE);
					} else {
						checkBox_showWindow.setVisibility(View.VISIBLE);
					}
				} else {
					if (position == 2) {
						checkBox_showWindow_assess.setChecked(checkBox_showWindow.isChecked());
						checkBox_showWindow.setVisibility(View.GONE);
					} else {
						checkBox_showWindow.setVisibility(View.VISIBLE);
					}
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		// 新增描述信息
		yiji = (TextView) findViewById(R.id.yiji);
		erji = (TextView) findViewById(R.id.erji);
		sanji = (TextView) findViewById(R.id.sanji);
		miaoshu = (TextView) findViewById(R.id.kechengmiaoshu);
		if (yiji != null) {
			yiji.setText(courseInfo.getFTopicTitle() + ">");
			// The literal text "null" is treated as an absent topic. When it is absent, the
			// previous level is rewritten without its ">" separator so the path does not end in
			// ">".
			if (courseInfo.getSTopicTitle().equals("null")) {
				erji.setText("");
				yiji.setText(courseInfo.getFTopicTitle());
			} else {
				erji.setText(courseInfo.getSTopicTitle() + ">");
			}
			if (courseInfo.getTTopicTitle().equals("null")) {
				sanji.setText("");
				// With no third level the second one loses its ">"; an absent second level stays empty.
				if (!courseInfo.getSTopicTitle().equals("null")) {
					erji.setText(courseInfo.getSTopicTitle());
				}
			} else {
				sanji.setText(courseInfo.getTTopicTitle());
			}
			if (courseInfo.getDescription().equals("null")) {
				miaoshu.setText("");
			} else {
				miaoshu.setText(courseInfo.getDescription());
			}
		}

	}

	/**
	 * Not logged in: opens login with request code 0. Logged in: only an unpaid, unreadable course
	 * goes to purchase; otherwise nothing happens here.
	 */
	private void courseware_click() {
		if (!appContext.isLogin()) {
			// 未登录 >>>提示登陆
			Intent intent = new Intent(this, LoginActivity.class);
			intent.putExtra("login_id", "login_id");
			startActivityForResult(intent, 0);
			DialogUtils.dismissLoading();
		} else {
			if (courseInfo.getPrice() > 0 && !courseInfo.getCanRead()) {
				payTitle = "\u786e\u8ba4\u8ba2\u5355";
				buyCourse();
			}
		}
	}

	/**
	 * Performs a blocking HTTP post, so it must not run on the main thread. Results reach the
	 * handler as what codes: 104 = play URL ready (obj is id), 105 = empty response or any
	 * exception, 668 = no plays left, 669 = one specific expiry message, 670 = other failure (obj
	 * is the server message).
	 */
	public void getcourseStatistic(final String id, String courseId, String type,
			final int groupPosition) {
		String path = UrlHelper.statistic + "&src=android&" + "id=" + id + "&courseId=" + courseId
				+ "&type=" + type;
		String content = null;
		try {
			content = HttpHelper.doCookiePost(appContext, path, null);

			// An empty or null body is reported as 105 without parsing.
			if (null == content || "".equals(content)) {
				Message msg = new Message();
				msg.what = 105;
				handler.sendMessage(msg);
				System.out.println("ASC_GET_COURSE_URL_FAIL");
				return;
			}

			m_courseurl = new CourseUrl();
			JSONObject object = new JSONObject(content);
			String message = object.getString("message");
			Boolean success = object.getBoolean("success");

			if (!object.isNull("showPlayLogo")) {
				showOrgLogo = object.getBoolean("showPlayLogo");
				// The logo is shown only if the server enables it and also supplies a path. The
				// location defaults to 1.
				if (!showOrgLogo || object.isNull("playLogoPath")) {
					showOrgLogo = false;
				} else {
					orgLogoLocation = object.optInt("playLogoLocation", 1);
					orgLogoUrl = object.optString("playLogoPath", "");
				}
			}

			if (!object.isNull("showMarquee")) {
				showMarquee = object.getBoolean("showMarquee");
				if (showMarquee) {
					// These are required when the marquee is on. If either is missing,
					// getInt/getString throws and the call ends as 105.
					marqueeFontSize = object.getInt("marqueeFontSize");
					marqueeColor = object.getString("marqueeColor");
				}
			}

			// Reset on every call, so a response without uuid clears the previous value.
			uuid = object.optString("uuid","");
			
			// This is treated as failure only when both the message is not "success" and the
			// success flag is false. Either one alone counts as success.
			if (!message.equals("success") && !success) {
				if (message.equals("\u5df2\u8fc7\u8bfe\u7a0b\u6709\u6548\u671f\uff01")) {
					handler.sendEmptyMessage(669);
					DialogUtils.dismissLoading();
				} else {
					// groupPosition must be a valid index into getCourseContentLists. Otherwise
					// the exception path reports 105.
					if (((CourseContent) courseInfo.getCourseContentLists().get(groupPosition)).getTimesLeft() == 0) {
						// 播放次数已用完
						handler.sendEmptyMessage(668);
						DialogUtils.dismissLoading();
					} else {
						Message msg = new Message();
						msg.what = 670;
						msg.obj = message;
						handler.sendMessage(msg);
						DialogUtils.dismissLoading();
					}
				}
			} else {
				// 获取成功，就播放
				String path2 = new JSONObject(content).getString("path");
				m_courseurl.setMessage(message);
				m_courseurl.setSuccess(success);
				m_courseurl.setPath(path2);

				Message msg = new Message();
				msg.what = 104;
				msg.obj = id;
				handler.sendMessage(msg);
			}
		} catch (Exception e) {
			// Any parse or network error ends as 105, the same as an empty response.
			e.printStackTrace();
			Message msg = new Message();
			msg.what = 105;
			handler.sendMessage(msg);
			System.out.println("ASC_GET_COURSE_URL_FAIL1");
		}
	}

	/**
	 * 试题解析
	 */
	private void openPaper(final ExercisesName newPaper) {
		ThreadPoolUtil.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				try {
					int tabname = 0;
					newExercisesContent newContent = null;
					String NowCount = newPaper.getOrgid();
					// A non-empty orgid means the content is already stored locally as
					// "<type>_<number>", so the first part is the question type and the second the
					// question number; an orgid without "_" makes NowArray[1] throw and ends in
					// the busy-server toast.
					if (NowCount != null && NowCount.length() > 0) {
						String[] NowArray = NowCount.split("_");
						int contentType = Integer.parseInt(NowArray[0]);
						String NowNumber = NowArray[1];
						newContent = databaseUtil.selectOne(NowNumber,
								newPaper.getPaperid() + "", contentType);
					} else {
						// No local content yet: the paper is fetched from the server and every
						// question is written to the database before it is read back.
						String url = UrlHelper.exerciseTestUrl + "&epId="
								+ newPaper.getPaperid();
						System.out.println("getTest--" + url);
						String json = HttpHelper.doCookieGet(
								CourseDetailActivity_New.this, url);
						TestPaper test = JsonUtil.CourseTestInfoJson(json);
						// A paper that cannot be parsed only hides the loading dialog; the user
						// gets no message.
						if (test == null) {
							DialogUtils.dismissLoading();
							return;
						}
						String id = test.getResultId();
						List<ExercisesContent> Singlelist;
						List<ExercisesContent> Multiplelist;
						List<ExercisesContent> Judgelist;
						// Each missing section is replaced with an empty list so the size checks
						// and loops below need no null handling.
						if (test.getSingleList() == null) {
							Singlelist = new ArrayList<ExercisesContent>();
						} else {
							Singlelist = test.getSingleList()
									.getExercisesContentList();
						}
						if (test.getMultipleList() == null) {
							Multiplelist = new ArrayList<ExercisesContent>();
						} else {
							Multiplelist = test.getMultipleList()
									.getExercisesContentList();
						}
						if (test.getJudgeList() == null) {
							Judgelist = new ArrayList<ExercisesContent>();
						} else {
							Judgelist = test.getJudgeList()
									.getExercisesContentList();
						}

						int i;
						// Type codes 1, 2 and 3 (single choice, multiple choice, true/false) must
						// match the contentType read from orgid and the tabname passed to
						// selectOne.
						if (Singlelist.size() > 0) {
							for (i = 0; i < Singlelist.size(); i++) {
								databaseUtil.createExercisesContent(id,
										Singlelist.get(i), i, 1, "选择题");
							}
						}
						if (Multiplelist.size() > 0) {
							for (i = 0; i < Multiplelist.size(); i++) {
								databaseUtil.createExercisesContent(id,
										Multiplelist.get(i), i, 2, "多选题");
							}
						}
						if (Judgelist.size() > 0) {
							for (i = 0; i < Judgelist.size(); i++) {
								databaseUtil.createExercisesContent(id,
										Judgelist.get(i), i, 3, "判断题");
							}
						}

						// The first non-empty section, in the same 1, 2, 3 order, decides which
						// question opens first; tabname stays 0 when all three are empty, and
						// newContent is then left null.
						if (Singlelist.size() > 0)
							tabname = 1;
						else if (Multiplelist.size() > 0)
							tabname = 2;
						else if (Judgelist.size() > 0)
							tabname = 3;
						// Recounts the questions just stored per type and saves the three counts
						// against the result id, so that selectPaperId below reads current counts.
						int counts[] = databaseUtil.ExercisesCount(id);
						databaseUtil.updateExercisesCount(counts[0], counts[1], counts[2], id);
						if (tabname != 0)
							newContent = databaseUtil.selectOne("1", id + "",
									tabname);
					}
					// The counts are strings in the stored paper; a missing or non-numeric value
					// throws and shows the busy-server toast.
					ExercisesName newPaper_now = databaseUtil
							.selectPaperId(newPaper.getPaperid());
					int Singlecount = Integer.parseInt(newPaper_now
							.getSinglecount());
					int Optionalitycount = Integer.parseInt(newPaper_now
							.getOptionalitycount());
					int Judgecount = Integer.parseInt(newPaper_now
							.getJudgecount());
					// A paper with no question of any of the three types cannot be answered in
					// this screen, so only a toast is shown.
					if (Singlecount == 0 && Optionalitycount == 0
							&& Judgecount == 0) {
						// 全语音、图片试题的课后练习需在PC上操作
						handler.post(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(CourseDetailActivity_New.this,
										"全语音/图片试题的课后练习，请使用PC浏览器进行操作！",
										Toast.LENGTH_LONG).show();
							}
						});
					} else {
						Intent intent = new Intent(
								CourseDetailActivity_New.this,
								MultiplechoiceActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("exercises", newPaper_now);
						bundle.putSerializable("exercisesContent", newContent);
						intent.putExtras(bundle);
						// startActivity is called from the pool thread, not through handler.
						startActivity(intent);

					}
					DialogUtils.dismissLoading();
				} catch (Exception e) {
					e.printStackTrace();
					DialogUtils.dismissLoading();
					handler.post(new Runnable() {

						@Override
						public void run() {
							Toast.makeText(CourseDetailActivity_New.this,
									"服务器繁忙，请稍后再试", Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		});
	}

	/**
	 * 购买课程
	 */
	public void buyCourse() {
		DialogUtils.loading(this);
		// Balance payment is the default until the user picks another option; any unknown radio id
		// also falls back to "AS".
		payMode = "AS";

		m_ASCDialog_pay = new ASCDialog_Pay(CourseDetailActivity_New.this,
				R.style.dialog, R.layout.dialog_simple_content_pay);
		m_dialog_ok_btn_id = (Button) m_ASCDialog_pay
				.findViewById(R.id.dialog_ok_btn_id);
		m_dialog_cancel_btn_id = (Button) m_ASCDialog_pay
				.findViewById(R.id.dialog_cancel_btn_id);

		dialog_msg_title = (TextView) m_ASCDialog_pay
				.findViewById(R.id.dialog_msg_title);
		dialog_msg_courseTime = (TextView) m_ASCDialog_pay
				.findViewById(R.id.dialog_msg_courseTime);
		dialog_msg_orgName = (TextView) m_ASCDialog_pay
				.findViewById(R.id.dialog_msg_orgName);
		dialog_msg_price = (TextView) m_ASCDialog_pay
				.findViewById(R.id.dialog_msg_price);
		payModeGroup = (RadioGroup) m_ASCDialog_pay.findViewById(R.id.pay_mode);
		dialog_pay_balance = (RadioButton) m_ASCDialog_pay
				.findViewById(R.id.dialog_pay_balance);
		dialog_pay_studyCard = (RadioButton) m_ASCDialog_pay
				.findViewById(R.id.dialog_pay_studyCard);
		// 获取余额、学习卡金额
		ThreadPoolUtil.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				try {
					String getMoneyUrl = UrlHelper.getBalanceUrl
							+ "organizationId="
							+ courseInfo.getOrganizationId();
					String moneyInfo = HttpHelper.doCookieGet(appContext,
							getMoneyUrl);
					JSONObject moneyObject = new JSONObject(moneyInfo);
					if (moneyObject.getBoolean("success")) {
						// getDouble throws if either field is missing, which lands in the catch
						// and sends 667 as well.
						balance = moneyObject.getDouble("balance");
						orgBalance = moneyObject.getDouble("orgBalance");
						handler.sendEmptyMessage(666);
					} else {
						handler.sendEmptyMessage(667);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(667);
				}
			}
		});
		payModeGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
						case R.id.dialog_pay_balance:
							payMode = "AS";
							break;
						case R.id.dialog_pay_studyCard:
							payMode = "ORG";
							break;
						case R.id.dialog_pay_wechat:
							payMode = "WX";
							break;
						case R.id.dialog_pay_alipay:
							payMode = "ALI";
							break;
						default:
							payMode = "AS";
							break;
						}
					}

				});
		m_dialog_ok_btn_id.setText("确定");
		m_dialog_cancel_btn_id.setText("取消");
		DecimalFormat df = new DecimalFormat("0.00");
		String price = "总金额:" + df.format(courseInfo.getPrice()) + "元";
		String orgName = courseInfo.getOwner() + "发布";
		// getTotalLength must hold a plain integer count of seconds; anything else throws here on
		// the UI thread before the dialog is filled in.
		int s = Integer.parseInt(courseInfo.getTotalLength());
		String hour = "";
		String minute = "";
		String second = "";
		// Formats whole seconds as zero-padded HH:MM:SS, e.g. 3725 gives "01:02:05"; hours are not
		// capped, so 360000 seconds gives "100:00:00".
		hour = s / 3600 < 10 ? "0" + s / 3600 : "" + s / 3600;
		s = s % 3600;
		minute = s / 60 < 10 ? "0" + s / 60 : "" + s / 60;
		s = s % 60;
		second = s < 10 ? "0" + s : "" + s;
		String time = hour + ":" + minute + ":" + second;
		dialog_msg_courseTime.setText("课程时长:" + time);
		ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
		dialog_msg_price.setText(price);
		SpannableStringBuilder builder = new SpannableStringBuilder(
				dialog_msg_price.getText().toString());
		// The span starts at 4 to skip the four-character "总金额:" label and ends one short of the
		// length to leave the trailing "元" uncoloured; changing either label text shifts these
		// offsets.
		builder.setSpan(redSpan, 4, price.length() - 1,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		dialog_msg_price.setText(builder);
		ForegroundColorSpan orgSpan = new ForegroundColorSpan(getResources()
				.getColor(R.color.theme_color));
		dialog_msg_orgName.setText(orgName);
		SpannableStringBuilder builder_orgName = new SpannableStringBuilder(
				dialog_msg_orgName.getText().toString());
		// Colours the owner name only; the end index stops two characters early so the appended
		// "发布" keeps the default colour.
		builder_orgName.setSpan(orgSpan, 0, orgName.length() - 2,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		dialog_msg_orgName.setText(builder_orgName);
		dialog_msg_title.setText(courseInfo.getCourseTitle());

		m_dialog_ok_btn_id.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if (UIUtils.isNetworkAvailable()) {
					DialogUtils.loading(CourseDetailActivity_New.this);
					ThreadPoolUtil.getInstance().execute(new Runnable() {

						@Override
						public void run() {
							// "AS" and "ORG" are settled by the server in one request; "WX" and
							// "ALI" first ask the server for an order and then hand it to the
							// payment app.
							if (payMode.equals("AS") || payMode.equals("ORG")) {
								try {
									String payUrl = UrlHelper.payUrl
											+ "&goodsId=" + Integer.parseInt(
													courseId);
									payUrl += "&payChannel=" + payMode;
									String payResult = HttpHelper.doCookieGet(
											appContext, payUrl);
									System.out.println(payResult);
									JSONObject resultObject = new JSONObject(
											payResult);
									if (resultObject.getBoolean("success")) {
										// Message 8 reports a completed balance or study-card
										// payment; 9 carries a failure text in obj for every pay
										// mode.
										handler.sendEmptyMessage(8);
									} else {
										Message msg = Message.obtain();
										msg.obj = resultObject
												.getString("message");
										msg.what = 9;
										handler.sendMessage(msg);
									}
								} catch (Exception e) {
									Message msg = Message.obtain();
									msg.obj = "服务器异常，请重试";
									msg.what = 9;
									handler.sendMessage(msg);
								}
							} else if (payMode.equals("WX")) {// 微信支付
								api = WXAPIFactory.createWXAPI(
										CourseDetailActivity_New.this,
										"YOUR_WX_APP_ID");
								// 微信客户端支持支付的最低版本
								if (api.getWXAppSupportAPI() >= 570425345) {
									String wxpayUrl = UrlHelper.thirdPayUrl
											+ "&goodsId=" + courseId;
									wxpayUrl += "&payChannel=WX";
									try {
										String wxpayResult = HttpHelper
												.doCookieGet(appContext,
														wxpayUrl);
										System.out.println("wxpay---"
												+ wxpayResult.replaceAll("\\\\",
														""));
										JSONObject payResultJsonObject = new JSONObject(
												wxpayResult);
										if (payResultJsonObject
												.getBoolean("success")) {
											// 获取订单号
											System.out
													.println("wxpay---"
															+ payResultJsonObject
																	.getString("invoiceId"));
											// invoiceId is static so the order can be looked up
											// from outside this activity once the payment result
											// comes back.
											invoiceId = payResultJsonObject
													.getString("invoiceId");
											String payInfo = payResultJsonObject
													.getString("payInfo");
											// 解析字符串
											JSONObject payInfoJsonObject = new JSONObject(
													payInfo
															.replaceAll(
																	"\\\\", ""));
											PayReq req = new PayReq();
											req.partnerId = payInfoJsonObject
													.getString("partnerid");
											req.appId = payInfoJsonObject
													.getString("appid");
											req.prepayId = payInfoJsonObject
													.getString("prepayid");
											req.nonceStr = payInfoJsonObject
													.getString("noncestr");
											req.timeStamp = payInfoJsonObject
													.getString("timestamp");
											req.packageValue = payInfoJsonObject
													.getString("package");
											req.sign = payInfoJsonObject
													.getString("sign");
											System.out
													.println("wxpay---package--"
															+ req.packageValue);
											System.out
													.println("wxpay---sign--"
															+ req.sign);
											req.extData = "app data"; // optional
											// The app is registered with the appid returned by the
											// server before sendReq.
											api.registerApp(req.appId);
											// 调用jar包 支付
											boolean re = api.sendReq(req);
											// Only whether the request was handed to WeChat is
											// known here; the payment result arrives elsewhere.
											DialogUtils.dismissLoading();
											System.out.println(re);
										} else {
											Message msg = Message.obtain();
											msg.obj = payResultJsonObject
													.getString("message");
											msg.what = 9;
											handler.sendMessage(msg);
										}
									} catch (Exception e) {
										e.printStackTrace();
										// 获取订单号失败
										Message msg = Message.obtain();
										msg.obj = "获取订单信息失败";
										msg.what = 9;
										handler.sendMessage(msg);
									}
								} else {
									Message msg = new Message();
									msg.what = 9;
									msg.obj = "未安装微信或微信版本不支持微信支付";
									handler.sendMessage(msg);
								}
							} else if (payMode.equals("ALI")) {// 支付宝支付
								String alipayUrl = UrlHelper.thirdPayUrl
										+ "&goodsId=" + courseId;
								alipayUrl += "&payChannel=ALI";
								try {
									System.out.println(alipayUrl);
									String alipayResult = HttpHelper
											.doCookieGet(appContext, alipayUrl);
									System.out.println(alipayResult);
									JSONObject payResultJsonObject = new JSONObject(
											alipayResult);
									if (payResultJsonObject
											.getBoolean("success")) {
										String orderInfo = payResultJsonObject
												.getString("payInfo");
										invoiceId = payResultJsonObject
												.getString("invoiceId");
										PayTask alipay = new PayTask(
												CourseDetailActivity_New.this);
										// PayTask.pay blocks until Alipay returns, which is why it
										// runs on the pool thread; only resultStatus 9000 is
										// treated as success and sends 369.
										String result = alipay.pay(orderInfo);
										Log.i("result", "result = " + result);
										if (result
												.contains("resultStatus={9000}")) {
											handler.sendEmptyMessage(369);
										} else {
											Message msg = new Message();
											msg.what = 9;
											msg.obj = "支付失败";
											handler.sendMessage(msg);
										}
									} else {
										Message msg = Message.obtain();
										msg.obj = payResultJsonObject
												.getString("message");
										msg.what = 9;
										handler.sendMessage(msg);
									}
								} catch (Exception e) {
									e.printStackTrace();
									// 获取订单号失败
									Message msg = Message.obtain();
									msg.obj = "获取订单信息失败";
									msg.what = 9;
									handler.sendMessage(msg);
								}

							}
						}
					});

				} else {
					// Without a network no request is started and the dialog stays open.
					Toast.makeText(CourseDetailActivity_New.this, "网络异常，请检查网络设置",
							Toast.LENGTH_LONG).show();
				}
			}
		});

		m_dialog_cancel_btn_id.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				m_ASCDialog_pay.dismiss();
			}
		});
	}

    /*
     * 根据课程ID获取课程的测试时间
     */
    protected void getTime(final String id, final String type) {
        // Every path ends with message 18: offline, no "list" array, a parse or network failure,
        // or success. The handler can treat 18 as "time lookup finished" whatever the outcome.
        if (UIUtils.isNetworkAvailable()) {
            ThreadPoolUtil.getInstance().execute(new Runnable() {
                @Override
                public void run() {

                    // id and type are appended as they are, without URL encoding.
                    String timeUrl = UrlHelper.getTestDuringCourseUrl + "&id=" + id + "&type="
                            + type;
                    try {
                        String jsonString = HttpHelper.doCookieGet(appContext, timeUrl);
                        System.out.println("jsonString" + jsonString);
                        JSONObject jsonObject = new JSONObject(jsonString);
                        JSONObject result = jsonObject.optJSONObject("result");
                        // If "result" is missing, result is null. The NullPointerException lands
                        // in the catch block, which still sends 18.
                        JSONArray jsonArray = result.optJSONArray("list");
                        if (jsonArray != null) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject obj = jsonArray.optJSONObject(i);
                                if (obj != null) {
                                    // Each entry is a one-key map from timeSlot to id. timeList
                                    // and allTimeAndId are appended to together, so index i refers
                                    // to the same item in both. Existing entries are not cleared
                                    // first.
                                    Map<Integer, Integer> map = new HashMap<Integer, Integer>();
                                    map.put(obj.optInt("timeSlot"), obj.optInt("id"));
                                    timeList.add(obj.optInt("timeSlot"));
                                    allTimeAndId.add(map);
                                }
                            }
                            handler.sendEmptyMessage(18);
                        } else {
                            handler.sendEmptyMessage(18);
                        }
                        System.out.println("jsonString" + allTimeAndId.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                        handler.sendEmptyMessage(18);
                    }
                }
            });
        } else {
            handler.sendEmptyMessage(18);
        }

    }

    /**
     * 自定义下载弹框
     */
    public void showdownloadpopupwindow(View parent) {

        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.downloadpopwindow, null);
        // 弹框里的确定下载、取消 按钮，由onClick处理
        view.findViewById(R.id.quedingxiazai).setOnClickListener(this);
        view.findViewById(R.id.quxiao).setOnClickListener(this);
        // 全部选中 按钮
        ck_checkall = (CheckBox) view.findViewById(R.id.ck_checkall);
        ck_checkall.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Select-all only touches unlocked rows. Locked rows keep whatever checked value
                // they already have.
                for (int i = 0; i < courseDownloadCheckStatus.size(); i++) {
                    if (!courseDownloadStatus.get(i)) {
                        courseDownloadCheckStatus.set(i, ck_checkall.isChecked());
                    }
                }
                courseDownloadAdapter.notifyDataSetChanged();
            }
        });
        // The popup is built before the early returns. On those returns it is never handed to the
        // handler through message 200.
        popupWindow = new PopupWindow(view, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);

        courseware_click();
        // A threewin type only counts as set when it is not null, not empty and not the literal
        // text "null". In that case message 201 is sent and the download list is never built.
        if (courseInfo.getThreewinType() != null && !courseInfo.getThreewinType().equals("")
                && !courseInfo.getThreewinType().equals("null")) {
            Message message = new Message();
            message.what = 201;
            handler.sendMessage(message);
            return;
        }

        // A user who is not logged in, or a course that cannot be read, leaves without sending
        // message 200.
        if (!appContext.isLogin() || !courseInfo.getCanRead()) {
            return;
        }

        ListView listView = (ListView) view.findViewById(R.id.courselist);
        courseDownloadList = new ArrayList<CourseContent>();
        for (CourseContent courseContent : courseContentLists) {
            // Only lesson types 1, 2 and 3 that are not "swf" content can be downloaded.
            if (courseContent.getLessonType() == 1 || courseContent.getLessonType() == 2
                    || courseContent.getLessonType() == 3) {
                if (!courseContent.getContentType().equals("swf")) {
                    courseDownloadList.add(courseContent);
                }
            }
        }

        // When snapshotId is empty, courseId is the key used to look up saved downloads.
        ArrayList<Integer> courseDownLoadLists = downloadDao.getCoursewareIdIncourseId(accountid
                + "", snapshotId.equals("") ? courseId : snapshotId);

        // courseDownloadStatus[i] set to true means row i is locked: either already downloaded or
        // has zero times left.
        courseDownloadStatus = new ArrayList<Boolean>();
        for (int i = 0; i < courseDownloadList.size(); i++) {
            boolean bool = false;
            for (int j = 0; j < courseDownLoadLists.size(); j++) {
                if (courseDownloadList.get(i).getId() == courseDownLoadLists.get(j)) {
                    bool = true;
                }
            }
            // A courseware with no downloads left is locked even if it was never downloaded.
            if(courseDownloadList.get(i).getTimesLeft() == 0) bool = true;
            // 已下载或剩余次数为0的课件不可选
            courseDownloadStatus.add(bool);

        }

        // The checked flags run parallel to courseDownloadList and courseDownloadStatus, with the
        // same size and order. All rows start unchecked.
        courseDownloadCheckStatus = new ArrayList<Boolean>();
        for (int i = 0; i < courseDownloadList.size(); i++) {
            courseDownloadCheckStatus.add(false);
        }

        courseDownloadAdapter = new CourseDownloadAdapter(CourseDetailActivity_New.this,
                                                          courseDownloadList,
                                                          courseDownloadCheckStatus,
                                                          courseDownloadStatus);
        listView.setAdapter(courseDownloadAdapter);

        // 条目点击
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clicks on locked rows are ignored.
                if (!courseDownloadStatus.get(position)) {
                    courseDownloadCheckStatus.set(position,
                                                  !courseDownloadCheckStatus.get(position));
                    courseDownloadAdapter.notifyDataSetChanged();

                    // 如果全部选中，则ck_checkall选中
                    boolean status_ck_checkall = true;
                    for (int i = 0; i < courseDownloadCheckStatus.size(); i++) {
                        if (!courseDownloadCheckStatus.get(i) && !courseDownloadStatus.get(i)) {
                            status_ck_checkall = false;
                        }
                    }
                    ck_checkall.setChecked(status_ck_checkall);
                }
            }

        });

        // Focusable plus outside-touchable lets a tap outside the popup dismiss it.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        Message message = new Message();
        message.what = 200;
        handler.sendMessage(message);

    }

    /**
     * 获取课程下载链接
     */
    public void getdownloadurl(String id, String courseId, String type) {

        // Two blocking requests run on the calling thread. The first returns a "path". The second
        // uses that path to produce the download URLs in downloadUrls. An empty reply or any exception
        // sends 110 and leaves downloadUrls as it was.
        String url = UrlHelper.videoUrlForOfflineDownload + "&id=" + id + "&courseId=" + courseId
                + "&type=" + type + "&isOutSide=false";
        PageReader reader = new PageReader();
        try {
            String json = HttpHelper.doCookiePost(appContext, url, null);
            if (json == null || "".equals(json)) {
                Message msg = new Message();
                msg.what = 110;
                handler.sendMessage(msg);
                return;
            }
            m_courseurl = new CourseUrl();
            JSONObject jsonObj = new JSONObject(json);
            m_courseurl.setPath(jsonObj.getString("path"));
            // This second request passes the id argument as courseId, not the courseId argument.
            String videoPageUrl = UrlHelper.videoUrl + "&id=" + m_courseurl.getPath() + "&courseId="
                    + id + "&src=android" + "&type=" + type + "&isOutSide=false";

            downloadUrls = reader.getdownloadurls(videoPageUrl);

        } catch (Exception e) {
            Message msg = new Message();
            msg.what = 110;
            handler.sendMessage(msg);
        }

    }

    /**
     * 删除收藏的课程
     */
    public String delectcourseFavorite(String id) {

        // This is a blocking request on the calling thread. It returns the body with the line
        // breaks dropped, or "" after a failure, in which case message 124 is also sent.
        String delecturl = UrlHelper.deleteCollectUrl + "&id=" + id;
        String info = "";
        try {
            URL urLs = new URL(delecturl);
            HttpURLConnection con = (HttpURLConnection) urLs.openConnection();
            // Only a read timeout is set. The connect timeout stays at the platform default.
            con.setReadTimeout(20000);// 设置超时的时间
            con.setRequestProperty("Cookie", AppContext.Cookie);
            con.setRequestProperty("User-Agent", "ableskyapp");
            InputStreamReader inStream = new InputStreamReader(con.getInputStream(), "UTF-8");
            BufferedReader buffer = new BufferedReader(inStream);

            String inputline = null;
            while ((inputline = buffer.readLine()) != null) {
                info += inputline;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Message m = new Message();
            m.what = 124;
            handler.sendMessage(m);
        }
        return info;
    }

    /**
     * Returns false only when a course has no content or the course is faceteach. Every other
     * path, including redirects to login or purchase, returns true.
     */
    private boolean clickPlayBtn() {
        if (treeAdapter != null) {
            // 刷新treeAdapter
            treeAdapter.notifyDataSetChanged();
        }

        if (!appContext.isLogin()) {
            Intent intent = new Intent(this, LoginActivity.class);
            intent.putExtra("login_id", "login_id");
            startActivityForResult(intent, 0);
        } else {
            // A paid course that cannot be read yet goes to the order flow instead of playback.
            if (courseInfo.getPrice() > 0 && !courseInfo.getCanRead()) {
                payTitle = "确认订单";
                buyCourse();
            } else {

                if (courseInfo.getCourseType().equals("course")) {

                    if (courseInfo.getCourseContentLists() == null
                            || courseInfo.getCourseContentLists().size() == 0) {
                        Toast.makeText(this, "暂时还没有课程资料哦。", Toast.LENGTH_LONG).show();
                        return false;
                    }

                    // Entries with lesson type -1 are skipped, so playback starts at the first
                    // real lesson.
                    LinkedList<CourseContent> firstPlay = new LinkedList<>();
                    for (CourseContent courseContent : courseInfo.getCourseContentLists()) {
                        if (courseContent.getLessonType() != -1) {
                            firstPlay.add(courseContent);
                        }
                    }
                    if (firstPlay == null || firstPlay.size() == 0) {
                        return true;
                    }
                    // 储存线上播放和线下播放需要CoursewareId
                    coursewareId = Integer.toString(firstPlay.get(0).getId());
                    // 判断播放类型
                    if (firstPlay.get(0).getLessonType() == 1
                            || firstPlay.get(0).getLessonType() == 2
                            || firstPlay.get(0).getLessonType() == 3) {
                        if (!UIUtils.isNetworkAvailable()) {
                            Toast.makeText(CourseDetailActivity_New.this,
                                           "网络异常，请检查网络设置",
                                           Toast.LENGTH_LONG).show();
                            return true;
                        }
                        courseware_click();
                        // 读取数据库；如果为手机网络，且视频未下载，弹出提示框
                        if (downloadDao.getDownLoadItem(accountid + "", coursewareId + "", "4") == null
                                && UIUtils.getNetState() == 1) {
                            final DialogUtils dialogUtils = new DialogUtils(
                                                                            CourseDetailActivity_New.this,
                                                                            R.style.dialog_user);
                            dialogUtils.setDialog_ok("确定");
                            dialogUtils.setDialog_cancel("取消");
                            dialogUtils.setDialog_text(getResources().getString(R.string.network_mobile_tips));
                            dialogUtils.setOnCancelListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    dialogUtils.dismiss();
                                }
                            });
                            dialogUtils.setOnOkListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    dialogUtils.dismiss();
                                    // firstPlay is captured by the listener, so it must stay
                                    // effectively final.
                                    getCourseUrl(0, firstPlay);
                                }
                            });
                            dialogUtils.show();

                        } else {
                            // 否则直接进入视频
                            getCourseUrl(0, firstPlay);
                        }

                    } else if ((firstPlay.get(0).getLessonType() == 7 && firstPlay.get(0)
                            .getFalg().equals("true"))
                            || (firstPlay.get(0).getLessonType() == 8 && firstPlay.get(0).getFalg()
                                    .equals("true"))) {

                        // 判断是否有试卷可以进
                        int c;
                        // If the first content entry has type -1, the exercise row is the second
                        // one. c is used both as a list index and as the adapter's row position.
                        if (courseContentLists.get(0).getLessonType() == -1) {
                            c = 1;
                        } else {
                            c = 0;
                        }

                        // The row is built by the adapter, so its button label is there whether
                        // or not row c is on screen.
                        View m_v = treeAdapter.getView(c, null, listView_layout_content_courseDetailActivity);
                        final TextView tv = (TextView)m_v.findViewById(R.id.course_details_button);
                        if (UIUtils.isNetworkAvailable()) {

                            if (!appContext.isLogin()) {
                                Intent intent = new Intent(this, LoginActivity.class);
                                intent.putExtra("login_id", "login_id");
                                startActivityForResult(intent, 0);
                                DialogUtils.dismissLoading();
                                return true;
                            } else {
                                if (courseInfo.getPrice() > 0 && !courseInfo.getCanRead()) {
                                    payTitle = "确认订单";
                                    buyCourse();
                                    return true;
                                }
                                if ((firstPlay.get(0).getLessonType() == 7 && firstPlay.get(0)
                                                                                   .getFalg()
                                                                                   .equals("true"))
                                     || (firstPlay.get(0).getLessonType() == 8 && firstPlay.get(0)
                                                                                           .getFalg()
                                                                                           .equals("true"))) {
                                    // 得到PaperId
                                    String Paperid = courseContentLists.get(c).getExercisesName().getPaperid();
                                    // 开始练习
                                    DialogUtils.loading(this);

                                    final ExercisesName newPaper = databaseUtil.selectPaperId(Paperid);
                                    // Creates exercise records "<paperid>_1", "<paperid>_2" and
                                    // "<paperid>_3"; the loop stops once i reaches 4.
                                    int i = 1;
                                    for (;; i++) {
                                        if (i >= 4)
                                            break;
                                        databaseUtil.createExercise(newPaper.getPaperid() + "_"
                                                + i);
                                    }
                                    if (!appContext.isLogin()) {
                                        Intent intent = new Intent(this, LoginActivity.class);
                                        intent.putExtra("login_id", "login_id");
                                        startActivityForResult(intent, 0);
                                        DialogUtils.dismissLoading();
                                    } else {
                                        // The button's label decides the action. "Start" and
                                        // "continue" both call openPaper. "Redo" asks for
                                        // confirmation first, because its records are cleared. Any
                                        // other label does nothing.
                                        if (tv.getText().toString().equals("开始练习")) {
                                            openPaper(newPaper);
                                        } else if (tv.getText().toString().equals("继续练习")) {
                                            openPaper(newPaper);

                                            // 判断重新练习
                                        } else if (tv.getText().toString().equals("重新练习")) {
                                            final ASCDialog m_ASCDialog = new ASCDialog(this, R.style.dialog,
                                                                        R.layout.dialog_simple_content);
                                            Button m_dialog_ok_btn_id = (Button)m_ASCDialog.findViewById(R.id.dialog_ok_btn_id);
                                            Button m_dialog_cancel_btn_id = (Button)m_ASCDialog.findViewById(R.id.dialog_cancel_btn_id);
                                            TextView m_dialog_msg_id = (TextView)m_ASCDialog.findViewById(R.id.dialog_msg_id);
                                            m_dialog_ok_btn_id.setText("确定");
                                            m_dialog_cancel_btn_id.setText("取消");
                                            m_dialog_msg_id.setText("点击后记录将被清除，确认重新练习？");
                                            m_dialog_ok_btn_id.setOnClickListener(new View.OnClickListener() {

                                                @Override
                                                public void onClick(View v) {
                                                    AppLog.d(EXERCISE_TAG,
                                                             "clickPlayBtn()");
                                                    // c is assigned exactly once on each branch, so this
                                                    // listener can capture it.
                                                    redoPaper(courseContentLists.get(c).getExercisesName());
                                                    m_ASCDialog.dismiss();
                                                }
                                            });
                                            m_dialog_cancel_btn_id.setOnClickListener(new View.OnClickListener() {

                                                @Override
                                                public void onClick(View v) {
                                                    m_ASCDialog.dismiss();
                                                    // The loading shown before the exercise setup is
                                                    // closed on cancel. On confirm, closing it is left
                                                    // to redoPaper.
                                                    DialogUtils.dismissLoading();
                                                }
                                            });
                                            m_ASCDialog.show("提示");
                                        }
                                    }
                                }
                            }

                        } else {

                            Toast.makeText(this, "网络异常，请检查网络设置", Toast.LENGTH_LONG).show();

                        }

                    } else {

                        Toast.makeText(appContext, "由于该课时类型特殊，请使用电脑登录网校学习！",
                                       Toast.LENGTH_LONG).show();

                    }

                } else if (courseInfo.getCourseType().equals("package")
                        || courseInfo.getCourseType().equals("presell_package")) {
                    if (!UIUtils.isNetworkAvailable()) {
                        Toast.makeText(this, "网络异常，请检查网络设置", Toast.LENGTH_LONG)
                             .show();
                    } else {
                        // An empty child list means there is nothing to play in the package.
                        if (listView2_layout_content_courseDetailActivity.getCount() == 0) {
                            Toast.makeText(this, "暂时还没有课程资料哦。", Toast.LENGTH_LONG).show();
                        } else {
                            if (!appContext.isLogin()) {
                                Intent intent = new Intent(this, LoginActivity.class);
                                intent.putExtra("login_id", "login_id");
                                startActivityForResult(intent, 0);
                                DialogUtils.dismissLoading();
                            } else {
                                if (courseInfo.getPrice() > 0 && !courseInfo.getCanRead()) {
                                    payTitle = "确认订单";
                                    buyCourse();
                                } else {
                                    // A package opens this same activity for its first child
                                    // course. Only index 0 is used.
                                    Intent playIntent = new Intent(this,
                                            CourseDetailActivity_New.class);
                                    playIntent.putExtra("course_id",
                                                        ((ChildrenCourse) courseInfo.getChildrenCourseLists()
                                                                  .get(0))
                                                                  .getId());
                                    startActivity(playIntent);
                                }
                            }
                        }
                    }
                } else if (courseInfo.getCourseType().equals("faceteach")) {
                    Toast.makeText(this, "面授班不支持在线播放。", Toast.LENGTH_LONG).show();
                    return false;
                }
            }
        }
        return true;

    }

	// 返回第一个课件类型不为-1的位置，没有则返回0
	public int getCoursePosition(){
		int position=0;
		for (CourseContent course : courseInfo.getCourseContentLists()) {
			if(course.getLessonType() == -1){
				position++;
			}else{
				return position;
			}
		}
		return 0;
	}
	
	/**
	 * Runs the request on a new thread and reports back through the handler. 102 means the server
	 * answered and m_collect holds its message and success flag. 103 means failure, and -2 means
	 * no network. The loading dialog shown here is expected to be closed by whichever message
	 * arrives.
	 */
	public void addcourseFavorite(final KnowledgeBaseInfo knowledgeBaseInfo) {
		DialogUtils.loading(this,"正在收藏..."); 
		new Thread() {
			@Override
			public void run() {
				if (appContext.isLogin()) {
					if (UIUtils.isNetworkAvailable()) {
						String url = UrlHelper.addCollectUrl+"&id="
								+ knowledgeBaseInfo.id;
						String json = "";
						try {
							json = HttpHelper.doCookieGet(appContext, url);
							// The message field is read before the empty-body branch below is
							// reached. An empty or non-JSON body therefore throws here and is
							// reported as 103 by the catch block, not by that branch.
							String message = new JSONObject(json).getString("message");
							if (message.equalsIgnoreCase("notLogin")) {
								Message msg = new Message();
								msg.what = HandlerTypeUtils.ASC_ADD_COURSE_FAVORITE_FAIL;
								m_collect = new Collect();
								// The server's message is overwritten at once by the fixed text on
								// the next line, so the UI only ever sees the fixed text.
								m_collect.setMessage(new JSONObject(json).getString("message"));
								m_collect.setMessage("未登录");
								handler.sendMessage(msg);
							} else if (message.equalsIgnoreCase("courseId is not number")) {
								Message msg = new Message();
								msg.what = HandlerTypeUtils.ASC_ADD_COURSE_FAVORITE_FAIL;
								m_collect = new Collect();
								m_collect.setMessage(new JSONObject(json).getString("message"));
								m_collect.setMessage("课件不存在");
								handler.sendMessage(msg);
							} else if (json == null || "".equals(json)) {
								Message msg = new Message();
								msg.what = HandlerTypeUtils.ASC_ADD_COURSE_FAVORITE_FAIL;
								handler.sendMessage(msg);
							} else {
								m_collect = new Collect();
								m_collect.setMessage(new JSONObject(json)
										.getString("message"));
								m_collect.setSuccess(new JSONObject(json)
										.getBoolean("success"));
								Message msg = new Message();
								msg.what = HandlerTypeUtils.ASC_ADD_COURSE_FAVORITE_SUCESS;
								handler.sendMessage(msg);
							}	
						} catch (Exception e) {
							e.printStackTrace();
							Message msg = new Message();
							msg.what = HandlerTypeUtils.ASC_ADD_COURSE_FAVORITE_FAIL;
							handler.sendMessage(msg);
						}			
					} else {
						Message msg = new Message();
						msg.what = -2;
						handler.sendMessage(msg);
					}
				} else {
					m_collect = new Collect();
					Message msg = new Message();
					msg.what = HandlerTypeUtils.ASC_ADD_COURSE_FAVORITE_FAIL;
					m_collect.setMessage("收藏失败，未登录");
					handler.sendMessage(msg);
				}

			}
		}.start();
	}

	public void showWindow(View parent, int position) {
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch (parent.getId()) {
		// The clicked position indexes straight into the children course list, so the list view
		// must be backed by that same list in the same order.
		case R.id.listView2_layout_content_courseDetailActivity: // 简介界面下面的列表Item点击
			if (UIUtils.isNetworkAvailable()) {
				Intent intent = new Intent(CourseDetailActivity_New.this,
						CourseDetailActivity_New.class);
				intent.putExtra("course_id",
						courseInfo.getChildrenCourseLists().get(position)
								.getId());
				intent.putExtra("snapshot_id",
						courseInfo.getChildrenCourseLists().get(position)
								.getSnapShotId());
				startActivity(intent);
			} else {
				Toast.makeText(CourseDetailActivity_New.this,
						"网络异常，请检查网络设置", Toast.LENGTH_LONG).show();
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.playBtn_bigImage:
			//播放视频
			clickPlayBtn();
			break;
		case R.id.layout_play:
			clickPlayBtn();
			break;
		case R.id.layout_download:

			if (!appContext.isLogin()) {
				Intent i = new Intent(CourseDetailActivity_New.this,
						LoginActivity.class);
				i.putExtra("login_id", "login_id");
				startActivityForResult(i, 0);
			} else {
				// A paid course the user cannot read yet goes to the order flow, not to the
				// download popup.
				if(courseInfo.getPrice() > 0 && !courseInfo.getCanRead()) {
					payTitle = "确认订单";
					buyCourse();
				} else
					showdownloadpopupwindow(v);
			}

			break;
		case R.id.layout_collect:

			if (isCollect) {
				if (UIUtils.isNetworkAvailable()) {
					if (appContext.isLogin()) {
						DialogUtils.loading(this);
						ThreadPoolUtil.getInstance().execute(
								new Runnable() {
									public void run() {
										// The result counts as success if the response text
										// contains "true" anywhere. A null result would throw
										// inside this pool thread.
										String result = delectcourseFavorite(courseId);
										String patternString = "true";
										Pattern pattern = Pattern
												.compile(patternString);
										Matcher matcher = pattern
												.matcher(result);
										boolean isFind = matcher.find();
										if (isFind) {
											if(isFromCollect){
												CollectActivity.isCancel = true;
											}
											Message msg = new Message();
											msg.what = 123;
											handler.sendMessage(msg);// 通知UI主线程更新界面
										} else {
											Message msg = new Message();
											msg.what = 124;
											handler.sendMessage(msg);// 通知UI主线程更新界面
										}
									}
								});
					} else {
						// Without a login, the same 123 message as a successful removal is sent.
						Message msg = new Message();
						msg.what = 123;
						handler.sendMessage(msg);
					}
				} else {
					handler.sendEmptyMessage(125);
				}

			} else {
				addcourseFavorite(knowledgeBaseInfo);
			}

			break;
		case R.id.tab_detail_textview:
			viewPager_courseDetail.setCurrentItem(0, true);
			break;
		case R.id.tab_describe_textview:
			viewPager_courseDetail.setCurrentItem(1, true);
			break;
		case R.id.tab_exercise_textview:
			viewPager_courseDetail.setCurrentItem(2, true);
			break;
		case R.id.tab_comment_textview:
			viewPager_courseDetail.setCurrentItem(3, true);
			break;
		case R.id.quedingxiazai:
			if (UIUtils.isNetworkAvailable()){
				if (appContext.isLogin()) {
					//判断是否选择了要下载的课件
					boolean anyChecked = false;
					// The loop only checks whether at least one lesson is checked. Nothing below
					// runs when none are checked.
					for(int i = 0;i<courseDownloadCheckStatus.size();i++){
						if(courseDownloadCheckStatus.get(i)){
							anyChecked = true;
						}
					}
					
					if(anyChecked){
				//判断是否在移动网络下下载
				boolean mobileNetworkPause = false;
				// Downloads are queued in a paused state when getNetState() returns 1 and the
				// "netStatus" preference is off. Paused items get status 2 instead of 1, and the
				// dialog further down is shown instead of a toast.
				if((UIUtils.getNetState()==1) && !SpUtils.getInstance(this).get("netStatus",false)) //网络处于非wifi下且未设置移动网络下载
					mobileNetworkPause = true;
				//先添加下载课件
				ArrayList<DownloadTask> courseArrayList = new ArrayList<>();
				AppLog.d("CourseDetailActivity_New", "orgid = " + courseInfo.getOrganizationId());
				// With an empty snapshotId the task is tagged "nc" and keyed by courseId,
				// otherwise it is tagged "sc" and keyed by snapshotId. For example, courseId "123"
				// with snapshotId "" gives key 123. Integer.parseInt throws NumberFormatException
				// on a non-numeric organization id or course id.
				courseArrayList.add(new DownloadTask(accountid,
							Integer.parseInt(courseInfo.getOrganizationId()),
							courseInfo.getCourseTitle(), snapshotId.equals("") ? "nc" : "sc",
							Integer.parseInt(snapshotId.equals("") ? courseId : snapshotId), 
							Integer.parseInt(courseId), courseInfo.getLargeCoursePhoto(),
							System.currentTimeMillis(),
							courseInfo.getPrice()==0));
				
				ArrayList<DownloadItem> coursewareArrayList = new ArrayList<>();
				// courseDownloadCheckStatus and courseDownloadList are read with the same index,
				// so they must have the same length and order.
				for (int i = 0; i < courseDownloadCheckStatus.size(); i++) {
					//找出需要要下载的课件
					if(courseDownloadCheckStatus.get(i)){
						CourseContent courseContent = courseDownloadList.get(i);
						// Each file path is the configured download folder, or the external
						// storage root, plus "/netschool/" and the MD5 of "accountid_contentId". A
						// given account and lesson therefore always map to the same path.
						String downloadPath = SpUtils.getInstance(this).get(
								"downloadPath",
								Environment.getExternalStorageDirectory().getPath()) 
								+ "/netschool/" + MD5Util.getMD5(accountid + "_" + courseContent.getId());
						AppLog.d("CourseDetailActivity_New", "downloadPath = "+downloadPath);
						
						//处理课件的类型：1、3对应0，2对应1，其余保持原值
						int type;
						// Lesson types 1 and 3 are stored as 0 and type 2 is stored as 1. Any
						// other value is passed through unchanged, so it can collide with the
						// mapped values 0 and 1.
						switch (courseContent.getLessonType()) {
						case 1:
							type = 0;
							break;
						case 2:
							type = 1;
							break;
						case 3:
							type = 0;
							break;
						default:
							type = courseContent.getLessonType();
							break;
						}
						
						//若设置了移动网络下只wifi下载
						DownloadItem download = new DownloadItem(accountid,
								Integer.parseInt(courseInfo.getOrganizationId()),
								courseContent.getId(), 
								courseContent.getContentTitle(), 0L, 0L,
								mobileNetworkPause ? 2 : 1,
								Integer.parseInt(snapshotId.equals("") ? courseId : snapshotId),
								downloadPath, System.currentTimeMillis(),
								courseContent.getTimesLeft(), type,
								false);
						coursewareArrayList.add(download);
					}
				}
				//传进去服务类进行下载
				Intent intent = new Intent(this, DownloadService.class);
				// Both lists go to DownloadService as serializable extras. The course task is sent
				// even though it is built before the coursewares are collected.
				intent.putExtra("courselist", courseArrayList);
				intent.putExtra("coursewarelist", coursewareArrayList);
				startService(intent);
				
				handler.sendEmptyMessage(15);
				//对于移动网络暂停下载课件，给个对话框提示
				if(mobileNetworkPause){
	     			final DialogUtils dialogUtils=new DialogUtils(this,R.style.dialog_user);
	     			dialogUtils.setDialog_ok("只在wifi下载");
	     			dialogUtils.setDialog_cancel("去\"网络设置\"");
					dialogUtils.setDialog_text(getResources().getString(R.string.network_mobile_pause_tips));
					dialogUtils.setOnCancelListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dialogUtils.dismiss();
							startActivity(new Intent(CourseDetailActivity_New.this, NetWorkSetActivity.class));
						}
					});
					dialogUtils.setOnOkListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dialogUtils.dismiss();
						}
					});
					dialogUtils.show();
				}else{
					Toast.makeText(this, "已经缓存到下载列表", Toast.LENGTH_SHORT).show();
				}
				
					}else{
						Toast.makeText(this, "还没有选择课件哦~", Toast.LENGTH_LONG).show();
					}
				}else {
					startActivity(new Intent(this, LoginActivity.class));
				}
			}else{
				Toast.makeText(this,"网络异常，请检查网络设置", Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.quxiao:
			// This assumes the popup exists. A second cancel after the field is set to null would
			// throw a NullPointerException.
			popupWindow.dismiss();
			popupWindow = null;
			break;
		}

	}

	// 课程内容页面
	private View getView_content_layout() {
		View view_layout_content = mInflater.inflate(R.layout.activity_course_detail_content_layout, null);
		TextView nokecheng =(TextView)view_layout_content.findViewById(R.id.nokecheng);
		listView_layout_content_courseDetailActivity = (ListView) view_layout_content
				.findViewById(R.id.listView_layout_content_courseDetailActivity);
		listView2_layout_content_courseDetailActivity = (ListView) view_layout_content
				.findViewById(R.id.listView2_layout_content_courseDetailActivity);
		if (courseInfo != null) {
			if (courseInfo.getCourseType().equals("course")) {
				tab_detail_textview.setText("课件列表");
				treeAdapter = new CoursewareAdapter();
				listView_layout_content_courseDetailActivity.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
						TextView tv = (TextView) view.findViewById(R.id.course_details_button);
						playflag = false;
						// 课件点击事件
						if ((courseContentLists.get(position).getLessonType() == 1 && !courseContentLists.get(position).getContentTitle().equals("swf"))
								|| (courseContentLists.get(position).getLessonType() == 2 && !courseContentLists.get(position).getContentType().equals("swf"))
								|| (courseContentLists.get(position).getLessonType() == 3 && !courseContentLists.get(position).getContentType().equals("swf"))) {

							if (!appContext.isLogin()) {
								Intent courseLogin = new Intent(CourseDetailActivity_New.this, LoginActivity.class);
								courseLogin.putExtra("login_id", "login_id");
								startActivityForResult(courseLogin, 0);
							} else {
								// The id is read from courseInfo's list while every check above
								// reads courseContentLists, so both lists must keep the same order
								// and length for a position to mean the same item.
								coursewareId = Integer.toString(courseInfo.getCourseContentLists().get(position).getId());
								if (UIUtils.isNetworkAvailable()) {
									// courseware_click() runs before the data check, so it runs
									// even if the user then cancels the mobile-data dialog.
									courseware_click();
									// The mobile-data prompt appears only when this courseware has
									// no download record of type "4" for this account and
									// getNetState() returns 1; otherwise playback starts at once.
									if (downloadDao.getDownLoadItem(accountid + "", coursewareId + "", "4") == null && UIUtils.getNetState() == 1) {
										final DialogUtils dialog = new DialogUtils(CourseDetailActivity_New.this, R.style.dialog_user);
										dialog.setDialog_ok("确定");
										dialog.setDialog_cancel("取消");
										dialog.setDialog_text(getResources().getString(R.string.network_mobile_tips));
										dialog.setOnCancelListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												dialog.dismiss();
											}
										});

										dialog.setOnOkListener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												dialog.dismiss();
												getCourseUrl(position,courseInfo.getCourseContentLists());
											}
										});
										dialog.show();
									} else {
										getCourseUrl(position,courseInfo.getCourseContentLists());
									}
								} else {
									Toast.makeText(appContext, "网络异常，请检查网络设置", Toast.LENGTH_LONG).show();
								}
							}
						} else if ((courseContentLists.get(position).getLessonType() == 7 && courseContentLists.get(position)
								.getFalg().equals("true"))
								|| (courseContentLists.get(position).getLessonType() == 8 && courseContentLists.get(position)
										.getFalg().equals("true"))) {
							if (UIUtils.isNetworkAvailable()) {
								if (appContext.isLogin()) {
									// A paid course the user cannot read opens the purchase flow
									// instead of the exercise.
									if (courseInfo.getPrice() > 0 && !courseInfo.getCanRead()) {
										payTitle = "确认订单";
										buyCourse();
									} else {
										if (courseContentLists.get(position).getLessonType() == 7 || courseContentLists.get(position).getLessonType() == 8) {
											String Paperid = courseContentLists.get(position).getExercisesName().getPaperid();
											DialogUtils.loading(CourseDetailActivity_New.this);
											final ExercisesName newPaper = databaseUtil.selectPaperId(Paperid);
											// Creates exercise storage for suffixes _1, _2 and _3
											// of the paper id, e.g. paper "42" gives "42_1",
											// "42_2" and "42_3". selectPaperId must return a
											// paper, or this throws.
											for (int i = 1; i < 4; i++) {
												databaseUtil.createExercise(newPaper.getPaperid()+"_"+ i);
											}
											if (appContext.isLogin()) {
												// The branch is chosen by the button text the
												// adapter shows, so these strings must match the
												// adapter exactly. Any other text leaves the loading
												// dialog open.
												if (tv.getText().toString().equals("开始练习")) {
													openPaper(newPaper);
												} else if (tv.getText().toString().equals("继续练习")) {
													openPaper(newPaper);
												} else if (tv.getText().toString().equals("重新练习")) {
													// These locals hide the fields of the same names;
													// the fields stay unset.
													final ASCDialog m_ASCDialog = new ASCDialog(CourseDetailActivity_New.this, R.style.dialog,R.layout.dialog_simple_content);

													Button m_dialog_ok_btn_id = (Button)m_ASCDialog.findViewById(R.id.dialog_ok_btn_id);
													Button m_dialog_cancel_btn_id =	(Button)m_ASCDialog.findViewById(R.id.dialog_cancel_btn_id);
													TextView 	m_dialog_msg_id =	(TextView)m_ASCDialog.findViewById(R.id.dialog_msg_id);

													m_dialog_ok_btn_id.setText("确定");
													m_dialog_cancel_btn_id.setText("取消");
													m_dialog_msg_id.setText("点击后记录将被清除，确认重新练习？");

													m_dialog_ok_btn_id.setOnClickListener(new View.OnClickListener() {
														@Override
														public void onClick(View v) {
															AppLog.d(EXERCISE_TAG,
																	"listView_layout_content_courseDetailActivity onItemclik");
															// Restarting clears the saved record; the loading
															// dialog is closed only on cancel here, so
															// redoPaper is left to close it.
															redoPaper(courseContentLists.get(position).getExercisesName());
															m_ASCDialog.dismiss();
														}
													});
													m_dialog_cancel_btn_id.setOnClickListener(new View.OnClickListener() {
														@Override
														public void onClick(View v) {
															m_ASCDialog.dismiss();
															DialogUtils.dismissLoading();
														}
													});
													m_ASCDialog.show("提示");
												}
											} else {
												Intent courseLogin = new Intent(CourseDetailActivity_New.this,
														LoginActivity.class);
												courseLogin.putExtra("login_id","login_id");
												startActivityForResult(courseLogin, 0);
												DialogUtils.dismissLoading();
												DialogUtils.dismissLoading();
											}
										}
									}
								} else {
									final Intent courseLogin = new Intent(CourseDetailActivity_New.this, LoginActivity.class);
									courseLogin.putExtra("login_id", "login_id");
									startActivityForResult(courseLogin, 0);
									DialogUtils.dismissLoading();
								}
							} else {
								Toast.makeText(CourseDetailActivity_New.this, "网络异常，请检查网络设置", Toast.LENGTH_LONG).show();
							}
						} else if ((courseContentLists.get(position).getLessonType() == 7 && courseContentLists.get(position).getFalg().equals("false"))
								|| (courseContentLists.get(position).getLessonType() == 8 && courseContentLists.get(position).getFalg().equals("false"))) {
							Toast.makeText(CourseDetailActivity_New.this, "由于该课时类型特殊，请使用电脑登录网校学习！", Toast.LENGTH_LONG).show();
						} else if (courseContentLists.get(position).getLessonType() == -1) {
							view.setClickable(false);
						} else {
							Toast.makeText(appContext, "由于该课时类型特殊，请使用电脑登录网校学习！", Toast.LENGTH_LONG).show();
						}
					}
				});
				listView_layout_content_courseDetailActivity.setAdapter(treeAdapter);
				// getCount() reflects the adapter immediately, so an empty course shows the "no
				// course" text in place of the list.
				if(listView_layout_content_courseDetailActivity.getCount()==0){
                    nokecheng.setVisibility(View.VISIBLE);
					listView_layout_content_courseDetailActivity.setVisibility(View.INVISIBLE);
				}
			} else if (courseInfo.getCourseType().equals("package") || courseInfo.getCourseType().equals("presell_package")) {
				tab_detail_textview.setText("课程资料");
				listView_layout_content_courseDetailActivity.setVisibility(View.GONE);
				listView2_layout_content_courseDetailActivity.setVisibility(View.VISIBLE);
				listView2_layout_content_courseDetailActivity.setOnItemClickListener(this);
				courseContent02ListAdapter = new CourseContent02ListAdapter(this, courseInfo.getChildrenCourseLists(),
						listView2_layout_content_courseDetailActivity);
				listView2_layout_content_courseDetailActivity.setAdapter(courseContent02ListAdapter);
				listView2_layout_content_courseDetailActivity.setOnScrollListener(this);
				if(listView2_layout_content_courseDetailActivity.getCount()==0){
                    nokecheng.setVisibility(View.VISIBLE);
					listView2_layout_content_courseDetailActivity.setVisibility(View.INVISIBLE);
				}
			}
		}
		return view_layout_content;
	}

	/**
	 * position indexes firstPlay. Courses with any non-empty three-screen type (other than the
	 * string "null"), and document or double-video items, are refused before the conversion status
	 * is checked.
	 */
	private void getCourseUrl(final int position,final List<CourseContent> firstPlay ) {
		if ((courseInfo.getThreewinType() == null || courseInfo.getThreewinType().equals("") || courseInfo.getThreewinType().equals("null"))
				&& !firstPlay.get(position).getThreewinType().equals("document") && !firstPlay.get(position).getThreewinType().equals("doubleVideo")) {
			// Conversion status and content type must not be null; "doing" and "done_fail" block
			// playback, as do swf files.
			if (firstPlay.get(position).getConvertStatus().equals("doing")) {
				Toast.makeText(appContext, "该课件目前正在转换中，\n暂时不能播放!", Toast.LENGTH_LONG).show();
			} else if (firstPlay.get(position).getConvertStatus().equals("done_fail")) {
				Toast.makeText(appContext, "该课件转换失败，\n暂时不能播放!", Toast.LENGTH_LONG).show();
			} else if (firstPlay.get(position).getContentType().equals("swf")) {
				Toast.makeText(appContext, "暂不支持swf文件的播放!", Toast.LENGTH_LONG).show();
			} else {
				// If the user is not logged in or cannot read the course, nothing happens and no
				// message appears.
				if (appContext.isLogin()) {
					if (courseInfo.getCanRead()) {
						// The loading dialog opens here on the UI thread; the background task
						// fetches statistics, so getcourseStatistic is left to close it.
						DialogUtils.loading(CourseDetailActivity_New.this);
						ThreadPoolUtil.getInstance().execute(new Runnable() {
							@Override
							public void run() {
								// video_title is written from a pool thread, so UI-thread readers
								// may see it late.
								video_title = firstPlay.get(position).getContentTitle();
								// A non-empty snapshot id is sent with tag "sc"; otherwise the
								// course id goes with "nc". snapshotId must not be null.
								if(!snapshotId.equals("")){
                                    getcourseStatistic(firstPlay.get(position).getId() + "",snapshotId,"sc",position);
								}else{
									getcourseStatistic(firstPlay.get(position).getId() + "",courseId,"nc",position);
								}
							}
						});

					}
				}
			}
		} else {
			Toast.makeText(appContext, "暂不支持双视频或三分屏!", Toast.LENGTH_LONG).show();
		}
	}

  // 课程描述页面

	private View getView_describe_layout() {
		return mInflater.inflate(R.layout.kechengmiaoshu, null);
	}

	// 展示评论列表
	private View getView_assess_layout() {
		assess_layout = mInflater.inflate(R.layout.activity_course_detail_assess_layout, null);
		activity_course_detail_assess_layout_lv = (ExpandableListView) assess_layout
				.findViewById(R.id.activity_course_detail_assess_layout_lv);
		nopinglun = (TextView) assess_layout.findViewById(R.id.nopinglun);
		checkBox_showWindow_assess = (CheckBox) assess_layout
				.findViewById(R.id.checkBox_showWindow_assess);
		send = (TextView) assess_layout.findViewById(R.id.send);
		et_assess = (EditText) assess_layout.findViewById(R.id.et_assess);
		checkBox_showWindow_assess.setOnCheckedChangeListener(this);

		// 点击发送留言的方法
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (et_assess.getText() == null
						|| et_assess.getText().toString().equals("")) {
					Toast.makeText(CourseDetailActivity_New.this, "内容不能为空", Toast.LENGTH_SHORT).show();
				} else {
					if (!appContext.isLogin()) {
						startActivityForResult(
								new Intent(CourseDetailActivity_New.this,
										LoginActivity.class).putExtra("login_id", "login_id"), 10001);
					}else{
						// 显示等待框
						DialogUtils.loading(CourseDetailActivity_New.this);
						ThreadPoolUtil.getInstance().execute(new Runnable() {
							
							@Override
							public void run() {
								// 发送当前课程的评论内容
								String requestUrl = null;
								String num = null;
		
								// The button label doubles as the mode flag: "回复" posts a reply to
								// the comment at position_assess, any other label posts a new
								// top-level comment on the course.
								if (send.getText().toString().equals("回复")) {
									requestUrl = UrlHelper.replyUrl + "&questionId="
											+ allList.get(position_assess).getItemId() + "&answer="
											+ URLEncoder.encode(et_assess.getText().toString());
									// A reply adds no top-level comment, so reloading loadStart
									// items refetches the same number already shown.
									num = loadStart + "";
								} else {
									requestUrl = UrlHelper.saveQuestionUrl + "&content="
											+ URLEncoder.encode(et_assess.getText().toString())
											+ "&courseId=" + courseInfo.getId();
									// A new comment adds one top-level item, so one more is
									// requested; with loadStart 20 the reload asks for
									// start=0&limit=21.
									num = (loadStart + 1) + "";
								}
								try {
									String res = HttpHelper.doCookieGet(appContext,requestUrl);
									JSONObject jo = new JSONObject(res);
									if (jo.getBoolean("success")) {
										// After a successful post the whole list is fetched again
										// from the start rather than appending, so the new comment
										// or reply appears in place.
										String replayUrl = UrlHelper.getQuestionAndCourseCommentListUrl
												+ "&organizationId="
												+ courseInfo.getOrganizationId()
												+ "&courseId="
												+ courseId
												+ "&start=0&limit=" + num;
										LinkedList<FirstLayerComment> comment = JsonUtil.parserComment(HttpHelper
												.doCookieGet(appContext,replayUrl));
										if (comment.size() > 0) {
											// The list is replaced only when the reload returned
											// something; an empty result leaves the old comments
											// and reports a network error instead. The adapter's
											// list is replaced on the UI thread, before 333 and 332.
											handler.post(new Runnable() {
												@Override
												public void run() {
													allList.clear();
													allList.addAll(comment);
												}
											});
											// Fewer items than were already loaded means the
											// server has no more pages, so paging stops.
											if (comment.size() < loadStart) {
												isLoadOver = true;
												handler.sendEmptyMessage(333);
											}
											handler.sendEmptyMessage(332);
											if (!send.getText().toString()
													.equals("回复")) {
												// Only a new top-level comment shifts the paging
												// offset by one, keeping the next page request
												// aligned with what the server now holds.
												loadStart += 1;
											}
										}else{
											Message msg = Message.obtain() ;
											msg.what = 334 ;
											msg.obj = "网络异常";
											handler.sendMessage(msg) ;
										}
									}else{
										Message msg = Message.obtain() ;
										msg.what = 334 ;
										msg.obj = jo.getString("message");
										handler.sendMessage(msg) ;
									}
								}  catch (Exception e) {
									e.printStackTrace();
									Message msg = Message.obtain() ;
									msg.what = 334 ;
									msg.obj = "请重试";
									handler.sendMessage(msg) ;
								}
							}
						});
					}
					
				}
			}
		});

		// 添加更多评论
		moreView = mInflater.inflate(
				R.layout.itemfooter_comment_child_coursedetail, null, false);
		// The footer is added only when at least one full page of 20 is already present; with
		// fewer there is nothing more to load.
		if (allList.size() >= 20) {
			activity_course_detail_assess_layout_lv.addFooterView(moreView);
		}

		// 设置适配器
		commentAdapter_CourseDetail = new CommentAdapter_CourseDetail(this,allList);
		activity_course_detail_assess_layout_lv.setAdapter(commentAdapter_CourseDetail);
		activity_course_detail_assess_layout_lv.setOnScrollListener(this);

		// 展开所有二级评论
		for (int i = 0; i < allList.size(); i++) {
			activity_course_detail_assess_layout_lv.expandGroup(i);
		}

		// 添加更多评论
		activity_course_detail_assess_layout_lv.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				//当滚到底部
				if (expandableListViewIsBottom && scrollState == SCROLL_STATE_IDLE && !isLoading) {
					ThreadPoolUtil.getInstance().execute(new Runnable() {
						@Override
						public void run() {
							// 还有更多评论
							isLoading = true;
							String requestUrl = UrlHelper.getQuestionAndCourseCommentListUrl
									+ "&organizationId="
									+ courseInfo.getOrganizationId()
									+ "&courseId="+ courseId + "&start="+ loadStart + "&limit=" + 20;
							try {
								LinkedList<FirstLayerComment> commentLists = JsonUtil
										.parserComment(HttpHelper.doCookieGet(appContext,requestUrl));
								if (commentLists.size() > 0 && !allList.contains(commentLists)) {
									// The page is added to the adapter's list on the UI thread.
									handler.post(new Runnable() {
										@Override
										public void run() {
											allList.addAll(commentLists);
										}
									});
									// isLoading stays true after a page is added, so further loads
									// wait on whatever handles message 332 or 333.
									loadStart = loadStart + 20;
									// A short page means the end has been reached; 333 marks
									// loading over, otherwise 332 asks for a refresh.
									if (commentLists.size() < 20) {
										isLoadOver = true;
										handler.sendEmptyMessage(333);
									} else {
										handler.sendEmptyMessage(332);
									}
								} else {
									isLoading = false;
								}

							} catch (Exception e) {
								e.printStackTrace();
								isLoading = false;
							}
						}
					});
				}
			}


			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// True when the last visible row is the last row in the adapter, footer included.
				expandableListViewIsBottom = firstVisibleItem + visibleItemCount == totalItemCount;
				if (expandableListViewIsBottom) {
					moreView.setVisibility(View.VISIBLE);
				}
			}
		});

		// 屏蔽一级评论的点击事件
		activity_course_detail_assess_layout_lv
				.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
					@Override
					public boolean onGroupClick(ExpandableListView parent,
							View v, int groupPosition, long id) {
						// Returning true consumes the click, so groups cannot be collapsed and
						// stay expanded.
						return true;
					}
				});

		// With no comments the empty hint replaces the list, and the checkbox that hides the
		// content area is removed.
		if (allList.size() == 0) {
			nopinglun.setVisibility(View.VISIBLE);
			activity_course_detail_assess_layout_lv.setVisibility(View.INVISIBLE);
			checkBox_showWindow_assess.setVisibility(View.GONE);
		}
		return assess_layout;
	}

	private View getView_exercise_layout() {
		tab_exercise_textview.setVisibility(View.VISIBLE);
		try {
			View viewExercise;
			// 单课资源有课程练习无相关内容
			if (exerciseContentLists.size() == 0) {
				viewExercise = mInflater.inflate(R.layout.coursedetail_tishi,null);
				TextView tv = (TextView) viewExercise.findViewById(R.id.isfree);
				tv.setText("暂时还没有课程练习哦。");
			} else {

				exercise_layout = mInflater.inflate(R.layout.activity_course_detail_listview, null);
				listView_exercise = (ListView) exercise_layout.findViewById(R.id.tree);
				try {
					testAdapter = new PracticeAdapter();
					// 设置Item的点击事件
					listView_exercise.setOnItemClickListener(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> parent,
										View view, final int position, long id) {
									final TextView tv = (TextView) view
											.findViewById(R.id.course_details_button);
									// 练习
									if ((exerciseContentLists.get(position).getLessonType() == 7 && exerciseContentLists
											.get(position).getFalg().equals("true"))
											|| (exerciseContentLists.get(position).getLessonType() == 8 && exerciseContentLists
													.get(position).getFalg().equals("true"))) {
										// 无网络
										if (!UIUtils.isNetworkAvailable()) {
											Toast.makeText(
													CourseDetailActivity_New.this,
													"网络异常，请检查网络设置", Toast.LENGTH_LONG).show();
										} else {
											// 是否登录
											if (appContext.isLogin()) {
												// 收费课程未试听
												if (courseInfo.getPrice() > 0.0
														&& !courseInfo
																.getCanRead()) {
													payTitle = "确认订单";
													buyCourse();
												} else {
													if (exerciseContentLists.get(position).getLessonType() == 7
															|| exerciseContentLists.get(position).getLessonType() == 8) {

														final String Paperid = exerciseContentLists.get(position).getExercisesName().getPaperid();
														// 显示加载框
														DialogUtils.loading(CourseDetailActivity_New.this);
														// The paper is read from the local database by its
														// id before use.
														final ExercisesName newPaper = databaseUtil.selectPaperId(Paperid);
														// 存入本地数据
														for (int i = 1; i < 4; i++) {
															databaseUtil.createExercise(newPaper.getPaperid()+ "_"+ i);
														}

														// 登录方法
														if (!appContext.isLogin()) {
															Intent intent = new Intent(CourseDetailActivity_New.this,LoginActivity.class);
															intent.putExtra("login_id", "login_id");
															startActivityForResult(intent, 0);
															DialogUtils.dismissLoading();
														} else {
															// The row's button label picks the action: start and
															// continue both open the paper, restart asks for
															// confirmation first.
															if (tv.getText().toString().equals("开始练习")) {
																openPaper(newPaper);
															} else if (tv.getText().toString().equals("继续练习")) {
																openPaper(newPaper);
															} else if (tv.getText().toString().equals("重新练习")) {
																// This dialog is local and shadows the field of the
																// same name, so the field is never set here.
																final ASCDialog m_ASCDialog = new ASCDialog(CourseDetailActivity_New.this, R.style.dialog, R.layout.dialog_simple_content);
																Button m_dialog_ok_btn_id = (Button) m_ASCDialog.findViewById(R.id.dialog_ok_btn_id);
																Button m_dialog_cancel_btn_id = (Button) m_ASCDialog.findViewById(R.id.dialog_cancel_btn_id);
																TextView m_dialog_msg_id = (TextView) m_ASCDialog.findViewById(R.id.dialog_msg_id);
																m_dialog_ok_btn_id.setText("确定");
																m_dialog_cancel_btn_id.setText("取消");
																m_dialog_msg_id.setText("点击后记录将被清除，确认重新练习？");
																m_dialog_ok_btn_id.setOnClickListener(new View.OnClickListener() {
																	@Override
																	public void onClick(
																			View v) {
																		AppLog.d(EXERCISE_TAG,"listView_exercise onItemclik");
																		// Restart works from the lesson's own paper entry,
																		// not the one read from the database above.
																		redoPaper(exerciseContentLists.get(position).getExercisesName());
																		m_ASCDialog.dismiss();
																	}
																});
																m_dialog_cancel_btn_id.setOnClickListener(new View.OnClickListener() {
																	@Override
																	public void onClick(
																			View v) {
																		m_ASCDialog.dismiss();
																		// Cancelling also dismisses the loading dialog shown
																		// before the branch; the confirm path leaves that to
																		// redoPaper.
																		DialogUtils.dismissLoading();
																	}
																});
																m_ASCDialog.show("提示");
															}
														}

													}
												}
											} else {
												Intent intent = new Intent(CourseDetailActivity_New.this,LoginActivity.class);
												intent.putExtra("login_id", "login_id");
												startActivityForResult(intent, 0);
												DialogUtils.dismissLoading();
											}

										}
									} else if ((exerciseContentLists.get(position).getLessonType() == 7 && exerciseContentLists.get(position).getFalg().equals("false"))
													|| (exerciseContentLists.get(position).getLessonType() == 8 && exerciseContentLists.get(position).getFalg().equals("false"))) {
										Toast.makeText(CourseDetailActivity_New.this, "由于该课时类型特殊，请使用电脑登录网校学习！",	Toast.LENGTH_SHORT).show();
									}

								}
							});
					listView_exercise.setAdapter(testAdapter);
				} catch (Exception e) {
					e.printStackTrace();
				}
				viewExercise = exercise_layout;
			}
			return viewExercise;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Null is returned only when building the view threw; callers must cope with it.
		return null;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Both checkboxes do the same thing: checked hides the layout_content area, unchecked
		// shows it again.
		switch (buttonView.getId()) {
		case R.id.checkBox_showWindow_assess:
			if (isChecked) {
				findViewById(R.id.layout_content).setVisibility(View.GONE);
			} else {
				findViewById(R.id.layout_content).setVisibility(View.VISIBLE);
			}
			break;
		case R.id.checkBox_showWindow:
			if (isChecked) {
				findViewById(R.id.layout_content).setVisibility(View.GONE);
			} else {
				findViewById(R.id.layout_content).setVisibility(View.VISIBLE);
			}
			break;
		default:
			break;
		}
	}

    class CommentAdapter_CourseDetail extends BaseExpandableListAdapter {
        Context context;
        LinkedList<FirstLayerComment> list;
        DisplayImageOptions options;
        ImageLoader imageLoader = ImageLoader
                .getInstance();

        public CommentAdapter_CourseDetail(Context context,
                LinkedList<FirstLayerComment> list) {
            this.context = context;
            this.list = list;
            // The same placeholder image is used while loading, for an empty URL and on failure.
            // RGB_565 halves the memory per pixel compared with ARGB_8888 for these avatars.
            options = new DisplayImageOptions.Builder()
                    .showStubImage(R.drawable.tab_myself)
                    .showImageForEmptyUri(R.drawable.tab_myself)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .showImageOnFail(R.drawable.tab_myself)
                    .displayer(new SimpleBitmapDisplayer()).cacheOnDisc(true)
                    .bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory(true)
                    .build();
            // init is called each time an adapter is built. The loader is a shared singleton, so
            // this relies on repeat init calls on it being tolerated.
            imageLoader
                    .init(ImageLoaderConfiguration.createDefault(this.context));
        }

        @Override
        public int getGroupCount() {
            return list.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Every first-layer comment must return a non-null reply list, or counting children
            // throws.
            return list.get(groupPosition).getSecondLayerComments().size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            // Positions are returned as group and child objects and as ids, so ids change whenever
            // items are removed. hasStableIds returning false matches that.
            return groupPosition;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded,
                View convertView, ViewGroup parent) {
            ParentViewHolder parentViewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.item_comment_parent_coursedetail, parent,
                        false);
                parentViewHolder = new ParentViewHolder();
                parentViewHolder.imageView_userPhoto = (ImageView) convertView
                        .findViewById(R.id.imageView_userPhoto);
                parentViewHolder.username = (TextView) convertView
                        .findViewById(R.id.username);
                parentViewHolder.shanchu = (TextView) convertView
                        .findViewById(R.id.shanchu);
                parentViewHolder.huifu = (TextView) convertView
                        .findViewById(R.id.huifu);
                parentViewHolder.content = (TextView) convertView
                        .findViewById(R.id.content);
                parentViewHolder.time = (TextView) convertView
                        .findViewById(R.id.time);

                convertView.setTag(parentViewHolder);
            } else {
                parentViewHolder = (ParentViewHolder) convertView.getTag();
            }
            imageLoader.displayImage(
                    list.get(groupPosition).getPhotoUrl(),
                    parentViewHolder.imageView_userPhoto, options);
            parentViewHolder.username.setText(list.get(groupPosition)
                    .getOnlineQAUserScreenName());
            parentViewHolder.content.setText(list.get(groupPosition).getContent());
            parentViewHolder.time.setText(list.get(groupPosition).getPostTime());

            // Both branches set visibility because row views are recycled. Dropping the else would
            // leave a reused row showing another comment's button.
            if (list.get(groupPosition).isCanResponse()) {
                parentViewHolder.huifu.setVisibility(View.VISIBLE);
                parentViewHolder.huifu
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                send.setText("回复");// 更换文本
                                et_assess.requestFocus();
                                UIUtils.popSoftInput(
                                        CourseDetailActivity_New.this,
                                        et_assess);
                                // The group index is remembered so the next send targets this
                                // comment. The button text also changes to show reply mode.
                                position_assess = groupPosition;
                            }
                        });
            } else {
                parentViewHolder.huifu.setVisibility(View.INVISIBLE);
            }
            if (list.get(groupPosition).isCanDelete()) {
                parentViewHolder.shanchu.setVisibility(View.VISIBLE);
                parentViewHolder.shanchu
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showDeleteDialog(groupPosition, 0, 1);
                            }
                        });
            } else {
                parentViewHolder.shanchu.setVisibility(View.INVISIBLE);
            }

            return convertView;
        }

        @Override
        public View getChildView(final int groupPosition,
                final int childPosition, boolean isLastChild,
                View convertView, ViewGroup parent) {
            // Child rows reuse the parent holder type because both layouts expose the same view
            // ids.
            ParentViewHolder parentViewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.item_comment_child_coursedetail, parent,
                        false);
                parentViewHolder = new ParentViewHolder();
                parentViewHolder.imageView_userPhoto = (ImageView) convertView
                        .findViewById(R.id.imageView_userPhoto);
                parentViewHolder.username = (TextView) convertView
                        .findViewById(R.id.username);
                parentViewHolder.shanchu = (TextView) convertView
                        .findViewById(R.id.shanchu);
                parentViewHolder.huifu = (TextView) convertView
                        .findViewById(R.id.huifu);
                parentViewHolder.content = (TextView) convertView
                        .findViewById(R.id.content);
                parentViewHolder.time = (TextView) convertView
                        .findViewById(R.id.time);

                convertView.setTag(parentViewHolder);
            } else {
                parentViewHolder = (ParentViewHolder) convertView.getTag();
            }
            imageLoader.displayImage(list.get(groupPosition)
                    .getSecondLayerComments().get(childPosition).getPhotoUrl(),
                    parentViewHolder.imageView_userPhoto, options);
            parentViewHolder.username.setText(list.get(groupPosition)
                    .getSecondLayerComments().get(childPosition)
                    .getScreenName());
            parentViewHolder.content.setText(list.get(groupPosition)
                    .getSecondLayerComments().get(childPosition).getContent());
            parentViewHolder.time.setText(list.get(groupPosition)
                    .getSecondLayerComments().get(childPosition).getPostTime());

            if (list.get(groupPosition).getSecondLayerComments()
                    .get(childPosition).isCanDelete()) {
                parentViewHolder.shanchu.setVisibility(View.VISIBLE);
                parentViewHolder.shanchu
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                showDeleteDialog(groupPosition, childPosition, 2);
                            }
                        });
            } else {
                parentViewHolder.shanchu.setVisibility(View.INVISIBLE);
            }
            // Replies cannot themselves be replied to, so the reply button is always hidden on
            // child rows.
            parentViewHolder.huifu.setVisibility(View.INVISIBLE);
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return false;
        }
    }

    class ParentViewHolder {
        TextView username;
        TextView shanchu;
        TextView huifu;
        TextView content;
        TextView time;
        ImageView imageView_userPhoto;
    }

    // 删除问题、回复对话框
    private void showDeleteDialog(final int groupPosition,
            final int childPosition, final int type) {
        String url;
        if (type == 1) {
            // Type 1 deletes a top-level comment using its item id. Any other type deletes a
            // reply, which needs both the reply id and its parent's item id.
            url = UrlHelper.deleteQuestionUrl + "&courseId=" + courseId
                    + "&questionId="
                    + allList.get(groupPosition).getItemId();
        } else {
            url = UrlHelper.deleteReplyUrl
                    + "&answerId="
                    + allList.get(groupPosition).getSecondLayerComments()
                            .get(childPosition).getId() + "&questionId="
                    + allList.get(groupPosition).getItemId();
        }
        // A final copy of the URL is needed because the anonymous Runnable below can only capture
        // effectively final locals.
        final String requestUrl = url;
        final DialogUtils dialogUtils = new DialogUtils(this,
                R.style.dialog_user);
        dialogUtils.setDialog_ok("确定");
        dialogUtils.setDialog_cancel("取消");
        if (type == 1) {
            dialogUtils.setDialog_text("是否删除该评论？");
        } else {
            dialogUtils.setDialog_text("是否删除该回复？");
        }
        dialogUtils.setOnCancelListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialogUtils.dismiss();
            }
        });
        dialogUtils.setOnOkListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialogUtils.dismiss();
                // The deletion request runs off the UI thread. All view updates go back through
                // the handler messages.
                ThreadPoolUtil.getInstance().execute(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            JSONObject resultJson = new JSONObject(HttpHelper
                                    .doCookieGet(appContext, requestUrl));
                            boolean success = resultJson.getBoolean("success");
                            if (success) {
                                // The adapter's list and the paging offset change on the UI
                                // thread.
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (type == 1) {
                                            // Deleting a top-level comment shifts every later comment
                                            // on the server back by one, so the paging offset drops by
                                            // one as well. Without this, the next page request would
                                            // skip one comment.
                                            loadStart = loadStart - 1;
                                            // Removing by position assumes the list has not been
                                            // reordered or trimmed since the dialog opened. The index
                                            // was captured when the row was drawn.
                                            allList.remove(groupPosition);
                                            if (allList.size() == 0) {
                                                handler.sendEmptyMessage(335);// 评论全部删除空界面提示
                                            }
                                        } else {
                                            // Replies are removed from the parent's own nested list,
                                            // so the adapter's child count for this group shrinks by
                                            // one on the next refresh.
                                            allList.get(groupPosition)
                                                    .getSecondLayerComments()
                                                    .remove(childPosition);
                                        }
                                        // 刷新界面
                                        handler.sendEmptyMessage(555);
                                    }
                                });
                            } else {
                                String message = resultJson
                                        .getString("message");
                                // Server-side failures pass the server's own message text to the
                                // handler under code 556. Network or parse failures below reuse
                                // 556 with a fixed retry text, so both paths share one display
                                // route.
                                Message msg = Message.obtain();
                                msg.what = 556;
                                msg.obj = message;
                                handler.sendMessage(msg);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Message msg = Message.obtain();
                            msg.what = 556;
                            msg.obj = "删除失败，请重试";
                            handler.sendMessage(msg);
                        }
                    }
                });
            }
        });
        dialogUtils.show();
    }

    /**
     * 获取试卷
     */
    private void getExercise(boolean isResume) {
        // Exercise records are built only for courses of type "course". Other types skip straight
        // to the refresh step.
        if (courseInfo.getCourseType().equals("course")) {
            for (int i = 0; i < courseContentLists.size(); i++) {
                // Only lesson types 7 and 8 get an exercise record. Every other entry gets an
                // empty ExercisesName, so later code can read the field without a null check.
                if (courseContentLists.get(i).getLessonType() == 7
                        || courseContentLists.get(i).getLessonType() == 8) {
                    try {
                        ExercisesName exercisesName = new ExercisesName();
                        exercisesName.setVideoid(courseId);
                        exercisesName.setSnapshot_id("");
                        exercisesName.setOrgid("");
                        exercisesName.setItemid(Integer
                                .toString(courseContentLists.get(i).getId()));
                        exercisesName
                                .setPaperid(courseContentLists.get(i).getPaperId());
                        exercisesName.setPapername(courseContentLists.get(i).getPaperName());
                        exercisesName.setReadcount("2");
                        // The insert result decides the source. On success the new record is
                        // attached. Otherwise the stored record for the same paper id is loaded
                        // from the database instead.
                        boolean issuccess = databaseUtil
                                .saveExercises(exercisesName);
                        if (issuccess) {// 提交试卷名单成功
                            courseContentLists.get(i).setExercisesName(
                                    exercisesName);
                        } else {
                            courseContentLists
                                    .get(i)
                                    .setExercisesName(
                                            databaseUtil
                                                    .selectPapers(courseContentLists
                                                            .get(i).getPaperId()));
                        }
                    } catch (Exception e) {
                        ExercisesName emptyExercisesName = new ExercisesName();
                        courseContentLists.get(i).setExercisesName(
                                emptyExercisesName);
                    }
                } else {
                    ExercisesName emptyExercisesName = new ExercisesName();
                    courseContentLists.get(i).setExercisesName(emptyExercisesName);
                }

            }
            // The test list is processed with the same rules as the courseware list above.
            for (int i = 0; i < exerciseContentLists.size(); i++) {
                if (exerciseContentLists.get(i).getLessonType() == 7
                        || exerciseContentLists.get(i).getLessonType() == 8) {
                    try {
                        ExercisesName exercisesName = new ExercisesName();
                        exercisesName.setVideoid(courseId);
                        exercisesName.setSnapshot_id("");
                        exercisesName.setOrgid("");
                        exercisesName.setItemid(Integer
                                .toString(exerciseContentLists.get(i).getId()));
                        exercisesName
                                .setPaperid(exerciseContentLists.get(i).getPaperId());
                        exercisesName.setPapername(exerciseContentLists.get(i).getPaperName());
                        exercisesName.setReadcount("2");
                        boolean issuccess = databaseUtil
                                .saveExercises(exercisesName);
                        if (issuccess) {// 提交试卷名单成功
                            exerciseContentLists.get(i).setExercisesName(
                                    exercisesName);
                        } else {
                            exerciseContentLists
                                    .get(i)
                                    .setExercisesName(
                                            databaseUtil
                                                    .selectPapers(exerciseContentLists
                                                            .get(i).getPaperId()));
                        }
                    } catch (Exception e) {
                        ExercisesName emptyExercisesName = new ExercisesName();
                        exerciseContentLists.get(i).setExercisesName(
                                emptyExercisesName);
                    }
                } else {
                    ExercisesName emptyExercisesName = new ExercisesName();
                    exerciseContentLists.get(i).setExercisesName(emptyExercisesName);
                }

            }
        }
        // Adapters are refreshed only on resume. On the first load they may not exist yet, hence
        // the null checks.
        if (isResume) {
            if (testAdapter != null) {
                testAdapter.notifyDataSetChanged();
            }
            if (treeAdapter != null) {
                treeAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * 请求检查课程是否有分享内容
     */
    private void checkShareContent() {
        ThreadPoolUtil.getInstance().execute(new Runnable() {

            @Override
            public void run() {
                try {
                    String shareCheckUrl = UrlHelper.checkIfExistShareContentUrl
                            + "&courseId=" + courseId;
                    // The response is not read. Only the request is sent, and exceptions are just
                    // logged.
                    HttpHelper.doCookieGet(appContext, shareCheckUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 分享功能
     */
    private void openShare() {
        String miaoshu;
        // A missing description, or the literal text "null", is replaced with blank spaces so the
        // share dialog always gets some text.
        if (courseInfo.getDescription() == null
                || courseInfo.getDescription().equals("null")) {
            miaoshu = "  ";
        } else {
            miaoshu = courseInfo.getDescription();
        }
        // The share link is the web course page for this course id, with the course title and
        // photo as the preview.
        ThreeShare.setShareContent(getApplicationContext(), mController,
                courseInfo.getCourseTitle(), miaoshu,
                UrlHelper.getWEBCourseDetailUrl + courseId,
                courseInfo.getCoursePhoto());
        ThreeShare.open(this, mController);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (view.getId() == R.id.activity_course_detail_assess_layout_lv) {
            // A page is fetched only when the list rests at the bottom after scrolling stops, not
            // on every scroll frame.
            if (expandableListViewIsBottom && scrollState == SCROLL_STATE_IDLE) {
                if (!isLoading) {
                    ThreadPoolUtil.getInstance().execute(new Runnable() {

                        @Override
                        public void run() {
                            // The flag is set on the worker thread, so two quick idle events can
                            // both pass the check above before either task starts.
                            isLoading = true;
                            String url = UrlHelper.getQuestionAndCourseCommentListUrl
                                    + "&organizationId="
                                    + courseInfo.getOrganizationId()
                                    + "&courseId="
                                    + courseId
                                    + "&start="
                                    + loadStart
                                    + "&limit=20";
                            try {
                                String response = HttpHelper.doCookieGet(
                                        appContext, url);
                                LinkedList<FirstLayerComment> list = JsonUtil
                                        .parserComment(response);
                                // Only a non-empty page is appended. The offset then advances by a
                                // full page of 20 whatever the page's size. For example, start=40
                                // with 20 results moves to 60, and a page of 7 still moves the
                                // offset by 20, but it also marks loading as finished.
                                if (list.size() > 0 && !allList.contains(list)) {
                                    allList.addAll(list);
                                    loadStart = loadStart + 20;
                                    // A short page (fewer than the requested limit of 20) is
                                    // treated as the last page. isLoadOver is set and message 333
                                    // is sent instead of 332.
                                    if (list.size() < 20) {
                                        isLoadOver = true;
                                        handler.sendEmptyMessage(333);
                                    } else {
                                        handler.sendEmptyMessage(332);
                                    }
                                } else {
                                    // On an empty page or an exception, isLoading is cleared here
                                    // so a later scroll can retry. After a successful page it
                                    // stays true in this method.
                                    isLoading = false;
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                isLoading = false;
                            }
                        }
                    });
                }
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        if (view.getId() == R.id.activity_course_detail_assess_layout_lv) {
            // True when the last adapter row is visible. For example, first=10 and visible=5 with
            // total=15 counts as the bottom. An empty list (0+0==0) also counts as the bottom.
            expandableListViewIsBottom = firstVisibleItem + visibleItemCount == totalItemCount;
            if (expandableListViewIsBottom) {
                // The footer is shown whenever the bottom is reached, but it is never hidden in
                // this method.
                moreView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return false;
    }

    /**
     * 重新分析
     */
    private void redoPaper(ExercisesName localExercise) {
        // The old paper and its answers must both be cleared before the record is rebuilt. If
        // either call fails, nothing is re-inserted and no analysis runs.
        boolean success = databaseUtil.deleteExercises(localExercise
                .getPaperid());// 删除试卷，用于重新分析
        boolean answersDeleted = databaseUtil.deleteAllExercisesContent(localExercise
                .getPaperid());// 删除答案,用于重新分析
        if (success && answersDeleted) {
            // 试卷
            ExercisesName exercisesName = new ExercisesName();
            exercisesName.setVideoid("");
            exercisesName.setSnapshot_id("");
            exercisesName.setOrgid("");
            exercisesName.setItemid("");
            exercisesName.setPaperid(localExercise.getPaperid());
            exercisesName.setPapername(localExercise.getPapername());
            exercisesName.setReadcount("2");
            databaseUtil.saveExercises(exercisesName);
            openPaper(exercisesName);// 分析
        }
    }

	/** 课程目录Adapter */
	public class CoursewareAdapter extends BaseAdapter {
		private final class ViewHolder {
			TextView courseware_title;
			LinearLayout button_layout;
			ImageView courseware_state;
			TextView courseware_button;
		}

		@Override
		public int getCount() {
			return courseContentLists.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int id) {
			return id;
		}

		@Override
		public View getView(final int position, View view, ViewGroup viewGroup) {

			// A new holder and a freshly inflated view are made on every call and the recycled
			// view is never reused, because rows come in two layouts (chapter header vs lesson)
			// and this adapter doesn't declare view types.
			final ViewHolder viewHolder = new ViewHolder();
			// Lesson type -1 marks a chapter header row, which shows only a title and has no
			// button or click handling.
			if (courseContentLists.get(position).getLessonType() == -1) {
				view = mInflater.inflate(R.layout.activity_course_detail_father,
						viewGroup, false);
				viewHolder.courseware_title = (TextView) view
						.findViewById(R.id.course_details_title);
				view.setTag(viewHolder);
				viewHolder.courseware_title.setText(courseContentLists.get(
						position).getContentTitle());
			} else {
				view = mInflater.inflate(R.layout.activity_course_detail_son,
						viewGroup, false);

				viewHolder.courseware_state = (ImageView) view
						.findViewById(R.id.course_details_state);
				viewHolder.courseware_title = (TextView) view
						.findViewById(R.id.course_details_lable);
				viewHolder.courseware_button = (TextView) view
						.findViewById(R.id.course_details_button);
				viewHolder.button_layout = (LinearLayout) view
						.findViewById(R.id.button_layout);
				view.setTag(viewHolder);
				// Types 1, 2 and 3 that are not "swf" get the play-count button and a progress
				// icon. An "swf" entry of these types falls through to the final greyed-out
				// branch.
				if ((courseContentLists.get(position).getLessonType() == 1 && !courseContentLists
						.get(position).getContentType().equals("swf"))
						|| (courseContentLists.get(position).getLessonType() == 2 && !courseContentLists
								.get(position).getContentType().equals("swf"))
						|| (courseContentLists.get(position).getLessonType() == 3 && !courseContentLists
								.get(position).getContentType().equals("swf"))) {
					// A times-left of 0 turns the button red; any other value, including -1, keeps
					// the blue theme style.
					if (courseContentLists.get(position).getTimesLeft() == 0) {
						viewHolder.courseware_button
								.setBackgroundResource(R.drawable.button_line_red9);
						viewHolder.courseware_button.setTextColor(Color
								.parseColor("#E75656"));
					} else {
						viewHolder.courseware_button
								.setBackgroundResource(R.drawable.button_line_blue9);
						viewHolder.courseware_button
								.setTextColor(getResources().getColor(
										R.color.theme_color));
					}
					// A times-left of -1 or a free course shows "无限次" in the theme colour,
					// overriding the red set just above. For example, a count of 3 on a paid
					// course shows "3次".
					if (courseContentLists.get(position).getTimesLeft() == -1
							|| courseInfo.isFree()) {
						viewHolder.courseware_button
								.setText("无限次");
						viewHolder.courseware_button
								.setTextColor(getResources().getColor(
										R.color.theme_color));

					} else {
						viewHolder.courseware_button
								.setText(new StringBuilder()
										.append(courseContentLists
												.get(position).getTimesLeft())
										.append("次").toString());
					}
					// Progress 0 shows the start icon and 1 to 89 shows continue. Anything else,
					// including 90 and above or a negative value, shows finished.
					if (courseContentLists.get(position).getStudyProgress() == 0) {
						viewHolder.courseware_state
								.setImageResource(R.drawable.start);
					} else if (courseContentLists.get(position)
							.getStudyProgress() > 0
							&& courseContentLists.get(position)
									.getStudyProgress() < 90) {
						viewHolder.courseware_state
								.setImageResource(R.drawable.continue2);
					} else {
						viewHolder.courseware_state
								.setImageResource(R.drawable.finish);
					}
				} else if ((courseContentLists.get(position).getLessonType() == 7 && courseContentLists
						.get(position).getFalg().equals("true"))
						|| (courseContentLists.get(position).getLessonType() == 8 && courseContentLists
								.get(position).getFalg().equals("true"))) {
					viewHolder.courseware_button.setTextColor(getResources()
							.getColor(R.color.theme_color));
					viewHolder.courseware_button
							.setBackgroundResource(R.drawable.button5);
					// A non-empty last submit time means the paper was submitted ("重新练习").
					// Otherwise a non-empty orgid means a practice in progress ("继续练习"). If
					// neither is set, it is a new paper.
					if (courseContentLists.get(position).getExercisesName()
							.getLastsubmittime() != null
							&& courseContentLists.get(position)
									.getExercisesName().getLastsubmittime()
									.length() > 0) {
						viewHolder.courseware_button
								.setText("重新练习");
						viewHolder.courseware_state
								.setImageResource(R.drawable.finish);
					} else if (courseContentLists.get(position)
							.getExercisesName().getOrgid() != null
							&& courseContentLists.get(position)
									.getExercisesName().getOrgid().length() > 0) {
						viewHolder.courseware_button
								.setText("继续练习");
						viewHolder.courseware_state
								.setImageResource(R.drawable.continue2);
					} else {
						viewHolder.courseware_button
								.setText("开始练习");
						viewHolder.courseware_state
								.setImageResource(R.drawable.start);
					}
				} else if ((courseContentLists.get(position).getLessonType() == 7 && courseContentLists
						.get(position).getFalg().equals("false"))
						|| (courseContentLists.get(position).getLessonType() == 8 && courseContentLists
								.get(position).getFalg().equals("false"))) {
					viewHolder.courseware_title.setTextColor(Color
							.parseColor("#D9D9D9"));
					viewHolder.button_layout.setVisibility(View.GONE);
				} else {
					if (courseContentLists.get(position).getTimesLeft() == 0) {
						viewHolder.courseware_button
								.setBackgroundResource(R.drawable.button_line_red9);
						viewHolder.courseware_button.setTextColor(Color
								.parseColor("#E75656"));
					} else {
						viewHolder.courseware_button
								.setBackgroundResource(R.drawable.button_line_blue9);
						viewHolder.courseware_button
								.setTextColor(getResources().getColor(
										R.color.theme_color));
					}
					if (courseContentLists.get(position).getTimesLeft() == -1
							|| courseInfo.isFree()) {
						viewHolder.courseware_button
								.setText("无限次");
						viewHolder.courseware_button
								.setTextColor(getResources().getColor(
										R.color.theme_color));

					} else {
						viewHolder.courseware_button
								.setText(new StringBuilder()
										.append(courseContentLists
												.get(position).getTimesLeft())
										.append("次").toString());
					}
					viewHolder.courseware_title.setTextColor(Color
							.parseColor("#D9D9D9"));
					if (courseContentLists.get(position).getTimesLeft() == 0) {
						viewHolder.courseware_button
								.setBackgroundResource(R.drawable.button_line_red9);
					} else {
						viewHolder.courseware_button
								.setBackgroundResource(R.drawable.button_line_blue9);
					}
					// When logged in, this repeats the label and colour choice made above, so the
					// result is the same as without it.
					if (appContext.isLogin()) {
						if (courseContentLists.get(position).getTimesLeft() == -1
								|| courseInfo.isFree()) {
							viewHolder.courseware_button
									.setText("无限次");
							viewHolder.courseware_button
									.setTextColor(getResources().getColor(
											R.color.theme_color));
						} else {
							viewHolder.courseware_button
									.setText(new StringBuilder()
											.append(courseContentLists.get(
													position).getTimesLeft())
											.append("次").toString());
						}
						viewHolder.courseware_title.setTextColor(Color
								.parseColor("#D9D9D9"));
					}
				}
				viewHolder.courseware_title.setText(courseContentLists.get(
						position).getContentTitle());
				viewHolder.courseware_button
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// 进入课程目录条目时，判断用户是否登陆，是否购买该课程
								boolean networkAvailable = UIUtils.isNetworkAvailable();
								if (!networkAvailable) {
									Toast.makeText(CourseDetailActivity_New.this, "网络异常，请检查网络设置",Toast.LENGTH_LONG).show();
									return;
								}
								// Login is started for a result with request code 0, so the
								// activity's result handling can refresh the list after the user
								// signs in.
								if (!appContext.isLogin()) {
									Intent intent = new Intent(CourseDetailActivity_New.this, LoginActivity.class);
									intent.putExtra("login_id", "login_id");
									CourseDetailActivity_New.this.startActivityForResult(intent, 0);
									DialogUtils.dismissLoading();
								} else {
									// Only a price above zero combined with no read right counts
									// as unbought; free or already-owned courses go on to open the
									// item.
									if (courseInfo.getPrice() > 0.0
											&& !courseInfo.getCanRead()) {
										payTitle = "确认订单";
										buyCourse();
									} else {
										if ((courseContentLists.get(position)
												.getLessonType() == 7 && courseContentLists
												.get(position).getFalg()
												.equals("true"))
												|| (courseContentLists.get(position)
														.getLessonType() == 8 && courseContentLists
														.get(position).getFalg()
														.equals("true"))) {
											// This looks the paper up by id in the local database
											// and uses the stored record. A null result would
											// throw on getPaperid in the loop below.
											String paperId = courseContentLists.get(position).getExercisesName().getPaperid();
											DialogUtils.loading(CourseDetailActivity_New.this);

											ExercisesName newPaper = databaseUtil.selectPaperId(paperId);
											// This makes one exercise record per suffix 1 to 3.
											// For paper id "p1" it creates p1_1, p1_2 and p1_3
											// before any branch runs.
											for (int i = 1; i < 4; i++) {
												databaseUtil.createExercise(new StringBuilder().append(newPaper.getPaperid()).append("_")
														.append(i).toString());
											}
											// This second login check is always true here, because
											// the outer branch already required login.
											if (appContext.isLogin()) {
												// The action is chosen by matching the visible
												// button text, so it must stay in step with the
												// labels set in getView. "Start" and "continue" both
												// open the paper the same way.
												if (viewHolder.courseware_button
														.getText()
														.equals("开始练习")) {
													openPaper(newPaper);
												} else if (viewHolder.courseware_button
														.getText()
														.equals("继续练习")) {
													openPaper(newPaper);
												} else if (viewHolder.courseware_button
														.getText()
														.equals("重新练习")) {
													// The local dialog and buttons shadow the activity
													// fields of the same names; the listeners capture
													// these locals.
													final ASCDialog m_ASCDialog = new ASCDialog(
															CourseDetailActivity_New.this,
															R.style.dialog,
															R.layout.dialog_simple_content);
													final Button m_dialog_ok_btn_id = ((Button) m_ASCDialog
															.findViewById(R.id.dialog_ok_btn_id));
													final Button m_dialog_cancel_btn_id = ((Button) m_ASCDialog
															.findViewById(R.id.dialog_cancel_btn_id));
													TextView m_dialog_msg_id = ((TextView) m_ASCDialog
															.findViewById(R.id.dialog_msg_id));
													m_dialog_ok_btn_id
															.setText("确定");
													m_dialog_cancel_btn_id
															.setText("取消");
													m_dialog_msg_id
															.setText("点击后记录将被清除，确认重新练习？");
													m_dialog_ok_btn_id
															.setOnClickListener(new View.OnClickListener() {
																@Override
																public void onClick(
																		View view) {
																	AppLog.d(EXERCISE_TAG, "CoursewareAdapter");
																	// The user's confirmation clears the saved record
																	// and restarts, using the row's own paper object
																	// rather than the one reloaded from the database.
																	redoPaper(courseContentLists
																			.get(position)
																			.getExercisesName());
																	m_ASCDialog
																			.dismiss();
																}
															});
													m_dialog_cancel_btn_id
															.setOnClickListener(new View.OnClickListener() {
																@Override
																public void onClick(
																		View view) {
																	m_ASCDialog
																			.dismiss();
																	// Cancel also dismisses the loading indicator shown
																	// before the dialog, since no analysis call follows
																	// to close it.
																	DialogUtils.dismissLoading();
																}
															});
													m_ASCDialog.show("提示");
												}
											} else {
												Intent intent = new Intent(CourseDetailActivity_New.this, LoginActivity.class);
												intent.putExtra("login_id", "login_id");
												CourseDetailActivity_New.this.startActivityForResult(intent, 0);
												DialogUtils.dismissLoading();
											}
										}
									}
								}
							}
						});
			}
			return view;
		}
	}
	
	

	public class PracticeAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return exerciseContentLists.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = new ViewHolder();
			if (exerciseContentLists.get(position).getLessonType() == -1) {
				convertView = mInflater.inflate(R.layout.activity_course_detail_father, parent,	false);
				viewHolder.practice_title = (TextView) convertView.findViewById(R.id.course_details_title);
				convertView.setTag(viewHolder);
				viewHolder.practice_title.setText(exerciseContentLists.get(position).getContentTitle());
			} else {
				convertView = mInflater.inflate(R.layout.activity_course_detail_son, parent, false);
				viewHolder.practice_state = (ImageView) convertView.findViewById(R.id.course_details_state);
				viewHolder.practice_title = (TextView) convertView.findViewById(R.id.course_details_lable);
				viewHolder.practice_button = (TextView) convertView.findViewById(R.id.course_details_button);
				viewHolder.button_layout = (LinearLayout) convertView.findViewById(R.id.button_layout);
				convertView.setTag(viewHolder);

				viewHolder.practice_title.setText(exerciseContentLists.get(position).getContentTitle());
				
				viewHolder.practice_button.setTextColor(getResources().getColor(R.color.theme_color));
				try {
					if (exerciseContentLists.get(position).getExercisesName().getLastsubmittime() != null
							&& exerciseContentLists.get(position).getExercisesName().getLastsubmittime().length() > 0) {
						viewHolder.practice_button.setText("重新练习");
						viewHolder.practice_state.setImageResource(R.drawable.finish);
			
					} else {
						String NowCount = exerciseContentLists.get(position).getExercisesName().getOrgid();
						if (NowCount != null && NowCount.length() > 0) {
							viewHolder.practice_button.setText("继续练习");
							viewHolder.practice_state.setImageResource(R.drawable.continue2);
					
						} else {
							viewHolder.practice_button.setText("开始练习");
							viewHolder.practice_state.setImageResource(R.drawable.start);
						}
					}

					if (exerciseContentLists.get(position).getFalg().equals("false")
							|| exerciseContentLists.get(position).getFalg().equals("false")) {
						viewHolder.practice_title.setTextColor(Color.parseColor("#D9D9D9"));
						viewHolder.button_layout.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				viewHolder.practice_button.setBackgroundResource(R.drawable.button5);
				viewHolder.practice_button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (UIUtils.isNetworkAvailable()) {
							if (appContext.isLogin()) {//判断是否已经登录
								if (courseInfo.getPrice() > 0 && !courseInfo.getCanRead()) {
									payTitle = "确认订单";
									buyCourse();
								} else {//进行试卷练习
									String Paperid = exerciseContentLists.get(position).getExercisesName().getPaperid();//查询试卷ID
									DialogUtils.loading(CourseDetailActivity_New.this);
									ExercisesName exercisesName = databaseUtil.selectPaperId(Paperid);//通过ID 进行查询
									for (int i = 1; i < 4; i++) {
										databaseUtil.createExercise(exercisesName.getPaperid() + "_" + i);
									}

									if (!appContext.isLogin()) {
										Intent intent = new Intent(CourseDetailActivity_New.this, LoginActivity.class);
										intent.putExtra("login_id", "login_id");//携带参数
										startActivityForResult(intent,0);
										DialogUtils.dismissLoading();
									} else {
										if (viewHolder.practice_button.getText().equals("开始练习")
												|| viewHolder.practice_button.getText().equals("继续练习")) {
											openPaper(exercisesName); //解析试卷
										} else if (viewHolder.practice_button.getText().equals("重新练习")) {
											final ASCDialog m_ASCDialog = new ASCDialog(CourseDetailActivity_New.this,
													R.style.dialog, R.layout.dialog_simple_content);
											Button m_dialog_ok_btn_id = (Button) m_ASCDialog.findViewById(R.id.dialog_ok_btn_id);
											Button m_dialog_cancel_btn_id = (Button) m_ASCDialog.findViewById(R.id.dialog_cancel_btn_id);
											TextView m_dialog_msg_id = (TextView) m_ASCDialog.findViewById(R.id.dialog_msg_id);
											m_dialog_ok_btn_id.setText("确定");
											m_dialog_cancel_btn_id.setText("取消");
											m_dialog_msg_id.setText("点击后记录将被清除，确认重新练习？");
											
											m_dialog_ok_btn_id.setOnClickListener(new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													AppLog.d(EXERCISE_TAG, "PracticeAdapter");
													redoPaper(exerciseContentLists.get(position).getExercisesName());
													m_ASCDialog.dismiss();
												}
											});
											m_dialog_cancel_btn_id.setOnClickListener(new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													m_ASCDialog.dismiss();
													DialogUtils.dismissLoading();
												}
											});
											m_ASCDialog.show("提示");
										}
									}
								}
							} else {//没有登录就跳转到登录界面
								Intent intent = new Intent(CourseDetailActivity_New.this, LoginActivity.class);
								intent.putExtra("login_id", "login_id");
								startActivityForResult(intent,0);
								DialogUtils.dismissLoading();
							}
						} else {
							Toast.makeText(CourseDetailActivity_New.this, "网络异常，请检查网络设置", Toast.LENGTH_LONG).show();
						}
					}
				});

			}
			return convertView;
		}

		private final class ViewHolder {
			ImageView practice_state;
			TextView practice_title;
			TextView practice_button;
			LinearLayout button_layout;
		}

	}
	//微信支付的广播
	public class wxPayResultReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			int code = intent.getIntExtra("errCode", 404);
			System.out.println("wxpay--" + code);
			Message msg = Message.obtain();
			switch (code) {
			case 0:
				handler.sendEmptyMessage(369);
				System.out.println("wxpay---支付成功");
				break;
			case -2:
				msg.obj = "用户取消支付";
				msg.what = 9;
				handler.sendMessage(msg);
				System.out.println("wxpay---支付失败");
				break;
			default:
				msg.obj = "错误码" + code;
				msg.what = 9;
				handler.sendMessage(msg);
				System.out.println("wxpay---支付失败");
				break;
			}
			
		}

	}
	
	class mySharelistener implements View.OnClickListener
	{
		@Override
		public void onClick(View v) {
			checkShareContent();
			// 设置分享内容
			openShare();
		}
	}


    /**
     * Always true, so any branch that depends on it is fixed.
     */
    private final boolean downFlag = true;

    /**
     * Runs on the thread that created the activity, so every case may touch views; worker threads
     * post message codes here and never change views themselves.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -2:
                    DialogUtils.dismissLoading();
                    UIHelper.ToastMessage(CourseDetailActivity_New.this,
                            R.string.network_not_connected);
                    break;
                case 8:// 购买成功
                    Toast.makeText(CourseDetailActivity_New.this, "购买成功！",
                            Toast.LENGTH_SHORT).show();
                    DialogUtils.dismissLoading();
                    // m_ASCDialog_pay must already exist; this case is reached only after a
                    // payment attempt.
                    m_ASCDialog_pay.dismiss();
                    ThreadPoolUtil.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            HttpHelper.doCookieGet(
                                    CourseDetailActivity_New.this,
                                    UrlHelper.taskTriggerURL);
                        }
                    });
                    initData();
                    break;
                case 9:// 购买失败
                    DialogUtils.dismissLoading();
                    // Cases 9 and 334 cast msg.obj to String, so every sender must attach a
                    // non-null String.
                    if (((String) msg.obj).equals("余额不足")) {
                        Toast
                                .makeText(CourseDetailActivity_New.this,
                                        "余额不足，请到网站充值", Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        Toast.makeText(CourseDetailActivity_New.this,
                                "购买失败:" + (String) msg.obj,
                                Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 10:// 已经购买过了
                    m_ASCDialog.dismiss();
                    DialogUtils.dismissLoading();
                    Toast.makeText(CourseDetailActivity_New.this,
                            "你已经购买过该课程！", Toast.LENGTH_SHORT).show();
                    break;
                case 11:// 转换中
                    m_ASCDialog.dismiss();
                    DialogUtils.dismissLoading();
                    Toast.makeText(CourseDetailActivity_New.this,
                            "购买失败，当前课程正在转换！", Toast.LENGTH_SHORT).show();
                    break;
                case 12:// 打开下载好的pdf
                    DialogUtils.dismissLoading();
                    // startActivityForResult throws ActivityNotFoundException when no app handles
                    // application/pdf; the catch reports that as a missing reader.
                    try {
                        // pdf地址
                        String fileURL = "/netschool/temp/temp.pdf";
                        String sdcardPath = Environment.getExternalStorageDirectory()
                                + fileURL;
                        Uri uri = Uri.fromFile(new File(sdcardPath));
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setDataAndType(uri, "application/pdf");
                        CourseDetailActivity_New.this.startActivityForResult(intent, 0);// 交给第三方阅读器打开
                    } catch (Exception e) {
                        Toast.makeText(CourseDetailActivity_New.this,
                                "请安装PDF阅读器！", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 13:// 视频地址请求结束
                    if (videoAddress == null) {
                        Toast.makeText(CourseDetailActivity_New.this,
                                "请求失败，请检查网络设置", Toast.LENGTH_SHORT).show();
                        DialogUtils.dismissLoading();
                    } else {
                        // Error replies look like "error" plus a code. "error404" is shown as
                        // still syncing; for any other reply the word error is stripped and the
                        // rest is shown as the code, so "error500" shows 500.
                        if (videoAddress.contains("error")) {
                            if (videoAddress.equals("error404")) {
                                Toast.makeText(CourseDetailActivity_New.this,
                                        "此课程正在同步中", Toast.LENGTH_LONG).show();
                                DialogUtils.dismissLoading();
                            } else {
                                Toast.makeText(CourseDetailActivity_New.this,
                                        "获取视频失败(错误码" + videoAddress.replace("error", "")
                                                + ")", Toast.LENGTH_LONG).show();
                                DialogUtils.dismissLoading();
                            }

                        } else {
                            // These patterns are regexes, so "." matches any character and the
                            // match may occur anywhere in the URL. For example, "xflvy" matches
                            // ".flv" through "xflv".
                            Pattern asaPattern = Pattern.compile(".asa");
                            Matcher asaMatcher = asaPattern.matcher(videoAddress);
                            boolean asa = asaMatcher.find();

                            Pattern flvPattern = Pattern.compile(".flv");
                            Matcher flvMatcher = flvPattern.matcher(videoAddress);
                            boolean flv = flvMatcher.find();

                            Pattern asiPattern = Pattern.compile(".asi");
                            Matcher asiMatcher = asiPattern.matcher(videoAddress);
                            boolean asi = asiMatcher.find();
                            // swf
                            Pattern swfPattern = Pattern.compile(".swf");
                            Matcher swfMatcher = swfPattern.matcher(videoAddress);
                            boolean swf = swfMatcher.find();

                            // pdf
                            Pattern pdfPattern = Pattern.compile(".pdf");
                            Matcher pdfMatcher = pdfPattern.matcher(videoAddress);
                            boolean pdf = pdfMatcher.find();

                            // 离线下载--判断本地是否有该课件的数据，有则本地播放
                            downloadItem = downloadDao.getDownLoadItem(
                                    accountid + "", coursewareId + "",
                                    "4");
                            playflag = downloadItem != null;
                            // 判断视频是否可以网络播放还是本地播放
                            if (asa || flv || asi) {
                                String temporaryType = "";
                                if (!snapshotId.equals("")) {
                                    temporaryType = "sc";
                                } else {
                                    temporaryType = "nc";
                                }
                                getTime(coursewareId, temporaryType);
                            } else if (swf) {// swf
                                DialogUtils.dismissLoading();
                                Toast.makeText(CourseDetailActivity_New.this,
                                        "暂不支持swf文件播放", Toast.LENGTH_SHORT).show();
                            } else {
                                if (pdf) {
                                    final String fileURL = "/netschool/temp/temp.pdf";
                                    final String sdcardPath = Environment
                                            .getExternalStorageDirectory()
                                            + fileURL;
                                    // playflag is true only when this courseware's lookup above
                                    // found a download.
                                    if (playflag) {
                                        String pdfPath = downloadItem
                                                .getFilePath();
                                        try {
                                            PdfUtils.pdfDecode(
                                                    CourseDetailActivity_New.this,
                                                    pdfPath, downloadItem,
                                                    downloadDao);
                                        } catch (Exception e) {
                                            ToastUtils.makeText(
                                                    CourseDetailActivity_New.this,
                                                    "请安装PDF阅读器！",
                                                    Toast.LENGTH_SHORT);
                                            e.printStackTrace();
                                        }
                                    } else {
                                        String filenetPath = "/netschool/temp";
                                        // sdcard目录下创建文件夹
                                        DownFile.CreateSdCardPath(Environment
                                                .getExternalStorageDirectory()
                                                + filenetPath);
                                        // The download runs off the main thread; message 12 is
                                        // sent even if the download fails, so the viewer may open
                                        // a missing or partial file.
                                        ThreadPoolUtil.getInstance()
                                                .execute(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        DownFile
                                                                .iniDownload(
                                                                        videoAddress,
                                                                        sdcardPath);
                                                        Message m = new Message();
                                                        m.what = 12;
                                                        handler.sendMessage(m);
                                                    }
                                                });
                                    }
                                } else {
                                    Toast.makeText(CourseDetailActivity_New.this,
                                            "该课程已从服务器删除", Toast.LENGTH_SHORT).show();
                                    DialogUtils.dismissLoading();
                                }
                            }
                        }
                    }
                    break;
                case 14: {// 跳转登录
                    DialogUtils.dismissLoading();
                    m_ASCDialog.dismiss();
                    Intent intents = new Intent(CourseDetailActivity_New.this,
                            LoginActivity.class);
                    intents.putExtra("login_id", "login_id");
                    startActivityForResult(intents, 0);
                    break;
                }
                case 15:
                    DialogUtils.dismissLoading();
                    popupWindow.dismiss();
                    break;
                case 18: {// 打开播放页
                    // This repeats the lookup from case 13 so the choice between local and network
                    // playback uses the current download state.
                    downloadItem = downloadDao.getDownLoadItem(
                            accountid + "", coursewareId + "", "4");
                    playflag = downloadItem != null;
                    if (playflag) {
                        // 本地播放
                        Intent intent = new Intent(CourseDetailActivity_New.this,
                                PlayerActivity.class);
                        ArrayList<String> playlist = new ArrayList<String>();
                        // playflag is true only when this lookup found a download.
                        playlist.add(downloadItem.getFilePath());
                        intent.putExtra("selected", 0);
                        intent.putExtra("playlist", playlist);
                        intent.putExtra("video_title", video_title);
                        // marqueeFontSize is declared at the end of the class but is an ordinary
                        // instance field, initialised to 44 before the handler runs.
                        intent.putExtra("marqueeFontSize", marqueeFontSize);
                        intent.putExtra("marqueeColor", marqueeColor);
                        intent.putExtra("showMarquee", showMarquee);
                        intent.putExtra("orgLogoUrl", orgLogoUrl);
                        intent.putExtra("showOrgLogo", showOrgLogo);
                        intent.putExtra("orgLogoLocation", orgLogoLocation);
                        SyncCourceProgress courceProgress = new SyncCourceProgress();
                        if (!snapshotId.equals("")) {
                            courceProgress.setId(downloadItem.getCoursewareId());
                            courceProgress.setIsPdf("false");
                            courceProgress.setType("sc");
                        } else {
                            courceProgress.setId(downloadItem.getCoursewareId());
                            courceProgress.setIsPdf("false");
                            courceProgress.setType("nc");
                        }
                        courceProgress.setUuid(uuid);
                        courceProgress.setAllTimeAndId(allTimeAndId);
                        courceProgress.setTimeList(timeList);
                        intent.putExtra("aynccourceprogress", courceProgress);
                        DialogUtils.dismissLoading();
                        startActivity(intent);
                    } else {
                        // 网络播放
                        SyncCourceProgress courceProgress = new SyncCourceProgress();
                        if (!snapshotId.equals("")) {
                            // A non-numeric coursewareId becomes -1 rather than throwing.
                            courceProgress.setId(StringUtils.toInt(coursewareId, -1));
                            courceProgress.setIsPdf("false");
                            courceProgress.setType("sc");
                        } else {
                            courceProgress.setId(StringUtils.toInt(coursewareId, -1));
                            courceProgress.setIsPdf("false");
                            courceProgress.setType("nc");
                        }
                        courceProgress.setUuid(uuid);
                        courceProgress.setAllTimeAndId(allTimeAndId);
                        courceProgress.setTimeList(timeList);
                        Intent intent = new Intent(CourseDetailActivity_New.this,
                                PlayerActivity.class);
                        ArrayList<String> playlist = new ArrayList<String>();
                        playlist.add(videoAddress);
                        intent.putExtra("selected", 0);
                        intent.putExtra("playlist", playlist);
                        intent.putExtra("video_title", video_title);
                        intent.putExtra("marqueeFontSize", marqueeFontSize);
                        intent.putExtra("marqueeColor", marqueeColor);
                        intent.putExtra("showMarquee", showMarquee);
                        intent.putExtra("orgLogoUrl", orgLogoUrl);
                        intent.putExtra("showOrgLogo", showOrgLogo);
                        intent.putExtra("orgLogoLocation", orgLogoLocation);
                        intent.putExtra("aynccourceprogress", courceProgress);
                        DialogUtils.dismissLoading();
                        startActivity(intent);
                    }
                    break;
                }
                case 110:
                    Toast.makeText(CourseDetailActivity_New.this, "该课程已从服务器删除",
                            Toast.LENGTH_SHORT).show();
                    break;
                case 668:// 授权数已用完
                    Toast.makeText(CourseDetailActivity_New.this, "此课程授权数已用完,请重新购买",
                            Toast.LENGTH_SHORT).show();
                    DialogUtils.dismissLoading();
                    payTitle = "此课程授权数已用完,请重新购买";
                    // Both the 668 and 669 cases set payTitle before buyCourse so the pay dialog
                    // (case 666) shows that title.
                    buyCourse();
                    break;
                case 669:// 观看期限已过
                    payTitle = "该课程观看期限已过,请重新购买";
                    buyCourse();
                    break;
                case HandlerTypeUtils.ASC_LOAD_COURSE_INFO_FAIL:
                    if (UIUtils.isNetworkAvailable()) {
                        final DialogUtils dialogUtils = new DialogUtils(
                                CourseDetailActivity_New.this,
                                R.style.dialog_user);
                        dialogUtils.setDialog_ok("确定");
                        dialogUtils.hideCancel();
                        dialogUtils.setDialog_text("该课程或课件不存在");
                        dialogUtils.setOnOkListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialogUtils.dismiss();
                                DialogUtils.dismissLoading();
                                CourseDetailActivity_New.this.finish();
                            }
                        });
                        dialogUtils.show();
                    } else {
                        UIHelper.ToastMessage(CourseDetailActivity_New.this,
                                R.string.network_not_connected);
                    }
                    break;
                case 126:// 已收藏
                    text_collect_textView.setText("已收藏");
                    image_collect_imageView
                            .setImageResource(R.drawable.collection_button_true);
                    isCollect = true;
                    break;
                case 123:// 已取消收藏
                    isCollect = false;
                    image_collect_imageView
                            .setImageResource(R.drawable.collection_button);
                    text_collect_textView.setText("收藏");
                    Toast.makeText(CourseDetailActivity_New.this, "已取消收藏",
                            Toast.LENGTH_SHORT).show();
                    DialogUtils.dismissLoading();
                    break;
                case 125:
                    Toast.makeText(CourseDetailActivity_New.this, "网络异常，请检查网络设置",
                            Toast.LENGTH_SHORT).show();
                    DialogUtils.dismissLoading();
                    break;
                case 124:
                    Toast.makeText(CourseDetailActivity_New.this, "删除失败,请稍候重试",
                            Toast.LENGTH_SHORT).show();
                    DialogUtils.dismissLoading();
                    break;
                case HandlerTypeUtils.ASC_ADD_COURSE_FAVORITE_FAIL:
                    DialogUtils.dismissLoading();
                    UIHelper.ToastMessage(CourseDetailActivity_New.this,
                            m_collect.getMessage());
                    break;
                case HandlerTypeUtils.ASC_ADD_COURSE_FAVORITE_SUCESS:// 添加收藏的结果
                    DialogUtils.dismissLoading();

                    // Only the exact message "success" counts as added; any other text is shown to
                    // the user as the reason.
                    String message = m_collect.getMessage();
                    if ("success".equals(message)) {
                        UIHelper.ToastMessage(CourseDetailActivity_New.this,
                                "收藏成功");
                        image_collect_imageView
                                .setImageResource(R.drawable.collection_button_true);
                        text_collect_textView.setText("已收藏");
                        isCollect = true;
                        // When this screen was opened from the collection list, the list is told
                        // the course is collected again.
                        if (isFromCollect) {
                            CollectActivity.isCancel = false;
                        }
                    } else {
                        UIHelper.ToastMessage(CourseDetailActivity_New.this,
                                message);
                    }
                    break;
                case 104:// 需要购买
                    // Asking the user to pay does not stop the stream lookup below; the video
                    // request is sent in both cases.
                    if (courseInfo.getPrice() > 0
                            && !courseInfo.getCanRead()) {
                        payTitle = "确认订单";
                        buyCourse();
                    }
                    // msg.obj must be a String, because it replaces coursewareId, which 13 and 18
                    // then use for the local-download lookup and progress id.
                    String orgProductId = (String) msg.obj;
                    coursewareId = orgProductId;

                    // The type is sc when snapshotId is non-empty and nc otherwise, the same rule
                    // the 13 and 18 cases use. snapshotId must be non-null here or equals throws.
                    videoRequestUrl = UrlHelper.videoUrl + "&id="
                            + m_courseurl.getPath() + "&courseId="
                            + coursewareId + "&src=android&type="
                            + (snapshotId.equals("") ? "nc" : "sc")
                            + "&isOutSide=false";
                    // videoAddress is cleared first so case 13 can tell a failed request (null) apart from
                    // a reply; reader exceptions leave it null.
                    videoAddress = null;
                    ThreadPoolUtil.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            PageReader reader = new PageReader();
                            try {
                                videoAddress = reader.connect(videoRequestUrl);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                            Message m = new Message();
                            m.what = 13;
                            handler.sendMessage(m);
                        }
                    });
                    break;
                case 105:
                    DialogUtils.dismissLoading();
                    payTitle = "确认订单";
                    buyCourse();
                    break;
                case 398:
                    ThreadPoolUtil.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            // The snapshot id is passed as "" when it is null, matching the
                            // empty-string checks used elsewhere.
                            justGetCourseInfo(courseId,
                                    courseInfo.getSnapshotId() == null ? ""
                                            : courseInfo.getSnapshotId(),
                                    orgId, itemId);
                        }
                    });
                    break;
                case 203:
                    init();
                    break;
                case 666:// 显示支付对话框
                    DialogUtils.dismissLoading();
                    m_ASCDialog_pay.show(payTitle);
                    // orgBalance is a Double compared with an int, so it is unboxed; a null value
                    // throws NullPointerException before the dialog texts are set.
                    if (orgBalance == 0) {
                        dialog_pay_studyCard.setVisibility(View.GONE);
                    }
                    // If balance is null, valueOf writes "null" into the label instead of
                    // throwing.
                    dialog_pay_balance.setText("余额支付(余额:"
                            + String.valueOf(balance) + "元)");
                    dialog_pay_studyCard.setText("学习卡支付(余额:"
                            + String.valueOf(orgBalance) + "元)");
                    break;
                case 883:
                        // Exercises load only for a logged-in user; the loading dialog is
                        // dismissed either way.
                        if(appContext.isLogin()){
                            accountid = appContext.userInfo.accountid;
                            getExercise(true);
                        }
                        loadcoursedata();
                        DialogUtils.dismissLoading();
                    break;
                case 667:// 获取余额失败
                    DialogUtils.dismissLoading();
                    dialog_pay_balance.setText("余额支付(余额: 获取失败)");
                    dialog_pay_studyCard.setText("学习卡支付(余额: 获取失败)");
                    Toast.makeText(CourseDetailActivity_New.this, "获取余额信息失败，请重试",
                            Toast.LENGTH_SHORT).show();
                    break;
                case HandlerTypeUtils.ASC_LOAD_COURSE_INFO_SUCESS:
                    loadcoursedata();
                    break;
                case 1048578:
                    DialogUtils.dismissLoading();
                    Toast.makeText(CourseDetailActivity_New.this, msg.obj.toString(),
                            Toast.LENGTH_SHORT).show();
                    break;
                case 369:// 查询订单支付结果
                    ThreadPoolUtil.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                String getPayResultString;
                                // invoiceId is static, so it carries the most recent order across
                                // every instance of this activity.
                                getPayResultString = HttpHelper
                                        .doCookieGet(
                                                CourseDetailActivity_New.this,
                                                UrlHelper.getCheckOrderUrl
                                                        + invoiceId);
                                System.out.println(getPayResultString);
                                JSONObject jsObject = new JSONObject(
                                        getPayResultString);
                                String trueResult = jsObject
                                        .getString("message");
                                // Only DONE, CLOSE, WAIT_PAY and PROCESS are handled; any other
                                // status posts nothing and leaves the loading dialog showing.
                                if (trueResult.equals("DONE")) {
                                    handler.sendEmptyMessage(8);
                                } else if (trueResult.equals("CLOSE")) {
                                    Message m = new Message();
                                    m.what = 9;
                                    m.obj = "订单被篡改";
                                    handler.sendMessage(m);
                                } else if (trueResult.equals("WAIT_PAY")) {
                                    // 等待支付时每3秒轮询一次订单状态
                                    checkTime = 0;
                                    final Timer timer = new Timer();
                                    timer.schedule(new TimerTask() {
                                        // Runs on the Timer's own thread, so it only posts
                                        // messages and writes checkTime; the views are updated in
                                        // this handler.
                                        @Override
                                        public void run() {
                                            // The first check is made 3 s after the timer starts
                                            // and repeats every 3 s. checkTime runs from 0 to 10
                                            // and is incremented on each poll, giving at most 11
                                            // queries (about 33 s); the next tick cancels the
                                            // timer.
                                            if (checkTime <= 10) {
                                                checkTime++;
                                                try {
                                                    String getPayResultString;
                                                    getPayResultString = HttpHelper
                                                            .doCookieGet(
                                                                    CourseDetailActivity_New.this,
                                                                    UrlHelper.getCheckOrderUrl
                                                                            + invoiceId);
                                                    JSONObject jsObject = new JSONObject(
                                                            getPayResultString);
                                                    String trueResult =
                                                            jsObject.getString("message");
                                                    if (!trueResult.equals("WAIT_PAY")) {
                                                        timer.cancel();
                                                        if (trueResult.equals("DONE")) {
                                                            handler.sendEmptyMessage(8);
                                                            // Setting checkTime to 10 has no effect on this
                                                            // timer, because it is already cancelled one line
                                                            // above; the value is read only by the polling task.
                                                            checkTime = 10;
                                                        } else if (trueResult.equals("CLOSE")) {
                                                            checkTime = 10;
                                                            Message m = new Message();
                                                            m.what = 9;
                                                            m.obj = "订单被篡改";
                                                            handler.sendMessage(m);
                                                        } else if (trueResult
                                                                .equals("PROCESS")) {
                                                            // PROCESS also cancels the timer, so this value does
                                                            // not add more polls to this timer.
                                                            checkTime = 5;
                                                            Message m = new Message();
                                                            m.what = 9;
                                                            m.obj = "服务器异常，请刷新页面或联系客服查询购买状态";
                                                            handler.sendMessage(m);
                                                        }
                                                    }
                                                } catch (Exception e1) {
                                                    e1.printStackTrace();
                                                    Message m = new Message();
                                                    m.what = 9;
                                                    m.obj = "获取支付结果失败,请刷新页面或联系客服查询购买状态";
                                                    handler.sendMessage(m);
                                                }
                                            } else {
                                                timer.cancel();
                                            }
                                        }
                                    }, 3000, 3000);
                                } else if (trueResult.equals("PROCESS")) {
                                    checkTime = 5;
                                    Message m = new Message();
                                    m.what = 9;
                                    m.obj = "服务器异常，请刷新页面或联系客服查询购买状态";
                                    handler.sendMessage(m);
                                }
                            } catch (Exception e) {
                                Message m = new Message();
                                m.what = 9;
                                m.obj = "获取支付结果失败,请刷新页面或联系客服查询购买状态";
                                handler.sendMessage(m);
                            }
                        }
                    });
                    break;
                case 670:
                    Toast.makeText(getApplicationContext(), (String) msg.obj, Toast.LENGTH_SHORT)
                            .show();
                    DialogUtils.dismissLoading();
                    break;
                case 881:
                    DialogUtils.dismissLoading();
                    Toast.makeText(CourseDetailActivity_New.this, "请先安装支付宝快捷支付服务",
                            Toast.LENGTH_SHORT).show();
                    break;
                case 332:
                    // After a reply is posted, the send button goes back from reply mode to post
                    // mode.
                    if (send.getText().toString().equals("回复")) {
                        send.setText("发表");
                    }
                    et_assess.setText("");
                    nopinglun.setVisibility(View.INVISIBLE);// 隐藏暂无评论
                    activity_course_detail_assess_layout_lv
                            .setVisibility(View.VISIBLE);
                    checkBox_showWindow_assess.setVisibility(View.VISIBLE);
                    // Clears the paging guard so the next scroll can load more comments.
                    isLoading = false;
                    commentAdapter_CourseDetail.notifyDataSetChanged();
                    // Every group is expanded again after the refresh so that replies stay
                    // visible.
                    for (int i = 0; i < allList.size(); i++)
                        activity_course_detail_assess_layout_lv.expandGroup(i);
                    DialogUtils.dismissLoading();
                    break;
                case 334:// 发表评论失败
                    DialogUtils.dismissLoading();
                    // A server message containing "could not insert" is replaced with a note that
                    // the comment has illegal characters.
                    if (((String) msg.obj).contains("could not insert")) {
                        msg.obj = "评论内容包含非法字符。";
                    }
                    Toast.makeText(CourseDetailActivity_New.this,
                            "发表失败，" + msg.obj, Toast.LENGTH_SHORT)
                            .show();
                    break;
                // 没有评论时显示暂无评论
                case 335:
                    nopinglun.setVisibility(View.VISIBLE);
                    activity_course_detail_assess_layout_lv
                            .setVisibility(View.INVISIBLE);
                    checkBox_showWindow_assess.setVisibility(View.INVISIBLE);
                    break;
                case 555:
                    // 删除成功
                    Toast.makeText(CourseDetailActivity_New.this, "删除成功",
                            Toast.LENGTH_SHORT).show();
                    commentAdapter_CourseDetail.notifyDataSetChanged();
                    break;
                case 556:
                    // 删除失败
                    Toast.makeText(CourseDetailActivity_New.this,
                            "删除失败," + msg.obj, Toast.LENGTH_SHORT)
                            .show();
                    commentAdapter_CourseDetail.notifyDataSetChanged();
                    break;
                case 333:
                    // Reached when no more comments remain; the footer is removed so the list
                    // stops asking for more pages.
                    activity_course_detail_assess_layout_lv
                            .removeFooterView(moreView);
                    commentAdapter_CourseDetail.notifyDataSetChanged();
                    isLoading = false;
                    break;
                case 200:
                    DialogUtils.dismissLoading();
                    popupWindow.showAsDropDown(findViewById(R.id.image_course_imageView));
                    break;
                case 202:
                    init();
                    break;
                case 100:
                    initTabs();
                    initViewPager();
                    DialogUtils.dismissLoading();
                    break;
                case 201:
                    DialogUtils.dismissLoading();
                    Toast.makeText(CourseDetailActivity_New.this, "暂不支持双视频或三分屏!",
                            Toast.LENGTH_SHORT).show();
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * Hides the content layout; as a Runnable it is meant to be posted with a delay.
     */
    private final Runnable task = new Runnable() {
        @Override
        public void run() {
            findViewById(R.id.layout_content).setVisibility(View.GONE);
        }
    };

    private int marqueeFontSize = 44;
}
