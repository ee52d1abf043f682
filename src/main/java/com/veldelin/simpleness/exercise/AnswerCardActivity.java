/*
 * Shows the pre-submit answer card for one paper. The launching Intent supplies PaperId, a
 * question number and a type. onCreate loads the paper, that one question, and the danxuan,
 * duoxuan and panduan lists for type codes "1", "2" and "3", then fills one grid per list with
 * numbered circles. Each circle is styled by whether its question has a stored user option, and
 * tapping it opens MultiplechoiceActivity on that question. The return button and the back key
 * both reopen MultiplechoiceActivity on the question from launch, and confirming the submit dialog
 * records the submission, opens AnswersActivity and sends the
 * ExerciseActivity.updateExerciseStatus broadcast.
 */
package com.veldelin.simpleness.exercise;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldelin.simpleness.activity.BaseActivity;
import com.veldelin.simpleness.activity.ExerciseActivity;
import com.veldelin.simpleness.db.DatabaseUtil;
import com.veldelin.simpleness.entity.newExercisesContent;
import com.veldelin.simpleness.utils.DialogUtils;
import com.huishijiaoyu.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;

public class AnswerCardActivity extends BaseActivity implements View.OnClickListener{

	//题号
	private int exerciseNum;
	//题型
	private  int typeNum;
	//对应试卷ID
	private String PaperId;
	private String PaperName;
	//对应查出来的试卷
	private ExercisesName newPaper;
	//对应的题目内容
	private newExercisesContent newContent;
	// 是否交卷的布局
	private LinearLayout layout_submit;
	
	private MyGridView gridview;
	private MyGridView gridview2;
	private MyGridView gridview3;
	private TextView submit;
	private TextView textView_danxuan;
	private TextView textView_duoxuan;
	private TextView textView_panduan;
	
	private DatabaseUtil mDatabaseUtil;
	private LinkedList<newExercisesContent> danxuan;	
	private LinkedList<newExercisesContent> duoxuan ;
	private LinkedList<newExercisesContent> panduan ;
	/**
	 * Set in onCreate from whether danxuan has items. The later headings use it, together with
	 * duoxuanTh, to pick their numeral.
	 */
	private boolean danxuanTh;
	private boolean duoxuanTh ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.activity_answercard);
		
		mDatabaseUtil = DatabaseUtil.getInstance(this);
		/**获取传递数据**/
		Intent intent = getIntent();
		// Both extras default to 1 when the caller omits them. Together they choose the single
		// question that is handed back when leaving this screen.
		typeNum = intent.getIntExtra("typeNum", 1);
		exerciseNum = intent.getIntExtra("exerciseNum",1);
		PaperId = intent.getStringExtra("PaperId");
		PaperName = intent.getStringExtra("PaperName");
		//根据ID查询试卷
		newPaper = mDatabaseUtil.selectPaperId(PaperId);
		//查询对应的题目
		newContent = mDatabaseUtil.selectOne(exerciseNum+"", newPaper.getPaperid(),typeNum);	
		
		/**取出每种题型所有内容**/
		 danxuan = mDatabaseUtil.selectListContent(PaperId,"1");
		 // Each list's order fixes its grid numbering, because a circle's label is its position
		 // plus one.
		 duoxuan = mDatabaseUtil.selectListContent(PaperId,"2");
		 panduan = mDatabaseUtil.selectListContent(PaperId,"3");
		 submit = (TextView) findViewById(R.id.submit);
		 layout_submit = (LinearLayout) findViewById(R.id.layout_submit);
		 textView_danxuan = (TextView) findViewById(R.id.textView_danxuan);
		 textView_duoxuan = (TextView) findViewById(R.id.textView_duoxuan);
		 textView_panduan = (TextView) findViewById(R.id.textView_panduan);
		 gridview = (MyGridView)findViewById(R.id.gridView1);
		 gridview2 = (MyGridView)findViewById(R.id.gridView2);
		 gridview3 = (MyGridView)findViewById(R.id.gridView3);
		 
		 // Each adapter keeps the list passed here and indexes it by grid position, so a circle
		 // and its question stay paired only while the list is unchanged.
		 gridview.setAdapter(new MyAdapter(danxuan,1));
		 gridview2.setAdapter(new MyAdapter(duoxuan,2));
		 gridview3.setAdapter(new MyAdapter(panduan,3));
		 
		 ( (LinearLayout) findViewById(R.id.all_return)).setOnClickListener(this);
		/**有几种题型显示几种**/
		if(danxuan.size()>0){
		 // When danxuan has items it is the first section and is numbered 一. An empty section
		 // hides its heading and its grid together.
		 textView_danxuan.setText("一、单选题（"+danxuan.size()+"题）");
		 danxuanTh = true;
		 }
		 else{
			 textView_danxuan.setVisibility(View.GONE);
			 gridview.setVisibility(View.GONE);
			 danxuanTh = false; 
		 }
		if(duoxuan.size()>0){
			// Numbering counts only the sections that are shown: duoxuan gets 二 when danxuan is
			// shown, and 一 otherwise.
			String	numeral= "一";
			if(danxuanTh){
				numeral ="二";
			}
			textView_duoxuan.setText(numeral+"、多选题（"+duoxuan.size()+"题）");
			duoxuanTh = true;
		}
		else {
			textView_duoxuan.setVisibility(View.GONE);
			gridview2.setVisibility(View.GONE);
			duoxuanTh = false;
			 }
		if(panduan.size()>0){
			// Example: with danxuan empty and both duoxuan and panduan non-empty, the final else
			// gives 二. With all three non-empty it gives 三, and with only panduan it gives 一.
			String	numeral= "一";
			if (danxuanTh && duoxuanTh) {
				numeral = "三";
			} else if(danxuanTh==false && duoxuanTh==false){
					numeral = "一";
				} else {
					numeral = "二";
				}
			textView_panduan.setText(numeral+"、判断题（"+panduan.size()+"题）");
		}
		else {
			textView_panduan.setVisibility(View.GONE);
			gridview3.setVisibility(View.GONE);
			}	

		// 设置提交试卷

		layout_submit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The click only opens the confirmation dialog. Nothing is written until its OK
				// button is pressed.
				showSubmitDialog();
			}
		});

	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returns to MultiplechoiceActivity on the question loaded in onCreate, passing the
		// question and the paper as serialized extras, and finishes this card so it is not left in
		// the back stack.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 跳转到上一个activity
			Intent intent = new Intent(AnswerCardActivity.this, MultiplechoiceActivity.class);
			Bundle bundle = new Bundle();
			//下面传递一个对象
			bundle.putSerializable("exercisesContent",  newContent);
			//下面传递一个对象
			bundle.putSerializable("exercises", newPaper);
			intent.putExtras(bundle);
			startActivity(intent);
			AnswerCardActivity.this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Same return path as the back key.
		case R.id.all_return:
			Intent intent = new Intent(AnswerCardActivity.this, MultiplechoiceActivity.class);
			Bundle bundle = new Bundle();
			//下面传递一个对象
			bundle.putSerializable("exercisesContent",  newContent);
			//下面传递一个对象
			bundle.putSerializable("exercises", newPaper);
			intent.putExtras(bundle);
			startActivity(intent);
			AnswerCardActivity.this.finish();
			break;
		default:
			break;
		}
	}
	
	public void showSubmitDialog() {
		// A new dialog is built on every call. Cancel only dismisses it.
		final DialogUtils dialogUtils = new DialogUtils(this, R.style.dialog_user);
		dialogUtils.setDialog_ok("确定");
		dialogUtils.setDialog_cancel("取消");
		dialogUtils.setDialog_text("交卷后会对试卷判分,是否提交试卷?");
		dialogUtils.setOnCancelListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogUtils.dismiss();
			}
		});

		dialogUtils.setOnOkListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 设置为已提交试卷

				ExercisesName exName = new ExercisesName();
				exName.setReadcount("1");
				SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
				Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
				String str = formatter.format(curDate);
				exName.setLastsubmittime(str);
				mDatabaseUtil.updateExercisesTime(exName, newPaper.getPaperid());

				// 跳转到答案页
				Intent intent = new Intent(AnswerCardActivity.this, AnswersActivity.class);
				intent.putExtra("PaperName", newPaper.getPapername());
				intent.putExtra("PaperId", newPaper.getPaperid());
				AnswerCardActivity.this.startActivity(intent);

				// The broadcast uses the action held in ExerciseActivity.updateExerciseStatus. It
				// is sent after the answers screen has been started and before this card finishes.
				Intent i = new Intent(ExerciseActivity.updateExerciseStatus);
				sendBroadcast(i);
				
				dialogUtils.dismiss();
				finish();

			}
		});
		dialogUtils.show();
	}
	
	
	

	 @Override
	protected void onResume() {
		super.onResume();
	 }
	@Override
	protected void onPause() {
		super.onPause();
	 }
	
	//////////////////gridview功能
	 class MyAdapter extends BaseAdapter {
		 /**
		  * Fetched again on every circle tap rather than taken from the activity's newPaper.
		  */
		 private ExercisesName newPaper;
		 private final LayoutInflater inflater = LayoutInflater
		 .from(getApplicationContext());
		 private final LinkedList<newExercisesContent> newExercisesContents;
		 private final int type;
		 public MyAdapter(LinkedList<newExercisesContent> newExercisesContents,
		 int type) {
		 this.newExercisesContents = newExercisesContents;
		 this.type = type;
		 }
		 @Override
		 public int getCount() {
		 return newExercisesContents.size();
		 }
		 @Override
		 public Object getItem(int position) {
		 // The item is just the position. The click handler reads the question straight from
		 // newExercisesContents instead.
		 return position;
		 }
		 @Override
		 public long getItemId(int position) {
		 return position;
		 }
		 @Override
		 public View getView(final int position, View convertView,
		 ViewGroup parent) {
		 final ViewHolder holder;
		 // Views are recycled. The holder is created once per inflated view and stored as its tag,
		 // so later binds skip findViewById.
		 if (convertView == null) {
		 convertView = inflater.inflate(
		 R.layout.item_gridview_answercardactivity, parent, false);
		 holder = new ViewHolder();
		 holder.textView_number = (TextView) convertView
		 .findViewById(R.id.textView_number);
		 convertView.setTag(holder);
		 } else {
		 holder = (ViewHolder) convertView.getTag();
		 }
		 // Labels restart at 1 in each section; position 0 shows 1.
		 holder.textView_number.setText("" + (position+1) + "");

		 // A fresh listener replaces the one left by the view's earlier position, so a recycled
		 // circle opens the question it now shows.
		 holder.textView_number.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				newPaper = mDatabaseUtil.selectPaperId(PaperId);
				Intent intent = new Intent(AnswerCardActivity.this,
				MultiplechoiceActivity.class);
				Bundle bundle = new Bundle();
				// 通过position查询
				bundle.putSerializable("exercisesContent",
				newExercisesContents.get(position));
				bundle.putSerializable("exercises", newPaper);
				intent.putExtras(bundle);
				startActivity(intent);
				AnswerCardActivity.this.finish();
			}
		    });

		 // Any non-empty user option counts as answered; null or empty counts as unanswered. Both
		 // branches set the background and the text colour, so a recycled circle takes on the
		 // state of its new question.
		 String str = newExercisesContents.get(position).getUserOption();
		 if (str != null && str.length() > 0) {
			 holder.textView_number
						.setBackgroundResource(R.drawable.circle1);//已答状态
				holder.textView_number
						.setTextColor(getResources().getColor(R.color.theme_color));
		 } else {
			 holder.textView_number.setBackgroundResource(R.drawable.circle0);//未答
			 holder.textView_number.setTextColor(getResources().getColor(R.color.white_color));
			 		
		 }
		 return convertView;
		 }
		 class ViewHolder {
		 TextView textView_number;
		 }
		 }
}
