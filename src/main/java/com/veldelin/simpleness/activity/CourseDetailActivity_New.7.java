package com.veldelin.simpleness.activity;

import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.entity.Collect;
import com.veldelin.simpleness.entity.CourseContent;
import com.veldelin.simpleness.entity.CourseInfo;
import com.veldelin.simpleness.entity.DownloadItem;
import com.veldelin.simpleness.entity.DownloadTask;
import com.veldelin.simpleness.entity.KnowledgeBaseInfo;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.service.DownloadService;
import com.veldelin.simpleness.utils.AppLog;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.DownloadConstant;
import com.veldelin.simpleness.utils.MD5Util;
import com.veldelin.simpleness.utils.SpUtils;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.veldelin.simpleness.utils.UIUtils;
import com.huishijiaoyu.R;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONObject;

public class CourseDetailActivity_New extends BaseActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener, CompoundButton.OnCheckedChangeListener,
		AbsListView.OnScrollListener, View.OnTouchListener, DownloadConstant {

	private final Handler handler;


	private ImageView playBtn_bigImage;
	private Button quedingxiazai;
	private Button quxiao;
	


	private TextView tab_detail_textview;
	private TextView tab_describe_textview;
	private TextView tab_exercise_textview;
	private TextView tab_comment_textview;

	private ViewPager viewPager_courseDetail;

	private LinearLayout layout_play;
	private LinearLayout layout_download;
	private LinearLayout layout_collect;

	private ListView listView2_layout_content_courseDetailActivity;

	private String courseId;
	private String snapshotId;
	private PopupWindow popupWindow;

	private KnowledgeBaseInfo knowledgeBaseInfo;

	private boolean isCollect;
	private boolean isFromCollect;
	private String payTitle;
	String url;
	
	// download down.
	private AppContext appContext;
	private DownloadItem downloadItem;
	private ArrayList<CourseContent> courseDownloadList;
	private ArrayList<Boolean> courseDownloadCheckStatus;
	private int accountid;
	public CourseInfo courseInfo;
	private Collect m_collect;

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
								msg.what = 103;
								m_collect = new Collect();
								// The server's message is overwritten at once by the fixed text on
								// the next line, so the UI only ever sees the fixed text.
								m_collect.setMessage(new JSONObject(json).getString("message"));
								m_collect.setMessage("未登录");
								handler.sendMessage(msg);
							} else if (message.equalsIgnoreCase("courseId is not number")) {
								Message msg = new Message();
								msg.what = 103;
								m_collect = new Collect();
								m_collect.setMessage(new JSONObject(json).getString("message"));
								m_collect.setMessage("课件不存在");
								handler.sendMessage(msg);
							} else if (json == null || "".equals(json)) {
								Message msg = new Message();
								msg.what = 103;
								handler.sendMessage(msg);
							} else {
								m_collect = new Collect();
								m_collect.setMessage(new JSONObject(json)
										.getString("message"));
								m_collect.setSuccess(new JSONObject(json)
										.getBoolean("success"));
								Message msg = new Message();
								msg.what = 102;
								handler.sendMessage(msg);
							}	
						} catch (Exception e) {
							e.printStackTrace();
							Message msg = new Message();
							msg.what = 103;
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
					msg.what = 103;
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
					boolean iswaiting = false;
					// The loop only checks whether at least one lesson is checked. Nothing below
					// runs when none are checked.
					for(int i = 0;i<courseDownloadCheckStatus.size();i++){
						if(courseDownloadCheckStatus.get(i)){
							iswaiting = true;
						}
					}
					
					if(iswaiting){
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
						String downloadPath = (String) SpUtils.getInstance(this).get(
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
}
