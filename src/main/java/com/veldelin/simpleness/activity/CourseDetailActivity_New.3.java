package com.veldelin.simpleness.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.db.DatabaseUtil;
import com.veldelin.simpleness.dialog.ASCDialog_Pay;
import com.veldelin.simpleness.download.DownloadDao;
import com.veldelin.simpleness.entity.CourseContent;
import com.veldelin.simpleness.entity.CourseInfo;
import com.veldelin.simpleness.entity.FirstLayerComment;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.swipebacklayout.PreferenceUtils;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.DownloadConstant;
import com.veldelin.simpleness.utils.JsonUtil;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.huishijiaoyu.R;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import threeshare.ThreeShare;

public class CourseDetailActivity_New extends BaseActivity implements AdapterView.OnItemClickListener,
		View.OnClickListener, CompoundButton.OnCheckedChangeListener,
		DownloadConstant, AbsListView.OnScrollListener, View.OnTouchListener {
	private TextView textshare;
	private TextView title_course_textView;
	private TextView orgName_course_textView;
	private TextView price_course_textView;
	private TextView duration_course_textView;
	private TextView postTime_course_textView;
	private ImageView image_course_imageView;
	private ImageView playBtn_bigImage;
	private CheckBox checkBox_showWindow;
	private ViewPager viewPager_courseDetail;
	private LinearLayout layout_content;
	private TextView tab_detail_textview;
	private TextView tab_describe_textview;
	private TextView tab_comment_textview;
	private TextView tab_exercise_textview;
	LinkedList<TextView> tabs;
	private ImageView image_collect_imageView;
	private ImageView image_play_imageView;
	private LinearLayout layout_play, layout_collect, layout_download;
	private TextView text_play_textView, text_collect_textView;
	private TextView all_title;
	private final LinkedList<FirstLayerComment> allList = new LinkedList<FirstLayerComment>();
	private int loadStart = 0;
	private boolean isLoadOver = false;
	private AppContext appContext;
	private String courseId;
	private String snapshotId;
	private String orgId;
	private String itemId;
	public CourseInfo courseInfo;
	private LinkedList<CourseContent> courseContentLists;
	private LinkedList<CourseContent> courseContentLists2;
	private int accountid;
	private boolean isFromCollect;
	private boolean isFromSplash;
	private Intent mIntent;
	private CommentAdapter_CourseDetail commentAdapter_CourseDetail;
	wxPayResultReceiver wxPayResultReceiver;
	private final Handler handler;

	ASCDialog_Pay m_ASCDialog_pay;
	private DownloadDao downloadDao;
	private Button quedingxiazai;
	private Button quxiao;
	class mySharelistener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			VideoConversion();
			openShare();

		}
	}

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

	String url;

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
	private boolean isFirstIn;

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
		getSwipeBackLayout().setEdgeTrackingEnabled(1);
		PreferenceUtils.setPrefInt(getApplicationContext(), "key_tracking_mode", 1);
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
		ViewTreeObserver vto1 = layout_content.getViewTreeObserver();
		vto1.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

			@Override
			public void onGlobalLayout() {
				layout_content.getViewTreeObserver().removeGlobalOnLayoutListener(this);
			}
		});

		ViewTreeObserver vto2 = layout_viewPager.getViewTreeObserver();
		vto2.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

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

	private RelativeLayout layout_viewPager;
	private DatabaseUtil databaseUtil;
	private LinkedList<Integer> timeList;
	private LinkedList<Map<Integer, Integer>> allTimeAndId;
	public static ArrayList<HashMap<String, String>> list;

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
					handler.sendEmptyMessage(98);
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
				courseContentLists2 = new LinkedList<CourseContent>();
				// keep only contents of lesson type -1, 7 or 8
				for (CourseContent course : courseContentLists) {
					if (course.getLessonType() == -1 || course.getLessonType() == 7 || course.getLessonType() == 8) {
						courseContentLists2.add(course);
					}
				}
				LinkedList<CourseContent> listContents = new LinkedList<CourseContent>();
				listContents.addAll(courseContentLists2);
				// drop entries of other types that no remaining content points to as parent
				for (int i = listContents.size() - 1; i >= 0; i--) {
					// Types 7 and 8 always stay. Only the remaining kind, type -1 after the filter
					// above, is kept on condition that some kept content names it as parent.
					if (listContents.get(i).getLessonType() != 7 && listContents.get(i).getLessonType() != 8) {
						boolean flag = false;
						// The loop stops at j >= 1, so the first entry in courseContentLists2 is
						// never checked as a child. An entry whose only child sits at index 0
						// counts as having no children.
						for (int j = courseContentLists2.size() - 1; j >= 1; j--) {
							if (listContents.get(i).getId() == courseContentLists2.get(j).getParentId()) {
								flag = true;
							}
						}
						if (!flag) {
							courseContentLists2.remove(i);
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
				msg.what = 99;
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
			msg.what = 99;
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

}
