package com.veldelin.simpleness.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.db.DatabaseUtil;
import com.veldelin.simpleness.dialog.ASCDialog;
import com.veldelin.simpleness.entity.CourseContent;
import com.veldelin.simpleness.entity.CourseInfo;
import com.veldelin.simpleness.entity.FirstLayerComment;
import com.veldelin.simpleness.exercise.ExercisesName;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.AppLog;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.DownloadConstant;
import com.veldelin.simpleness.utils.JsonUtil;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.veldelin.simpleness.utils.UIUtils;
import com.huishijiaoyu.R;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import org.json.JSONObject;

public class CourseDetailActivity_New extends BaseActivity implements AdapterView.OnItemClickListener,
View.OnClickListener, CompoundButton.OnCheckedChangeListener, AbsListView.OnScrollListener,
View.OnTouchListener,DownloadConstant{
	public static ArrayList<HashMap<String, String>> list;
	private DatabaseUtil databaseUtil;
	private int position_assess;
	private ExpandableListView activity_course_detail_assess_layout_lv;
	private TextView send;
	private CheckBox checkBox_showWindow_assess;
	private EditText et_assess;
	private TextView nopinglun;
	private CommentAdapter_CourseDetail commentAdapter_CourseDetail;
	private final LinkedList<FirstLayerComment> allList = new LinkedList<FirstLayerComment>();
	private boolean isLoading = false;
	private View moreView;
	private int loadStart = 0;
	private boolean expandableListViewIsBottom;
	private boolean isLoadOver;
	LayoutInflater mInflater;
	private View content_layout1;
	private ListView listView_exercise;
	private PracticeAdapter testAdapter;
	public CourseInfo courseInfo;
	private View assess_layout;
	private String payTitle;
	private LinkedList<CourseContent> courseContentLists2;
	public static final String ExercisesName = null;
	ASCDialog m_ASCDialog;
	private Button m_dialog_ok_btn_id;
	private Button m_dialog_cancel_btn_id;
	TextView m_dialog_msg_id;
	private TextView tab_exercise_textview;
	private String courseId;
	private AppContext appContext;
	String url;
	private final Handler handler;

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
					Toast.makeText(CourseDetailActivity_New.this, "内容不能为空", 0).show();
				} else {
					if (!appContext.isLogin()) {
						startActivityForResult(
								new Intent(CourseDetailActivity_New.this,
										LoginActivity.class), 10001);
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
											// and reports a network error instead.
											allList.clear();
											allList.addAll(comment);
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
				if (expandableListViewIsBottom && scrollState == 0&& !isLoading) {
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
									allList.addAll(commentLists);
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
			if (courseContentLists2.size() == 0) {
				viewExercise = mInflater.inflate(R.layout.coursedetail_tishi,null);
				TextView tv = (TextView) viewExercise.findViewById(R.id.isfree);
				tv.setText("暂时还没有课程练习哦。");
			} else {

				content_layout1 = mInflater.inflate(R.layout.activity_course_detail_listview, null);
				listView_exercise = (ListView) content_layout1.findViewById(R.id.tree);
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
									if ((courseContentLists2.get(position).getLessonType() == 7 && courseContentLists2
											.get(position).getFalg().equals("true"))
											|| (courseContentLists2.get(position).getLessonType() == 8 && courseContentLists2
													.get(position).getFalg().equals("true"))) {
										// 无网络
										if (!UIUtils.isNetworkAvailable()) {
											Toast.makeText(
													CourseDetailActivity_New.this,
													"网络异常，请检查网络设置", 1).show();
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
													if (courseContentLists2.get(position).getLessonType() == 7
															|| courseContentLists2.get(position).getLessonType() == 8) {

														final String Paperid = courseContentLists2.get(position).getExercisesName().getPaperid();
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
																Analytical(newPaper);
															} else if (tv.getText().toString().equals("继续练习")) {
																Analytical(newPaper);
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
																		AppLog.d("CourseDetailActivity_New_Exercise","listView_exercise onItemclik");
																		// Restart works from the lesson's own paper entry,
																		// not the one read from the database above.
																		againAnalytical(courseContentLists2.get(position).getExercisesName());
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
																		// againAnalytical.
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
									} else if ((courseContentLists2.get(position).getLessonType() == 7 && courseContentLists2.get(position).getFalg().equals("false"))
													|| (courseContentLists2.get(position).getLessonType() == 8 && courseContentLists2.get(position).getFalg().equals("false"))) {
										Toast.makeText(CourseDetailActivity_New.this, "由于该课时类型特殊，请使用电脑登录网校学习！",	0).show();
									}

								}
							});
					listView_exercise.setAdapter(testAdapter);
				} catch (Exception e) {
					e.printStackTrace();
				}
				viewExercise = content_layout1;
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

}
