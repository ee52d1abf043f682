/*
 * Shows one question of an exam paper at a time as a list of checkable options loaded from the
 * local database through DatabaseUtil, and lets the user move forward and back through the
 * single-choice, multiple-choice and true/false sections in that order. InitData rebuilds every
 * per-question list and view from newContent and newPaper; the adapter renders options from those
 * lists, and its checkbox listener edits the user's selection. saveProgress writes the selection,
 * whether it matches the answer, the elapsed seconds and the current position back to the
 * database. It runs before every navigation, exit, answer-card visit or submission, while
 * newContent still holds the question being left. A Timer counts seconds off the main thread, and
 * a Handler shows them on it.
 */
package com.veldelin.simpleness.exercise;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.simpleness.activity.BaseActivity;
import com.veldelin.simpleness.activity.ExerciseActivity;
import com.veldelin.simpleness.db.DatabaseUtil;
import com.veldelin.simpleness.entity.newExercisesContent;
import com.veldelin.simpleness.swipebacklayout.SwipeBackLayout;
import com.veldelin.simpleness.utils.AppLog;
import com.veldelin.simpleness.utils.DialogUtils;
import com.huishijiaoyu.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * @Description: 多选题
 * 
 */

public class MultiplechoiceActivity extends BaseActivity implements OnClickListener {

	private TextView exercise_time, lastExercise, nextExercise, textView_questionType, textView_questionNum, all_okbtn;
	private TextView answerTips, submit, correctOption, analysis;
	private ListView listView_choiceContent;
	private ScrollView scrollView_multiplechoice;
	private ChoiceContentAdapter choiceContentAdapter;
	/**
	 * Number of questions in the current section, taken from the paper's count for that section
	 * type. InitData resets it, and the back handler sets it early so that the last question of
	 * the previous section can be picked.
	 */
	private int typeAllCount = 0;
	/**
	 * 1-based position of the question inside its section, passed to selectOne as a string.
	 * Navigation changes it before saving and undoes the change when no question exists there.
	 */
	private int exerciseNum = 1;
	/**
	 * Every navigation sets this to 2, so InitData no longer restarts the timer once the user has
	 * left the first question (only in the branch where a stored use time exists).
	 */
	private int currentTypeNum = 1;
	/**
	 * Whether the answer footer is expanded; getView also reads it to colour the correct options.
	 */
	private boolean haveFooter = false;

	private DatabaseUtil mDatabaseUtil;
	/**
	 * newPaper is reloaded after each move so its counts and use time are current.
	 * userExercisesName is a fresh object per question that carries only the fields saveProgress
	 * sets.
	 */
	private ExercisesName newPaper, userExercisesName;
	/**
	 * newContent is the question on screen; userNewExercisesContent is a fresh per-question object
	 * used only to carry the saved option and result.
	 */
	private newExercisesContent newContent, userNewExercisesContent;
	private TextView title;
	/**
	 * Section type: 1 single-choice, 2 multiple-choice, 3 true/false, derived in InitData from the
	 * question's type text.
	 */
	private int typeNum;
	/**
	 * Elapsed seconds for the paper, restored from the stored use time and incremented by the
	 * timer task.
	 */
	private int usedTime;
	private String type;
	private final List<Integer> answerList = new ArrayList<Integer>();// 正确答案的所有选项
	private int enterNum;
	/**
	 * Holds the same options as answerList, but saveProgress sorts it and compares it element by
	 * element with the user's sorted choices.
	 */
	private final ArrayList<Integer> optionList = new ArrayList<Integer>();// 正确答案的选项，用于和用户的答案比较
	private final List<Integer> userCheckedItem = new ArrayList<Integer>();// 用户选中的项
	/**
	 * Of the two selection lists, only this one is saved; the checkbox listener keeps both in step
	 * and free of duplicates.
	 */
	private final ArrayList<Integer> userCheckedAnswerList = new ArrayList<Integer>();// 用户选择的答案
	/**
	 * Inflated afresh for each question; a 1x1 size hides it, and full width with wrapped height
	 * shows it.
	 */
	private LinearLayout layout;// ListView脚布局
	/**
	 * Stays 0 until Ok in the submit dialog sets it to 1; saveProgress checks it before writing
	 * the paper-level position data.
	 */
	private int isSubmit = 0;
	/**
	 * Created once and reused by later startTimer calls.
	 */
	private TimerTask tickTask;
	private Timer timer;
	/**
	 * Number of option rows the adapter reports, parsed from the question's getAnalysize value.
	 */
	private int optionCount;
	/**
	 * Position last checked for types 1 and 3, used to drop the earlier pick so only one stays
	 * selected; type 2 ignores it.
	 */
	private int currentSelect;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.activity_multiplechoice);
		mDatabaseUtil = DatabaseUtil.getInstance(this);

		// 答题卡按钮
		all_okbtn = (TextView) this.findViewById(R.id.all_okbtn);
		all_okbtn.setOnClickListener(this);

		// 答案解析按钮
		answerTips = (TextView) findViewById(R.id.answerTips);
		// 下一题
		nextExercise = (TextView) findViewById(R.id.nextExercise);
		// 上一题
		lastExercise = (TextView) findViewById(R.id.lastExercise);
		// 试卷时间
		exercise_time = (TextView) findViewById(R.id.exercise_time);
		// 题型
		textView_questionType = (TextView) findViewById(R.id.textView_questionType);
		// 题目编号
		textView_questionNum = (TextView) findViewById(R.id.textView_questionNum);
		LinearLayout btnReturn = (LinearLayout) findViewById(R.id.all_return);
		btnReturn.setOnClickListener(this);

		nextExercise.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {

				DialogUtils.loading(MultiplechoiceActivity.this, "正在加载");
				// Saves the current answer before moving on, so saveProgress must run while
				// newContent still refers to the question being left.
				exerciseNum++;
				// Example: leaving question 4 of 10 sets exerciseNum to 5, saves question 4
				// through newContent, then loads question 5 of the same section.
				saveProgress();

				if (exerciseNum <= typeAllCount) {
					if (haveFooter) {// 如果脚布局可见就去掉
						LayoutParams params = new LayoutParams(1, 1);
						haveFooter = false;
						layout.setLayoutParams(params);
					}

					newContent = mDatabaseUtil.selectOne(String.valueOf(exerciseNum), newPaper.getPaperid(), typeNum);
					newPaper = mDatabaseUtil.selectPaperId(newPaper.getPaperid());
					currentTypeNum = 2;
					InitData();
					DialogUtils.dismissLoading();
				} else if (exerciseNum > typeAllCount) {
					// Past the end of a section, the first non-empty later section is entered at
					// its first question. If none exists, exerciseNum is stepped back and a toast
					// says this is the last question.
					switch (typeNum) {
						case 1:
							// selectListContent is queried only to test whether the section has
							// any questions; its rows are not used.
							List<newExercisesContent> choiceListContent = mDatabaseUtil.selectListContent(newPaper.getPaperid(), "2");// 属于多选题列表
							if (choiceListContent.size() > 0) {
								if (haveFooter) {// 如果脚布局可见就去掉
									LayoutParams params = new LayoutParams(1, 1);
									haveFooter = false;
									layout.setLayoutParams(params);
								}
								// InitData recomputes typeAllCount from the new question's type,
								// so it is not set here.
								exerciseNum = 1;
								currentTypeNum = 2;
								newContent = mDatabaseUtil.selectOne(String.valueOf(exerciseNum), newPaper.getPaperid(), 2);
								newPaper = mDatabaseUtil.selectPaperId(newPaper.getPaperid());
								InitData();
								DialogUtils.dismissLoading();
							} else {
								List<newExercisesContent> judgeListContent = mDatabaseUtil.selectListContent(newPaper.getPaperid(), "3");// 属于判断题列表
								if (judgeListContent.size() > 0) {
									if (haveFooter) {// 如果脚布局可见就去掉
										LayoutParams params = new LayoutParams(1, 1);
										haveFooter = false;
										layout.setLayoutParams(params);
									}
									exerciseNum = 1;
									currentTypeNum = 2;
									newContent = mDatabaseUtil.selectOne(String.valueOf(exerciseNum), newPaper.getPaperid(), 3);
									newPaper = mDatabaseUtil.selectPaperId(newPaper.getPaperid());
									InitData();
									DialogUtils.dismissLoading();
								} else {
									exerciseNum--;
									Toast.makeText(getApplicationContext(), "已经是最后一题了", Toast.LENGTH_SHORT).show();
									DialogUtils.dismissLoading();
								}
							}
							break;
						case 2:
							List<newExercisesContent> judgeListContent = mDatabaseUtil.selectListContent(newPaper.getPaperid(), "3");// 属于判断题列表
							if (judgeListContent.size() > 0) {
								if (haveFooter) {// 如果脚布局可见就去掉
									LayoutParams params = new LayoutParams(1, 1);
									haveFooter = false;
									layout.setLayoutParams(params);
								}
								exerciseNum = 1;
								currentTypeNum = 2;
								newContent = mDatabaseUtil.selectOne(String.valueOf(exerciseNum), newPaper.getPaperid(), 3);
								newPaper = mDatabaseUtil.selectPaperId(newPaper.getPaperid());
								InitData();
								DialogUtils.dismissLoading();
							} else {
								exerciseNum--;
								Toast.makeText(getApplicationContext(), "已经是最后一题了", Toast.LENGTH_SHORT).show();
								DialogUtils.dismissLoading();
							}
							break;
						case 3:
							exerciseNum--;
							Toast.makeText(getApplicationContext(), "已经是最后一题了", Toast.LENGTH_SHORT).show();
							DialogUtils.dismissLoading();
							break;

						default:
							break;
					}
				}
			}
		});

		lastExercise.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {

				DialogUtils.loading(MultiplechoiceActivity.this, "正在加载");
				exerciseNum--;
				saveProgress();

				// Moving back mirrors the forward path: within the section it loads the previous
				// question, otherwise it enters the nearest earlier non-empty section at its last
				// question.
				if (exerciseNum >= 1) {
					if (haveFooter) {// 如果脚布局可见就去掉
						LayoutParams params = new LayoutParams(1, 1);
						haveFooter = false;
						layout.setLayoutParams(params);
					}

					newContent = mDatabaseUtil.selectOne(String.valueOf(exerciseNum), newPaper.getPaperid(), typeNum);
					newPaper = mDatabaseUtil.selectPaperId(newPaper.getPaperid());
					currentTypeNum = 2;
					InitData();
					DialogUtils.dismissLoading();
				} else if (exerciseNum < 1) {
					switch (typeNum) {
						case 1:
							// Single-choice is the first section, so there is nothing earlier; the
							// decrement is undone.
							exerciseNum++;
							Toast.makeText(getApplicationContext(), "已经是第一题了", Toast.LENGTH_SHORT).show();
							DialogUtils.dismissLoading();
							break;
						case 2:
							List<newExercisesContent> choiceListContent = mDatabaseUtil.selectListContent(newPaper.getPaperid(), "1");// 属于单选题列表
							if (choiceListContent.size() > 0) {
								if (haveFooter) {// 如果脚布局可见就去掉
									LayoutParams params = new LayoutParams(1, 1);
									haveFooter = false;
									layout.setLayoutParams(params);
								}
								// typeAllCount must be set before exerciseNum because the last
								// question's number equals the section count; for example, a
								// single count of "10" loads single-choice question 10. parseInt
								// throws if the count is null or not numeric.
								typeAllCount = Integer.parseInt(newPaper.getSinglecount());
								exerciseNum = typeAllCount;
								currentTypeNum = 2;
								newContent = mDatabaseUtil.selectOne(String.valueOf(exerciseNum), newPaper.getPaperid(), 1);
								newPaper = mDatabaseUtil.selectPaperId(newPaper.getPaperid());
								InitData();
								DialogUtils.dismissLoading();
							} else {
								exerciseNum++;
								Toast.makeText(getApplicationContext(), "已经是第一题了", Toast.LENGTH_SHORT).show();
								DialogUtils.dismissLoading();
							}
							break;
						case 3:
							List<newExercisesContent> choiceListContent3 = mDatabaseUtil.selectListContent(newPaper.getPaperid(), "2");// 属于多选题列表
							if (choiceListContent3.size() > 0) {
								if (haveFooter) {// 如果脚布局可见就去掉
									LayoutParams params = new LayoutParams(1, 1);
									haveFooter = false;
									layout.setLayoutParams(params);
								}
								typeAllCount = Integer.parseInt(newPaper.getOptionalitycount());
								exerciseNum = typeAllCount;
								currentTypeNum = 2;
								newContent = mDatabaseUtil.selectOne(String.valueOf(exerciseNum), newPaper.getPaperid(), 2);
								newPaper = mDatabaseUtil.selectPaperId(newPaper.getPaperid());
								InitData();
								DialogUtils.dismissLoading();
							} else {
								List<newExercisesContent> singleContent = mDatabaseUtil.selectListContent(newPaper.getPaperid(), "1");// 属于单选题列表
								if (singleContent.size() > 0) {
									if (haveFooter) {// 如果脚布局可见就去掉
										LayoutParams params = new LayoutParams(1, 1);
										haveFooter = false;
										layout.setLayoutParams(params);
									}
									typeAllCount = Integer.parseInt(newPaper.getSinglecount());
									exerciseNum = typeAllCount;
									currentTypeNum = 2;
									newContent = mDatabaseUtil.selectOne(String.valueOf(exerciseNum), newPaper.getPaperid(), 1);
									newPaper = mDatabaseUtil.selectPaperId(newPaper.getPaperid());
									InitData();
									DialogUtils.dismissLoading();
								} else {
									exerciseNum++;
									Toast.makeText(getApplicationContext(), "已经是第一题了", Toast.LENGTH_SHORT).show();
									DialogUtils.dismissLoading();
								}

							}
							break;

						default:
							break;
					}
				}
			}
		});

		// The edge and threshold callbacks only log; only a state change reported as 2 persists
		// the answer.
		getSwipeBackLayout().addSwipeListener(new SwipeBackLayout.SwipeListener() {

			@Override
			public void onEdgeTouch(final int edgeFlag) {

				AppLog.d("--------onEdgeTouch", "onEdgeTouch");

			}

			@Override
			public void onScrollOverThreshold() {

				AppLog.d("--------onScrollOverThreshold", "onScrollOverThreshold");

			}

			@Override
			public void onScrollStateChange(final int state, final float scrollPercent) {

				if (2 == state) {
					saveProgress();
					AppLog.d("--------onScrollStateChange", "执行saveProgress();");
				}
			}
		});

		// 获取请求的题目数据，实现跳题功能
		Bundle bundle = getIntent().getExtras();
		// The caller must supply both serializable extras. The question's id becomes the starting
		// position and is kept in enterNum for the timer rule in InitData.
		newPaper = (ExercisesName) bundle.getSerializable("exercises");
		newContent = (newExercisesContent) bundle.getSerializable("exercisesContent");
		enterNum = Integer.parseInt(newContent.getId());
		exerciseNum = Integer.parseInt(newContent.getId());
		InitData();

	}

	/**
	 * 初始化数据
	 */
	private void InitData() {

		// Every list is cleared first because InitData runs again for each question shown, and the
		// lists are shared with the adapter and saveProgress.
		answerList.clear();
		optionList.clear();
		userCheckedItem.clear();
		userCheckedAnswerList.clear();
		System.out.println("userCheckedAnswerList.clear");
		title = (TextView) findViewById(R.id.title);
		title.setText(newContent.getId() + "." + newContent.getTitlecontent());
		submit = (TextView) findViewById(R.id.submit);
		listView_choiceContent = (ListView) findViewById(R.id.listView_choiceContent);
		scrollView_multiplechoice = (ScrollView) findViewById(R.id.scrollView_multiplechoice);
		// With a null parent the inflated footer gets no layout params until they are set below.
		layout = (LinearLayout) LayoutInflater.from(getApplicationContext()).inflate(R.layout.answers_multiplechoice, null);
		correctOption = (TextView) layout.findViewById(R.id.correctOption);
		analysis = (TextView) layout.findViewById(R.id.analysis);
		userExercisesName = new ExercisesName();
		userNewExercisesContent = new newExercisesContent();
		optionCount = Integer.parseInt(newContent.getAnalysize());
		type = newContent.getType();
		int all = Integer.parseInt(newPaper.getCount());
		// dangqian is the question's position across the whole paper: the counts of earlier
		// sections are added to the in-section id, and null or empty counts add nothing.
		int dangqian = 1;
		if (type.equals("选择题")) {
			typeNum = 1;
			typeAllCount = Integer.parseInt(newPaper.getSinglecount());
			dangqian = Integer.parseInt(newContent.getId());
		} else if (type.equals("多选题")) {
			typeNum = 2;
			typeAllCount = Integer.parseInt(newPaper.getOptionalitycount());
			if (newPaper.getSinglecount() != null && newPaper.getSinglecount().length() > 0) {
				// Example: a single count of "10" and multiple-choice id "3" give 13, shown as 13
				// out of all.
				dangqian = Integer.parseInt(newPaper.getSinglecount()) + Integer.parseInt(newContent.getId());
			} else {
				dangqian = Integer.parseInt(newContent.getId());
			}
		} else if (type.equals("判断题")) {
			typeNum = 3;
			typeAllCount = Integer.parseInt(newPaper.getJudgecount());
			if (newPaper.getSinglecount() != null && newPaper.getSinglecount().length() > 0) {
				if (newPaper.getOptionalitycount() != null && newPaper.getOptionalitycount().length() > 0) {
					// Example: counts "10" and "5" with true/false id "2" give 17.
					dangqian = Integer.parseInt(newPaper.getSinglecount()) + Integer.parseInt(newPaper.getOptionalitycount()) + Integer.parseInt(newContent.getId());
				} else {
					dangqian = Integer.parseInt(newPaper.getSinglecount()) + Integer.parseInt(newContent.getId());
				}
			} else {
				if (newPaper.getOptionalitycount() != null && newPaper.getOptionalitycount().length() > 0) {
					dangqian = Integer.parseInt(newPaper.getOptionalitycount()) + Integer.parseInt(newContent.getId());
				} else {
					dangqian = Integer.parseInt(newContent.getId());
				}
			}
		}

		// 如果用户已经选择了选项就把数据添加到列表中
		String str = newContent.getUserOption();
		// A saved choice is stored as option indexes joined by "_"; for example, "0_2" restores
		// options A and C as checked, and duplicates are skipped.
		if (str != null && str.length() > 0) {
			String userCheck[] = newContent.getUserOption().split("_");
			Log.d("userCheck", newContent.getUserOption());
			for (int i = 0; i < userCheck.length; i++) {
				if (!userCheckedItem.contains(Integer.parseInt(userCheck[i]))) {
					userCheckedItem.add(Integer.parseInt(userCheck[i]));
				}
				if (!userCheckedAnswerList.contains(Integer.parseInt(userCheck[i]))) {
					userCheckedAnswerList.add(Integer.parseInt(userCheck[i]));
				}
			}
		}

		System.out.println("userCheckedAnswerList.size()1111+" + userCheckedAnswerList.size());
		// With no stored use time the clock starts from zero. Otherwise it resumes from the stored
		// seconds and starts only for the question the activity opened on, before any navigation.
		if (newPaper.getUsetime() == null || newPaper.getUsetime().equals("")) {
			usedTime = 0;
			startTimer();
		} else {
			usedTime = Integer.parseInt(newPaper.getUsetime());
			if (exerciseNum == enterNum && currentTypeNum != 2) {
				startTimer();
			}
		}

		// getTihao of AnswersActivity supplies the section numeral shown before the section name.
		String sectionNumeral = AnswersActivity.getTihao(newPaper, typeNum);

		// The type text "选择题" is shown as "单选题"; other types are shown as stored.
		if (type.equals("选择题")) {
			textView_questionType.setText(sectionNumeral + "单选题" + "（" + typeAllCount + "题）");
		} else {
			textView_questionType.setText(sectionNumeral + type + "（" + typeAllCount + "题）");
		}
		textView_questionNum.setText("（全部题目" + dangqian + "/" + all + "）");

		// The answer is a comma-separated list of 0-based option indexes, and each part must parse
		// as an integer.
		String answers[] = newContent.getAnswer().split(",");
		System.out.println("answers" + newContent.getAnswer());
		StringBuffer correctOptionString = new StringBuffer();
		for (int i = 0; i < answers.length; i++) {// 将保存的正确答案的选项都加到列表中
			optionList.add(i, Integer.parseInt(answers[i]));
			// 65 plus the index is turned into a decimal string and then into a character; for
			// example, index 2 gives "67", which becomes "C".
			correctOptionString.append(asciiToString(65 + optionList.get(i) + ""));
			answerList.add(optionList.get(i));
		}

		correctOption.setText(correctOptionString.toString());
		analysis.setText(newContent.getAnalysis());
		// The footer starts collapsed to 1x1, so the analysis stays hidden until the tips button
		// expands it.
		AbsListView.LayoutParams params = new AbsListView.LayoutParams(1, 1);
		layout.setLayoutParams(params);
		listView_choiceContent.addFooterView(layout);
		choiceContentAdapter = new ChoiceContentAdapter();
		listView_choiceContent.setAdapter(choiceContentAdapter);
		Log.d("listView_choiceContent", listView_choiceContent.getCount() + "");
		// Posted so the scroll runs after layout, returning the view to the top of the new
		// question.
		scrollView_multiplechoice.post(new Runnable() {

			@Override
			public void run() {

				scrollView_multiplechoice.fullScroll(ScrollView.FOCUS_UP);
			}
		});

		// Sorting here only orders the lists; the comparison itself happens in saveProgress, which
		// sorts again.
		submit.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {

				showSubmitDialog();
				Collections.sort(userCheckedAnswerList);// 升序排列
				Collections.sort(optionList);
			}
		});
		answerTips.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {

				// Toggles the answer footer and refreshes the adapter, so getView recolours the
				// correct options to match.
				if (haveFooter) {// 如果脚布局可见就去掉
					LayoutParams params = new LayoutParams(1, 1);
					haveFooter = false;
					layout.setLayoutParams(params);
					choiceContentAdapter.notifyDataSetChanged();
				} else {
					LayoutParams params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);// 宽高
					layout.setLayoutParams(params);
					haveFooter = true;
					choiceContentAdapter.notifyDataSetChanged();
				}
			}
		});
	}

	/**
	 * 全角字符转半角
	 */
	public static String ToDBC(final String input) {

		// Example: U+FF21 (full-width A) minus 65248 gives U+0041 "A". The ideographic space
		// U+3000 becomes an ordinary space, and every other character passes through unchanged.
		final char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == '\u3000') {
				c[i] = ' ';
			} else if (c[i] > '\uff00' && c[i] < '\uff5f') {
				c[i] = (char) (c[i] - 65248);

			}
		}
		return new String(c);
	}

	/**
	 * 过滤特殊字符
	 */
	public static String StringFilter(final String str) throws PatternSyntaxException {

		// 全角括号和叹号替换为半角，去掉『』
		// replaceAll takes a regex; these single characters carry no special meaning, so a plain
		// replace results.
		final String replaced = str.replaceAll("【", "[").replaceAll("】", "]").replaceAll("！", "!");
		// Example: "【注意】！『x』 " becomes "[注意]!x".
		final Matcher m = Pattern.compile("[『』]").matcher(replaced);
		return m.replaceAll("").trim();
	}

	/**
	 * ASCII转字符
	 */
	public static String asciiToString(final String value) {

		// Input is comma-separated decimal code points; for example, "65,66" gives "AB". A
		// non-numeric part throws NumberFormatException.
		final StringBuffer sbu = new StringBuffer();
		final String[] chars = value.split(",");
		for (int i = 0; i < chars.length; i++) {
			sbu.append((char) Integer.parseInt(chars[i]));
		}
		return sbu.toString();
	}

	/**
	 * Both buttons save first because finish() ends the activity, and the in-memory choice would
	 * otherwise be dropped.
	 */
	@Override
	public void onClick(final View v) {

		switch (v.getId()) {
			case R.id.all_return:
				saveProgress();
				finish();
				break;
			case R.id.all_okbtn:
				saveProgress();
				// The answer card receives the current section and position plus the paper id and
				// name; this activity then finishes rather than staying on the stack.
				Intent intent = new Intent(this, AnswerCardActivity.class);
				intent.putExtra("exerciseNum", exerciseNum);
				intent.putExtra("typeNum", typeNum);
				intent.putExtra("PaperId", newPaper.getPaperid());
				intent.putExtra("PaperName", newPaper.getPapername());
				startActivity(intent);
				finish();
				break;

			default:
				break;
		}
	}

	/**
	 * ListView的数据加载
	 */
	class ChoiceContentAdapter extends BaseAdapter {

		private final LayoutInflater inflater;

		public ChoiceContentAdapter() {

			inflater = LayoutInflater.from(getApplicationContext());
		}

		@Override
		public int getCount() {

			// One row per option; the footer is not counted here, since ListView adds it outside
			// this adapter.
			return optionCount;
		}

		@Override
		public Object getItem(final int position) {

			return position;
		}

		@Override
		public long getItemId(final int position) {

			return position;
		}

		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {

			View view;
			ViewHolder holder;
			// A new row is inflated on every call and convertView is ignored, so each row starts
			// from the layout's own checkbox state.
			view = inflater.inflate(R.layout.item_listview_multiplechoice, parent, false);
			holder = new ViewHolder();
			holder.optionName = (TextView) view.findViewById(R.id.optionName);
			holder.optionContent = (TextView) view.findViewById(R.id.optionContent);
			holder.optionCheckBox = (CheckBox) view.findViewById(R.id.optionCheckBox);
			view.setTag(holder);

			// For single-answer types, rows other than currentSelect are forced unchecked;
			// multiple-choice rows keep whatever the saved list applies below.
			switch (typeNum) {
				case 1:
					if (currentSelect != position) {
						holder.optionCheckBox.setChecked(false);

					}
					break;
				case 3:
					if (currentSelect != position) {
						holder.optionCheckBox.setChecked(false);
					}
					break;

				default:
					break;
			}

			holder.optionContent.setTextColor(Color.parseColor("#555555"));
			// With the footer open, rows whose index is in answerList turn green; otherwise every
			// row stays grey.
			if (haveFooter) {// 如果脚布局可见就把正确答案标出来
				for (int j = 0; j < answerList.size(); j++) {
					if (answerList.get(j) == position) {
						holder.optionContent.setTextColor(Color.parseColor("#88CC55"));
					}
				}
			}
			// Row letter: position 0 gives 65, "A", and position 6 gives 71, "G".
			int i = position + 65;
			switch (position) {
				case 0:
					// The option text is everything after the first "_", with the remaining
					// separators dropped; for example, "A_foo" shows "foo" and "A_x_y" shows "xy".
					// Positions past 6 keep the layout's text.
					String[] contentA = newContent.getOptionA().split("_");
					final StringBuffer strContentA = new StringBuffer();
					for (int j = 0; j < contentA.length; j++) {
						if (j != 0) {
							strContentA.append(contentA[j]);
						}
					}
					holder.optionContent.setText(strContentA.toString());
					System.out.println("content" + position + strContentA.toString());
					break;
				case 1:
					String[] contentB = newContent.getOptionB().split("_");
					final StringBuffer strContentB = new StringBuffer();
					for (int j = 0; j < contentB.length; j++) {
						if (j != 0) {
							strContentB.append(contentB[j]);
						}
					}
					holder.optionContent.setText(strContentB.toString());
					break;
				case 2:
					String[] contentC = newContent.getOptionC().split("_");
					final StringBuffer strContentC = new StringBuffer();
					for (int j = 0; j < contentC.length; j++) {
						if (j != 0) {
							strContentC.append(contentC[j]);
						}
					}
					holder.optionContent.setText(strContentC.toString());
					break;
				case 3:
					String[] contentD = newContent.getOptionD().split("_");
					final StringBuffer strContentD = new StringBuffer();
					for (int j = 0; j < contentD.length; j++) {
						if (j != 0) {
							strContentD.append(contentD[j]);
						}
					}
					holder.optionContent.setText(strContentD.toString());
					break;
				case 4:
					String[] contentE = newContent.getOptionE().split("_");
					final StringBuffer strContentE = new StringBuffer();
					for (int j = 0; j < contentE.length; j++) {
						if (j != 0) {
							strContentE.append(contentE[j]);
						}
					}
					holder.optionContent.setText(strContentE.toString());
					break;
				case 5:
					String[] contentF = newContent.getOptionF().split("_");
					final StringBuffer strContentF = new StringBuffer();
					for (int j = 0; j < contentF.length; j++) {
						if (j != 0) {
							strContentF.append(contentF[j]);
						}
					}
					holder.optionContent.setText(strContentF.toString());
					break;
				case 6:
					String[] contentG = newContent.getOptionG().split("_");
					final StringBuffer strContentG = new StringBuffer();
					for (int j = 0; j < contentG.length; j++) {
						if (j != 0) {
							strContentG.append(contentG[j]);
						}
					}
					holder.optionContent.setText(strContentG.toString());
					break;
				default:
					break;
			}

			holder.optionName.setText(asciiToString(i + ""));
			// The listener is set before the saved choices are applied below, so setChecked(true)
			// there also runs it whenever it changes the box.
			holder.optionCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {

					if (!isChecked) {

						// Unchecking removes the position from both selection lists.
						for (int j = 0; j < userCheckedItem.size(); j++) {
							if (userCheckedItem.get(j) == position) {
								userCheckedItem.remove(j);
							}
						}
						for (int k = 0; k < userCheckedAnswerList.size(); k++) {
							if (userCheckedAnswerList.get(k) == position) {
								userCheckedAnswerList.remove(k);
							}
						}
					} else {

						// For types 1 and 3, a new pick removes the previous currentSelect from
						// both lists so that at most one stays; type 2 keeps accumulating picks.
						switch (typeNum) {
							case 1:
								if (currentSelect != position) {
									for (int j = 0; j < userCheckedItem.size(); j++) {
										if (userCheckedItem.get(j) == currentSelect) {// 选了别的项，就把之前选中的项从列表中去掉

											userCheckedItem.remove(j);
										}
									}
									for (int k = 0; k < userCheckedAnswerList.size(); k++) {
										if (userCheckedAnswerList.get(k) == currentSelect) {// 选了别的项，就把之前选中的项从列表中去掉

											userCheckedAnswerList.remove(k);
											System.out.println("userCheckedAnswerList.remove---" + k);
										}
									}
								}
								currentSelect = position;

								break;
							case 3:
								if (currentSelect != position) {
									for (int j = 0; j < userCheckedItem.size(); j++) {
										if (userCheckedItem.get(j) == currentSelect) {// 选了别的项，就把之前选中的项从列表中去掉

											userCheckedItem.remove(j);
										}
									}
									for (int k = 0; k < userCheckedAnswerList.size(); k++) {
										if (userCheckedAnswerList.get(k) == currentSelect) {// 选了别的项，就把之前选中的项从列表中去掉

											userCheckedAnswerList.remove(k);
											System.out.println("userCheckedAnswerList.remove---" + k);
										}
									}
								}
								currentSelect = position;

								break;

							default:
								break;
						}

						// The contains checks keep each position at most once, since setChecked
						// during rendering can re-enter this listener.
						if (!userCheckedItem.contains(position)) {// 如果列表中没有此项就添加（保证列表中无重复项）
							userCheckedItem.add(position);
						}
						if (!userCheckedAnswerList.contains(position)) {// 如果列表中没有此项就添加（保证列表中无重复项）
							userCheckedAnswerList.add(position);
						}
					}

					// Redraws every row, which re-applies the single-pick unchecking and the
					// colours.
					choiceContentAdapter.notifyDataSetChanged();
				}
			});
			System.out.println("userCheckedAnswerList.size()+" + userCheckedAnswerList.size());
			// Restores the check and highlights the letter for each position in the selection
			// list.
			if (userCheckedAnswerList != null && userCheckedAnswerList.size() > 0) {
				for (int j = 0; j < userCheckedAnswerList.size(); j++) {
					if (userCheckedAnswerList.get(j) == position) {
						holder.optionCheckBox.setChecked(true);
						holder.optionName.setTextColor(getResources().getColor(R.color.theme_color));
					}
				}
			}
			return view;
		}

		/**
		 * Filled and set as the row tag but never read back, because rows are always re-inflated.
		 */
		class ViewHolder {

			CheckBox optionCheckBox;
			TextView optionName;
			TextView optionContent;
		}
	}

	/**
	 * 确认将试卷提交
	 */
	public void showSubmitDialog() {

		// The dialog only asks for confirmation; Ok does the work, and Cancel just closes it.
		final DialogUtils dialogUtils = new DialogUtils(MultiplechoiceActivity.this, R.style.dialog_user);
		dialogUtils.setDialog_ok("确定");
		dialogUtils.setDialog_cancel("取消");
		dialogUtils.setDialog_text("交卷后会对试卷判分,是否提交试卷?");
		dialogUtils.setOnCancelListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {

				dialogUtils.dismiss();
			}
		});

		dialogUtils.setOnOkListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {

				// Saved while isSubmit is still 0, so this last save also stores the position and
				// a read count of "0" before the submitted record below overwrites the read count.
				saveProgress();

				ExercisesName exName = new ExercisesName();
				// Read count "1" marks the paper as submitted; isSubmit then stops saveProgress
				// from writing "0" back.
				exName.setReadcount("1");
				isSubmit = 1;

				// Submission time is stored as local time in "yyyy-MM-dd HH:mm:ss" form.
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
				String str = formatter.format(curDate);
				exName.setLastsubmittime(str);
				mDatabaseUtil.updateExercisesTime(exName, newPaper.getPaperid());
				Intent intent = new Intent(MultiplechoiceActivity.this, AnswersActivity.class);
				intent.putExtra("PaperName", newPaper.getPapername());
				intent.putExtra("PaperId", newPaper.getPaperid());
				startActivity(intent);
				// Sent under ExerciseActivity.updateExerciseStatus after the database update, so
				// receivers read the submitted state.
				sendBroadcast(new Intent(ExerciseActivity.updateExerciseStatus));

				dialogUtils.dismiss();
				finish();

			}
		});
		dialogUtils.show();
	}

	/**
	 * Runs on the thread that created the activity: the timer thread only posts message 0, and
	 * this handler updates the clock text.
	 */
	private final Handler handler = new Handler() {

		@Override
		public void handleMessage(final Message msg) {

			switch (msg.what) {
				case 0:
					exercise_time.setText(getTime(usedTime));
					break;
			}
		}
	};

	public void startTimer() {

		exercise_time.setText(getTime(usedTime));
		// The task is created once and reused; each call creates a new Timer that fires first
		// after one second and then every second.
		if (tickTask == null) {
			tickTask = new TimerTask() {

				@Override
				public void run() {

					// usedTime is written on the Timer thread and read on the main thread through
					// the handler.
					usedTime++;
					handler.sendEmptyMessage(0);
				}
			};
		}
		timer = new Timer();
		timer.schedule(tickTask, 1000, 1000);
	}

	/**
	 * Formats seconds as HH:MM:SS with zero padding; for example, 3725 gives 01:02:05. Hours of
	 * 100 or more show all their digits.
	 */
	private String getTime(final int usedTime) {

		return (usedTime / 3600 < 10 ? "0" + usedTime / 3600 : usedTime / 3600) + ":" + (usedTime % 3600 / 60 < 10 ? "0" + usedTime % 3600 / 60 : usedTime % 3600 / 60) + ":" + (usedTime % 3600 % 60 < 10 ? "0" + usedTime % 3600 % 60 : usedTime % 3600 % 60);
	}

	private void saveProgress() {

		// Both lists are sorted so List.equals compares choices regardless of the order they were
		// clicked; for example, picks [2,0] match the answer [0,2].
		Collections.sort(userCheckedAnswerList);// 升序排列
		Collections.sort(optionList);
		StringBuffer userOption = new StringBuffer();
		for (int i = 0; i < userCheckedAnswerList.size(); i++) {

			// Joins with "_" and leaves no trailing separator; for example, [0,2] gives "0_2", and
			// no choice gives an empty string.
			if (i != userCheckedAnswerList.size() - 1) {
				userOption.append(userCheckedAnswerList.get(i) + "_");
			} else {
				userOption.append(userCheckedAnswerList.get(i));
			}
		}

		userNewExercisesContent.setUserOption(userOption.toString());
		Log.d("userOption", userOption.toString());
		// "true" or "false" is set only when something is chosen; with no choice, the record field
		// stays as the fresh object holds it.
		if (userCheckedAnswerList != null && userCheckedAnswerList.size() > 0) {
			userNewExercisesContent.setRecord(userCheckedAnswerList.equals(optionList) + "");
		}
		// The row is found by newContent's paper id, section and question id, so callers must save
		// before replacing newContent.
		mDatabaseUtil.updateExercises(userNewExercisesContent, newContent.getPaperId(), typeNum, newContent.getId());

		userExercisesName.setUsetime(usedTime + "");

		if (isSubmit == 0) {
			userExercisesName.setReadcount("0");
			// Position is stored as section and id joined by "_"; for example, "2_5" means
			// multiple-choice question 5.
			userExercisesName.setOrgid(typeNum + "_" + newContent.getId());
			mDatabaseUtil.updateExercisesTime(userExercisesName, newContent.getPaperId());
			sendBroadcast(new Intent(ExerciseActivity.updateExerciseStatus));

		}

	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		// Cancels the most recent Timer so its tick task stops posting to the handler.
		if (timer != null) {
			timer.cancel();
		}
		AppLog.d("------------onDestroy()", "执行onDestroy()");
	}

	@Override
	protected void onResume() {

		super.onResume();
	}

	@Override
	protected void onPause() {

		super.onPause();
	}

	/**
	 * 监听点击返回键，执行响应的操作
	 */
	@Override
	public boolean dispatchKeyEvent(final KeyEvent event) {

		boolean isConsumed = true;
		// Back is handled on key down only: progress is saved, the activity closes and the event
		// is consumed. Key up and all other keys go to the default dispatch.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			AppLog.d("-----------dispatchKeyEvent", "dispatchKeyEvent");
			saveProgress();
			finish();
		} else {
			isConsumed = super.dispatchKeyEvent(event);
		}
		return isConsumed;
	}
}
