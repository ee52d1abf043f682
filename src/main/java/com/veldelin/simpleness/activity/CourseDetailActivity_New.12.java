package com.veldelin.simpleness.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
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

public class CourseDetailActivity_New extends BaseActivity implements AdapterView.OnItemClickListener,	View.OnClickListener, CompoundButton.OnCheckedChangeListener, AbsListView.OnScrollListener,View.OnTouchListener, DownloadConstant{
	ASCDialog m_ASCDialog;
	TextView m_dialog_msg_id;
	private Button m_dialog_ok_btn_id;
	private Button m_dialog_cancel_btn_id;
	
	private AppContext appContext;

	LayoutInflater mInflater;
	private LinkedList<CourseContent> courseContentLists2;
	public final static String ExercisesName = null;
	
	public CourseInfo courseInfo;
	/** 数据库 */
	private DatabaseUtil databaseUtil;
	private final Handler handler;
	wxPayResultReceiver wxPayResultReceiver;
	private String payTitle;
	
	

	public class PracticeAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return courseContentLists2.size();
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
			if (courseContentLists2.get(position).getLessonType() == -1) {
				convertView = mInflater.inflate(R.layout.activity_course_detail_father, parent,	false);
				viewHolder.practice_title = (TextView) convertView.findViewById(R.id.course_details_title);
				convertView.setTag(viewHolder);
				viewHolder.practice_title.setText(courseContentLists2.get(position).getContentTitle());
			} else {
				convertView = mInflater.inflate(R.layout.activity_course_detail_son, parent, false);
				viewHolder.practice_state = (ImageView) convertView.findViewById(R.id.course_details_state);
				viewHolder.practice_title = (TextView) convertView.findViewById(R.id.course_details_lable);
				viewHolder.practice_button = (TextView) convertView.findViewById(R.id.course_details_button);
				viewHolder.button_layout = (LinearLayout) convertView.findViewById(R.id.button_layout);
				convertView.setTag(viewHolder);

				viewHolder.practice_title.setText(courseContentLists2.get(position).getContentTitle());
				
				viewHolder.practice_button.setTextColor(getResources().getColor(R.color.theme_color));
				try {
					if (courseContentLists2.get(position).getExercisesName().getLastsubmittime() != null
							&& courseContentLists2.get(position).getExercisesName().getLastsubmittime().length() > 0) {
						viewHolder.practice_button.setText("重新练习");
						viewHolder.practice_state.setImageResource(R.drawable.finish);
			
					} else {
						String NowCount = courseContentLists2.get(position).getExercisesName().getOrgid();
						if (NowCount != null && NowCount.length() > 0) {
							viewHolder.practice_button.setText("继续练习");
							viewHolder.practice_state.setImageResource(R.drawable.continue2);
					
						} else {
							viewHolder.practice_button.setText("开始练习");
							viewHolder.practice_state.setImageResource(R.drawable.start);
						}
					}

					if (courseContentLists2.get(position).getFalg().equals("false")
							|| courseContentLists2.get(position).getFalg().equals("false")) {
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
									String Paperid = courseContentLists2.get(position).getExercisesName().getPaperid();//查询试卷ID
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
											Analytical(exercisesName); //解析试卷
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
													AppLog.d("CourseDetailActivity_New_Exercise", "PracticeAdapter");
													againAnalytical(courseContentLists2.get(position).getExercisesName());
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
			VideoConversion();
			// 设置分享内容
			openShare();
		}
	}
}
