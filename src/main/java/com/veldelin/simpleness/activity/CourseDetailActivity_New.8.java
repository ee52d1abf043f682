package com.veldelin.simpleness.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.simpleness.adapter.CourseContent02ListAdapter;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.db.DatabaseUtil;
import com.veldelin.simpleness.dialog.ASCDialog;
import com.veldelin.simpleness.download.DownloadDao;
import com.veldelin.simpleness.entity.CourseContent;
import com.veldelin.simpleness.entity.CourseInfo;
import com.veldelin.simpleness.exercise.ExercisesName;
import com.veldelin.simpleness.utils.AppLog;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.DownloadConstant;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.veldelin.simpleness.utils.UIUtils;
import com.huishijiaoyu.R;
import java.util.LinkedList;
import java.util.List;

public class CourseDetailActivity_New extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener,
		CompoundButton.OnCheckedChangeListener, AbsListView.OnScrollListener, View.OnTouchListener, DownloadConstant {
	public static final String ExercisesName = null;
	ASCDialog m_ASCDialog;
	TextView m_dialog_msg_id;
	private Button m_dialog_ok_btn_id;
	private Button m_dialog_cancel_btn_id;
	LayoutInflater mInflater;
	private TextView tab_detail_textview;
	private LinkedList<CourseContent> courseContentLists;
	private ListView listView_layout_content_courseDetailActivity;
	private ListView listView2_layout_content_courseDetailActivity;
	private CourseContent02ListAdapter courseContent02ListAdapter;
	private CoursewareAdapter treeAdapter;
	private AppContext appContext;
	private String video_title;
	private String coursewareId;
	private int accountid;
	public CourseInfo courseInfo;//课程信息
	private String payTitle;
	private String courseId;
	private String snapshotId;
	private DatabaseUtil databaseUtil;
	private DownloadDao downloadDao;
	private boolean playflag;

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
										dialog.setOnCancelListener(new android.view.View.OnClickListener() {
											@Override
											public void onClick(View arg0) {
												dialog.dismiss();
											}
										});

										dialog.setOnOkListener(new android.view.View.OnClickListener() {
											@Override
											public void onClick(View arg0) {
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
													Analytical(newPaper);
												} else if (tv.getText().toString().equals("继续练习")) {
													Analytical(newPaper);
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
															AppLog.d("CourseDetailActivity_New_Exercise",
																	"listView_layout_content_courseDetailActivity onItemclik");
															// Restarting clears the saved record; the loading
															// dialog is closed only on cancel here, so
															// againAnalytical is left to close it.
															againAnalytical(courseContentLists.get(position).getExercisesName());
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
		View view_layout_describe = mInflater.inflate(R.layout.kechengmiaoshu, null);
		return view_layout_describe;
	}

}
