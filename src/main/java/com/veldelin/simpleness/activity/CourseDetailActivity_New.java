package com.veldelin.simpleness.activity;

import android.content.Intent;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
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

import com.veldelin.simpleness.adapter.CourseContent02ListAdapter;
import com.veldelin.simpleness.adapter.CourseDownloadAdapter;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.db.DatabaseUtil;
import com.veldelin.simpleness.dialog.ASCDialog;
import com.veldelin.simpleness.dialog.ASCDialog_Pay;
import com.veldelin.simpleness.download.DownloadDao;
import com.veldelin.simpleness.entity.Collect;
import com.veldelin.simpleness.entity.CourseContent;
import com.veldelin.simpleness.entity.CourseInfo;
import com.veldelin.simpleness.entity.CourseUrl;
import com.veldelin.simpleness.entity.DownloadItem;
import com.veldelin.simpleness.entity.FirstLayerComment;
import com.veldelin.simpleness.entity.KnowledgeBaseInfo;
import com.veldelin.simpleness.exercise.ExercisesName;
import com.veldelin.simpleness.utils.DownloadConstant;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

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
	private TextView title_course_textView, duration_course_textView,
			postTime_course_textView, orgName_course_textView,
			text_play_textView, text_collect_textView,price_course_textView;
	private LinearLayout layout_play, layout_collect, layout_download,
			layout_content;
	private PopupWindow popupWindow;
	private AppContext appContext;
	private DownloadDao downloadDao;

	private ImageView playBtn_bigImage;
	private ImageView image_play_imageView;
	private ImageView image_course_imageView;
	private ImageView image_collect_imageView;
	private CoursewareAdapter treeAdapter;
	private PracticeAdapter testAdapter;
	private CourseDownloadAdapter courseDownloadAdapter;
	private CommentAdapter_CourseDetail commentAdapter_CourseDetail;
	private DatabaseUtil databaseUtil;
	private RelativeLayout layout_viewPager;
	private ViewPager viewPager_courseDetail;
	private ScrollView scrollView_describe;
	
	private LinkedList<View> tabViews;
	LinkedList<TextView> tabs;
	private CourseContent02ListAdapter courseContent02ListAdapter;

	private String payTitle;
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
	private CheckBox checkBox_showWindow;
	private CheckBox checkBox_showWindow_assess;
	private TextView textshare;
	private TextView send;

	private String itemId;
	private Button quxiao;
	private TextView miaoshu;

	private LinkedList<Map<Integer, Integer>> allTimeAndId;
	private KnowledgeBaseInfo knowledgeBaseInfo;

	private View content_layout1;

	private DownloadItem downloadItem;

	/**
	 * Built when each instance is created, so every activity instance holds its own reference
	 * obtained under the "com.umeng.share" descriptor.
	 */
	final UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.share");

	private LinkedList<CourseContent> courseContentLists2;
	private LinkedList<CourseContent> courseContentLists;

	private LinkedList<Integer> timeList;

	private String snapshotId;

	private String price_course;
	public CourseInfo courseInfo;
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

	String[] url3 = null;
	ArrayList<String> strings = new ArrayList<String>();
	String url;
	String url2;

	/**
	 * Final with no initializer here, so every constructor must assign it exactly once, or the
	 * class will not compile.
	 */
	private final boolean downFlag;

	ASCDialog m_ASCDialog;
	ASCDialog m_ASCDialog1;
	private ASCDialog dialog_courseIsNull;
	TextView m_dialog_msg_id;
	private Button m_dialog_ok_btn_id;
	private Button m_dialog_cancel_btn_id;

	private Double orgBalance;
	private Double balance;

	private int accountid;

	private boolean isLoadOver;
	
	private String marqueeColor;
	private String video_title;
	private int marqueeFontSize;
	private boolean showMarquee;
	private boolean playflag;
	
	private boolean isCollect;
	private Collect m_collect;
	CourseUrl m_courseurl;
	private int position_assess;
	private Button quedingxiazai;
	private boolean isFromCollect;
	private String orgLogoUrl;
	private int orgLogoLocation;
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
	private boolean isLoading = false;
	private int loadStart = 0;
	private View moreView;

	private boolean isFirstIn;
	private boolean isFromSplash;
	/**
	 * Starts at zero for each new instance.
	 */
	private int checkTime = 0; 

	/**
	 * Final and uninitialized here, so a constructor must supply both the handler and the runnable
	 * it may post.
	 */
	private final Handler handler;

	private boolean expandableListViewIsBottom;

	private final Runnable task;
	
	/**
	 * Static, so the value persists across instances and is visible to any code that reads this
	 * class.
	 */
	public static String invoiceId;
	
	public static final String APP_ID = "YOUR_WECHAT_APP_ID";
	public static final String PARTNER_ID = "YOUR_PARTNER_ID";

	private IWXAPI api;
	wxPayResultReceiver wxPayResultReceiver;
	
	private final static String TAG1 = "CourseDetailActivity_New_Exercise";
	/**
	 * This constant is null and has the same simple name as the imported ExercisesName type. A
	 * bare use of the name is resolved by context: as the type where a type is expected, and as
	 * this null field where a value is expected.
	 */
	public static final String ExercisesName = null;
	
	private TextView tab_describe_textview;
	private TextView tab_detail_textview;
	private TextView tab_comment_textview;
	private TextView erji;
	private TextView sanji;
	private TextView yiji;
	private TextView tab_exercise_textview;
	private TextView dialog_msg_title;
	private TextView dialog_msg_courseTime;
	private TextView dialog_msg_orgName;
	private TextView dialog_msg_price;
	private TextView all_title;
	
	LayoutInflater mInflater;
	
	private android.content.Intent mIntent;
}
