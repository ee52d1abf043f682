/*
 * Shows the answer card after submission. It reuses the pre-submit layout and the same Intent
 * extras, hides the submit area and adds a score line for each section. onCreate loads the paper,
 * the question named by exerciseNum and typeNum, and the danxuan, duoxuan and panduan lists for
 * type codes "1", "2" and "3", then sums each list's correct count and score from records equal to
 * "true". Each circle is coloured by its record, and tapping one opens AnswersActivity on that
 * question with a position-based number. The return button and the back key reopen AnswersActivity
 * on the question given at launch.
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
import com.veldelin.simpleness.db.DatabaseUtil;
import com.veldelin.simpleness.entity.newExercisesContent;
import com.huishijiaoyu.R;

import java.util.LinkedList;

/**
 * 答案的答题卡
 *
 */
public class AnswerCard_AnswersActivity extends BaseActivity implements View.OnClickListener {

	private int exerciseNum;
	/** 题型 */
	private int typeNum;
	/** 对应试卷id */
	private String PaperId;
	private String PaperName;

	private ExercisesName newPaper;
	private newExercisesContent newContent;
	/** 对应的数据库 */
	private DatabaseUtil mDatabaseUtil;
	private LinearLayout layout_submit;

	/** 分数 */
	private float score1 = 0;
	/**
	 * Suffixes 1, 2 and 3 pair with danxuan, duoxuan and panduan. Each score is the sum of
	 * perScore over that list's questions whose record is "true".
	 */
	private float score2 = 0;
	private float score3 = 0;

	/** 题数 */
	private int correctCount1 = 0;
	/**
	 * The counts use the same "true" test as the scores, so each count and its score always rise
	 * together.
	 */
	private int correctCount2 = 0;
	private int correctCount3 = 0;

	private MyGridView gridview;
	private MyGridView gridview2;
	private MyGridView gridview3;

	private TextView textView_danxuan;
	private TextView textView_duoxuan;
	private TextView textView_panduan;
	private TextView score_danxuan;
	private TextView score_duoxuan;
	private TextView score_panduan;

	private LinkedList<newExercisesContent> danxuan;
	private LinkedList<newExercisesContent> duoxuan;
	private LinkedList<newExercisesContent> panduan;
	/** 是否有该种类型 */
	private boolean danxuanTh;
	private boolean duoxuanTh;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Same layout as the pre-submit card. The visibility changes below turn it into the
		// results view.
		setBaseContentView(R.layout.activity_answercard);

		mDatabaseUtil = DatabaseUtil.getInstance(this);

		/** 获取传递数据 */
		Intent intent = getIntent();
		typeNum = intent.getIntExtra("typeNum", 1);
		exerciseNum = intent.getIntExtra("exerciseNum", 1);
		PaperId = intent.getStringExtra("PaperId");
		PaperName = intent.getStringExtra("PaperName");
		// 根据ID查询试卷
		newPaper = mDatabaseUtil.selectPaperId(PaperId);

		// Handed back when leaving, so the answers screen returns to the question it came from.
		newContent = mDatabaseUtil.selectOne(exerciseNum + "", newPaper.getPaperid(), typeNum);

		/** 取出每种题型所有内容 */
		danxuan = mDatabaseUtil.selectListContent(PaperId, "1");
		duoxuan = mDatabaseUtil.selectListContent(PaperId, "2");
		panduan = mDatabaseUtil.selectListContent(PaperId, "3");

		textView_danxuan = (TextView) findViewById(R.id.textView_danxuan);
		textView_duoxuan = (TextView) findViewById(R.id.textView_duoxuan);
		textView_panduan = (TextView) findViewById(R.id.textView_panduan);
		score_danxuan = (TextView) findViewById(R.id.score_danxuan);
		score_duoxuan = (TextView) findViewById(R.id.score_duoxuan);
		score_panduan = (TextView) findViewById(R.id.score_panduan);

		// 是否交卷的布局
		layout_submit = (LinearLayout) findViewById(R.id.layout_submit);
		// INVISIBLE hides the submit area but keeps its space. No submit listener is set on this
		// screen.
		layout_submit.setVisibility(View.INVISIBLE);
		score_danxuan.setVisibility(View.VISIBLE);
		score_duoxuan.setVisibility(View.VISIBLE);
		score_panduan.setVisibility(View.VISIBLE);

		gridview = (MyGridView) findViewById(R.id.gridView1);
		gridview2 = (MyGridView) findViewById(R.id.gridView2);
		gridview3 = (MyGridView) findViewById(R.id.gridView3);

		gridview.setAdapter(new MyAdapter(danxuan, 1));
		gridview2.setAdapter(new MyAdapter(duoxuan, 2));
		gridview3.setAdapter(new MyAdapter(panduan, 3));

		findViewById(R.id.all_return).setOnClickListener(this);

		// perScore must parse as a float for every question, answered or not, because it is parsed
		// before the record check. A record of "false" or null adds nothing. Example: three
		// questions worth 2.0 each, two recorded "true", give correctCount1 = 2 and score1 = 4.0.
		for (int i = 0; i < danxuan.size(); i++) {
			float perScore = Float.parseFloat(danxuan.get(i).getPerScore());
			if (danxuan.get(i).getRecord() != null) {
				if (danxuan.get(i).getRecord().equals("true")) {
					correctCount1++;
					score1 += perScore;
				}
			}
		}
		// Same rule, applied to duoxuan.
		for (int i = 0; i < duoxuan.size(); i++) {
			float perScore = Float.parseFloat(duoxuan.get(i).getPerScore());
			if (duoxuan.get(i).getRecord() != null) {
				if (duoxuan.get(i).getRecord().equals("true")) {
					correctCount2++;
					score2 += perScore;
				}
			}
		}
		// Same rule, applied to panduan.
		for (int i = 0; i < panduan.size(); i++) {
			float perScore = Float.parseFloat(panduan.get(i).getPerScore());
			if (panduan.get(i).getRecord() != null) {
				if (panduan.get(i).getRecord().equals("true")) {
					correctCount3++;
					score3 += perScore;
				}
			}
		}

		/** 有几种题型显示几种 */
		if (danxuan.size() > 0) {
			textView_danxuan.setText("一、单选题（" + danxuan.size() + "题）");
			// A float concatenated into a string keeps its decimal part, so a score of 4 points
			// shows as 4.0.
			score_danxuan.setText("(" + "您共答对" + correctCount1 + "题，得分" + score1 + "分)");
			danxuanTh = true;
		} else {
			textView_danxuan.setVisibility(View.GONE);
			score_danxuan.setVisibility(View.GONE);
			gridview.setVisibility(View.GONE);
			danxuanTh = false;
		}
		if (duoxuan.size() > 0) {
			// Numerals follow the sections that are shown, as on the pre-submit card: duoxuan is 二
			// only when danxuan is shown.
			String numeral = "一";
			if (danxuanTh) {
				numeral = "二";
			}
			textView_duoxuan.setText(numeral + "、多选题（" + duoxuan.size() + "题）");
			score_duoxuan.setText("(" + "您共答对" + correctCount2 + "题，得分" + score2 + "分)");
			duoxuanTh = true;
		} else {
			textView_duoxuan.setVisibility(View.GONE);
			score_duoxuan.setVisibility(View.GONE);
			gridview2.setVisibility(View.GONE);
			duoxuanTh = false;
		}
		if (panduan.size() > 0) {
			String numeral = "一";
			// Example: danxuan shown and duoxuan empty reach the final else, so panduan gets 二.
			if (danxuanTh && duoxuanTh) {
				numeral = "三";
			} else if (danxuanTh == false && duoxuanTh == false) {
				numeral = "一";
			} else {
				numeral = "二";
			}
			textView_panduan.setText(numeral + "、判断题（" + panduan.size() + "题）");
			score_panduan.setText("(" + "您共答对" + correctCount3 + "题，得分" + score3 + "分)");
		} else {
			textView_panduan.setVisibility(View.GONE);
			score_panduan.setVisibility(View.GONE);
			gridview3.setVisibility(View.GONE);
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Reopens AnswersActivity on the launch question, also passing exerciseNum, then finishes
		// this card.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 跳转到上一个activity
			Intent intent = new Intent(AnswerCard_AnswersActivity.this, AnswersActivity.class);
			Bundle bundle = new Bundle();
			// 下面传递一个对象
			bundle.putSerializable("exercisesContent", newContent);
			// 下面传递一个对象
			bundle.putSerializable("exercises", newPaper);
			// 下面传递一个题号
			bundle.putInt("exerciseNum", exerciseNum);
			intent.putExtras(bundle);
			startActivity(intent);
			AnswerCard_AnswersActivity.this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Same return path as the back key, including exerciseNum.
		case R.id.all_return:
			Intent intent = new Intent(AnswerCard_AnswersActivity.this, AnswersActivity.class);
			Bundle bundle = new Bundle();
			// 下面传递一个对象
			bundle.putSerializable("exercisesContent", newContent);
			// 下面传递一个对象
			bundle.putSerializable("exercises", newPaper);
			// 下面传递一个题号
			bundle.putInt("exerciseNum", exerciseNum);
			intent.putExtras(bundle);
			startActivity(intent);
			AnswerCard_AnswersActivity.this.finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	//////////////////////////////// gridview功能/////////////////////////////////////////
	class MyAdapter extends BaseAdapter {
		/**
		 * Fetched again on every circle tap rather than taken from the activity's newPaper.
		 */
		private ExercisesName newPaper;
		private final LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
		private final LinkedList<newExercisesContent> newExercisesContents;
		private final int type;

		public MyAdapter(LinkedList<newExercisesContent> newExercisesContents, int type) {
			this.newExercisesContents = newExercisesContents;
			this.type = type;
		}

		@Override
		public int getCount() {
			return newExercisesContents.size();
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
			final ViewHolder holder;
			// Same holder pattern as the pre-submit card: inflate once and cache the TextView in
			// the view's tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_gridview_answercardactivity, parent, false);
				holder = new ViewHolder();
				holder.textView_number = (TextView) convertView.findViewById(R.id.textView_number);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.textView_number.setText("" + (position + 1) + "");

			holder.textView_number.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					newPaper = mDatabaseUtil.selectPaperId(PaperId);
					Intent intent = new Intent(AnswerCard_AnswersActivity.this, AnswersActivity.class);
					Bundle bundle = new Bundle();
					// 通过position查询
					bundle.putSerializable("exercisesContent", newExercisesContents.get(position));
					bundle.putSerializable("exercises", newPaper);
                    // The number sent is the position within this section plus one, so the third
                    // circle of any section sends 3.
                    bundle.putInt("exerciseNum", position+1);
					intent.putExtras(bundle);
					startActivity(intent);
					AnswerCard_AnswersActivity.this.finish();
				}
			});
			// A record of "true" shows circle2, "false" shows circle3, and null or empty shows
			// circle0. Any other non-empty value leaves the background as it was, and the text
			// colour is never set here.
			String str = newExercisesContents.get(position).getRecord();
			if (str != null && str.equals("true")) {
				holder.textView_number.setBackgroundResource(R.drawable.circle2);// 答对

			} else if (str != null && str.length() > 0) {
				if (str != null && str.equals("false")) {
					holder.textView_number.setBackgroundResource(R.drawable.circle3);

				}
			} else {
				holder.textView_number.setBackgroundResource(R.drawable.circle0);// 未答
			}
			return convertView;
		}

		class ViewHolder {
			TextView textView_number;
		}
	}
}
