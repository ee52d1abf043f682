package com.veldelin.simpleness.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import com.veldelin.simpleness.adapter.CoursedetailPagerAdapter;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.entity.CourseContent;
import com.veldelin.simpleness.entity.CourseInfo;
import com.veldelin.simpleness.entity.CourseUrl;
import com.veldelin.simpleness.entity.KnowledgeBaseInfo;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.DownloadConstant;
import com.huishijiaoyu.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import org.json.JSONObject;

/**
 * 课程详情页面
 */
public class CourseDetailActivity_New extends BaseActivity implements AdapterView.OnItemClickListener,
		View.OnClickListener, CompoundButton.OnCheckedChangeListener, AbsListView.OnScrollListener,
		View.OnTouchListener, DownloadConstant {

	private final Handler handler;

	private final ImageLoader imageLoader = ImageLoader.getInstance();

	private ViewPager viewPager_courseDetail;
	private CheckBox checkBox_showWindow; // 收起播放、购买等界面的checkBox
	private CheckBox checkBox_showWindow_assess; // 收起播放、购买等界面的checkBox
	private TextView all_title; // 顶部"专业详情|科目详情|课程详情"标题
	private ImageView image_course_imageView; // 课程图片
	private TextView title_course_textView; // 课程名称
	private TextView postTime_course_textView; // 课程发布日期
	private TextView orgName_course_textView; // 机构名字
	private TextView price_course_textView; // 课程价格
	private TextView duration_course_textView; // 课程时长
	private ImageView image_play_imageView; // 播放/购买按钮图标
	private TextView text_play_textView; // 播放/购买按钮文字
	private ImageView image_collect_imageView; // 课程收藏的图片
	private TextView text_collect_textView; // 课程收藏
	private LinearLayout layout_download; // 下载课程
	private TextView yiji, erji, sanji, miaoshu;
	LayoutInflater mInflater;
	private ScrollView scrollView_describe;// 描述滑动布局

	private int currentPosition;
	private int changePosition;

	private TextView tab_detail_textview;// 课程详情tab
	private TextView tab_exercise_textview;// 配套练习
	private AppContext appContext;
	private String snapshotId; // 课程快照Id
	private LinkedList<View> tabViews;
	LinkedList<TextView> tabs;

	private KnowledgeBaseInfo knowledgeBaseInfo;
	public CourseInfo courseInfo;
	private String price_course; // 课程价格文本
	private boolean isCollect; // 是否已收藏

	// 播放器机构logo
	private boolean showOrgLogo;
	private String orgLogoUrl;
	private int orgLogoLocation;

	// 播放器跑马灯
	private boolean showMarquee;
	private int marqueeFontSize;
	private String marqueeColor;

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
				String course_owner = courseInfo.getOwner();
				orgName_course_textView.setText(course_owner);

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
			public void onPageScrolled(int pos, float arg1, int arg2) {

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
				// This runs after the erji assignment above, so with no third level it replaces
				// the ">"-suffixed text.
				erji.setText(courseInfo.getSTopicTitle());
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

	private String payTitle; // 购买页标题
	private String uuid ="";
	CourseUrl m_courseurl;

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

}
