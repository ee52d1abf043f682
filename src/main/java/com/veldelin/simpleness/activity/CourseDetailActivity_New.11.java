package com.veldelin.simpleness.activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.db.DatabaseUtil;
import com.veldelin.simpleness.dialog.ASCDialog;
import com.veldelin.simpleness.entity.CourseContent;
import com.veldelin.simpleness.entity.CourseInfo;
import com.veldelin.simpleness.exercise.ExercisesName;
import com.veldelin.simpleness.utils.AppLog;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.DownloadConstant;
import com.veldelin.simpleness.utils.UIUtils;
import com.huishijiaoyu.R;
import java.util.LinkedList;

public class CourseDetailActivity_New extends BaseActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener, CompoundButton.OnCheckedChangeListener,
		AbsListView.OnScrollListener, View.OnTouchListener, DownloadConstant {
	public CourseInfo courseInfo;
	LayoutInflater mInflater;
	ASCDialog m_ASCDialog;
	private LinkedList<CourseContent> courseContentLists;
	private AppContext appContext;
	private String payTitle;
	TextView m_dialog_msg_id;
	private Button m_dialog_ok_btn_id;
	private Button m_dialog_cancel_btn_id;
	private DatabaseUtil databaseUtil;
	/**
	 * This constant shadows the imported ExercisesName class name only as a field name, and it is
	 * always null.
	 */
	public static final String ExercisesName = null;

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
						((ImageView) viewHolder.courseware_state)
								.setImageResource(R.drawable.start);
					} else if (courseContentLists.get(position)
							.getStudyProgress() > 0
							&& courseContentLists.get(position)
									.getStudyProgress() < 90) {
						((ImageView) viewHolder.courseware_state)
								.setImageResource(R.drawable.continue2);
					} else {
						((ImageView) viewHolder.courseware_state)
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
						((ImageView) viewHolder.courseware_state)
								.setImageResource(R.drawable.finish);
					} else if (courseContentLists.get(position)
							.getExercisesName().getOrgid() != null
							&& courseContentLists.get(position)
									.getExercisesName().getOrgid().length() > 0) {
						viewHolder.courseware_button
								.setText("继续练习");
						((ImageView) viewHolder.courseware_state)
								.setImageResource(R.drawable.continue2);
					} else {
						viewHolder.courseware_button
								.setText("开始练习");
						((ImageView) viewHolder.courseware_state)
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
								boolean is3G = UIUtils.isNetworkAvailable();
								if (!is3G) {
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
											String PapeId = courseContentLists.get(position).getExercisesName().getPaperid();
											DialogUtils.loading(CourseDetailActivity_New.this);

											ExercisesName newPaper = databaseUtil.selectPaperId(PapeId);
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
													Analytical(newPaper);
												} else if (viewHolder.courseware_button
														.getText()
														.equals("继续练习")) {
													Analytical(newPaper);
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
																	AppLog.d("CourseDetailActivity_New_Exercise", "CoursewareAdapter");
																	// The user's confirmation clears the saved record
																	// and restarts, using the row's own paper object
																	// rather than the one reloaded from the database.
																	againAnalytical(courseContentLists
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

	class ParentViewHolder {
		ImageView imageView_userPhoto;
		TextView username;
		TextView content;
		TextView time;
		TextView huifu;
		TextView shanchu;

	}

}
