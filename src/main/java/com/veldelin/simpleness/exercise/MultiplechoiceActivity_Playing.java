/*
 * Shows one question of a serialized test paper at a time, running through the single-choice,
 * multiple-choice and then true/false questions as one numbered sequence. onCreate reads the paper
 * from the intent, creates one list of checked option positions per question and calls InitData.
 * InitData redraws the current question, and every navigation click changes currentNum and calls
 * InitData again. The inner adapter draws the options and writes each check or uncheck into that
 * shared list, and it enables or greys the next button to match. On the last question that button
 * submits: it stores the list on the paper and opens the answer list screen.
 */
package com.veldelin.simpleness.exercise;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.veldelin.simpleness.activity.BaseActivity;
import com.veldelin.simpleness.utils.UIUtils;
import com.huishijiaoyu.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class MultiplechoiceActivity_Playing extends BaseActivity implements OnClickListener{

	
	private TextView nextExercise,lastExercise,title,skip;
	private ListView listView_choiceContent;
	private ChoiceContentAdapter choiceContentAdapter;
	private ScrollView scrollView_multiplechoice;
	private TextView textView_questionType;
	/*所有题的答案集合*/
	private final LinkedList<LinkedList<Integer>> correctAnswer = new LinkedList<LinkedList<Integer>>();
	/*全部题目的个数*/
	private int allCount = 0 ;
	/*从1到allCount,表示当前用户正在做的是第几题*/
	private int currentNum = 1;
	private final List<Integer> answerList = new ArrayList<Integer>();
	/*从0到allCount,表示当前用户在第几题勾选了选项*/
	private final LinkedList<LinkedList<Integer>> userCheckedAnswerList = new LinkedList<LinkedList<Integer>>();
	private final LinkedList<Map<String, String>> optionContentsAndRank = new LinkedList<Map<String,String>>();
	/**
	 * Option texts of the current question, in map order. The adapter takes its row count and row
	 * text from here, and InitData clears and refills it on every redraw.
	 */
	private final LinkedList<String> optionContents = new LinkedList<String>();
	/**
	 * onCreate replaces these with the paper's lists. Their sizes decide how currentNum maps onto
	 * a list, in the order single, multiple, judge.
	 */
	private LinkedList<ExercisesContent> singleExercisesContents = new LinkedList<ExercisesContent>();
	private LinkedList<ExercisesContent> judgeExercisesContents = new LinkedList<ExercisesContent>();
	private LinkedList<ExercisesContent> multipleExercisesContents = new LinkedList<ExercisesContent>();
	private TestPaper testPaper;
	private LinearLayout layout;
	private ExercisesContent thisExercisesContent;
	/**
	 * Read from the intent extra. When it is false, the skip button is hidden and the back key is
	 * swallowed.
	 */
	private boolean canSkipTest;
	private String type;
	/**
	 * 1 makes a check replace the question's earlier choice (single and true/false questions), and
	 * 2 adds to the earlier choices (multiple). InitData sets it and the checkbox listener reads
	 * it.
	 */
	private int typeNum;
	
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back press event (repeat count zero) is examined. Returning true consumes
		// it, so the screen stays open when skipping is not allowed; repeats and other keys go to
		// the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (!canSkipTest) {
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	
		View contentView = getLayoutInflater().inflate(R.layout.answers_multiplechoice_playing, null);
		// From KitKat on, the top of the main layout is padded by the status bar height.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			contentView.findViewById(R.id.mainLayout).setPadding(0,
					UIUtils.getStatusBarHeight(MultiplechoiceActivity_Playing.this), 0, 0);
		}
		setContentView(contentView);

		scrollView_multiplechoice = (ScrollView) findViewById(R.id.scrollView_multiplechoice);
		nextExercise = (TextView) findViewById(R.id.nextExercise);
		lastExercise = (TextView) findViewById(R.id.lastExercise);
		textView_questionType = (TextView) findViewById(R.id.textView_questionType);
		skip = (TextView) findViewById(R.id.skip);
		// Skip only closes the screen and submits no answers.
		skip.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		Intent intent = getIntent();
		// The caller must pass extras with a TestPaper under "testPaper". canSkipTest falls back
		// to false when it is absent.
		Bundle bundle = intent.getExtras();
		testPaper =(TestPaper) bundle.getSerializable("testPaper");
		canSkipTest = bundle.getBoolean("canSkipTest");
		if (!canSkipTest) {
			skip.setVisibility(View.GONE);
		}
		singleExercisesContents = testPaper.getSingleList().getExercisesContentList();
		judgeExercisesContents = testPaper.getJudgeList().getExercisesContentList();
		multipleExercisesContents = testPaper.getMultipleList().getExercisesContentList();
		/*全部题目的数量*/
		allCount = singleExercisesContents.size()+judgeExercisesContents.size()+multipleExercisesContents.size();
		// Creates one empty list per question, so index currentNum-1 always exists. An empty list
		// marks an unanswered question and keeps the next button disabled.
		for (int i = 0; i < allCount; i++) {
			LinkedList<Integer> list = new LinkedList<Integer>();
			userCheckedAnswerList.add(i,list);
		}
		InitData();
		
	}

	/**
	 * Redraws the screen for question currentNum and rewires the navigation buttons. It runs after
	 * every change of currentNum and rebuilds the option list, the adapter and the button state
	 * from scratch each time.
	 */
	private void InitData() {
		nextExercise.setText("下一题");
		nextExercise.setTextColor(getResources().getColor(R.color.theme_color));
		// These default listeners step one question back or forward and redraw. The checks below
		// may replace or remove the next listener.
		lastExercise.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				currentNum--;
				InitData();
			}
		});
		nextExercise.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				currentNum++;
				InitData();
			}
		});
		// On the last question the next button becomes submit. This runs before the empty check,
		// so an unanswered last question still ends up with no listener.
		if (currentNum == allCount) {
			nextExercise.setText("提交");
			nextExercisesSetOnclick();
		}
		// An unanswered question greys the next button and drops its listener. Checking an option
		// in the adapter restores both.
		if (userCheckedAnswerList.get(currentNum-1).size() == 0) {
			nextExercise.setTextColor(Color.parseColor("#555555"));
			nextExercise.setOnClickListener(null);
		}
		nextExercise.setVisibility(View.VISIBLE);
		lastExercise.setVisibility(View.VISIBLE);
		// The previous button is hidden on question 1, so it can never take currentNum below 1.
		if (currentNum == 1) {
			lastExercise.setVisibility(View.GONE);
		}
		optionContents.clear();
		answerList.clear();
		title = (TextView) findViewById(R.id.title);
		listView_choiceContent = (ListView) findViewById(R.id.listView_choiceContent);
		
		layout = (LinearLayout) LayoutInflater.from(getApplicationContext())
				.inflate(R.layout.answers_multiplechoice, null);
		thisExercisesContent = new ExercisesContent();
		// Questions are numbered across the lists in the order single, multiple, judge. Example
		// with 3 single, 2 multiple and 4 judge questions: question 5 is multiple index 5-3-1=1,
		// and question 6 is judge index 6-3-2-1=0.
		if (currentNum <= singleExercisesContents.size()) {
			thisExercisesContent = singleExercisesContents.get(currentNum-1);
			type = "单选题";
			typeNum = 1;
		}else if (currentNum <= singleExercisesContents.size()+multipleExercisesContents.size()) {
			thisExercisesContent = multipleExercisesContents.get(currentNum-singleExercisesContents.size()-1);
			type = "多选题";
			typeNum = 2;
		}else{
			thisExercisesContent = judgeExercisesContents.get(currentNum-singleExercisesContents.size()-multipleExercisesContents.size()-1);
			type = "是非题";
			typeNum = 1;
		}
		textView_questionType.setText("问题"+currentNum+"("+type+"):");
		title.setText(thisExercisesContent.getQuestionContent());
		LinkedHashMap<String, String>  map = thisExercisesContent.getOptionContent();
		// The answer is a comma-separated list of integers, so "0,2" yields 0 and 2. Any part that
		// is not a number makes parseInt throw.
		String[] answers = thisExercisesContent.getAnswer().split(",");
		for (int i = 0; i < answers.length; i++) {
			LinkedList<Integer> list = new LinkedList<Integer>();
			list.add((Integer.parseInt(answers[i])));
			correctAnswer.add(currentNum-1, list);
		}
		
		// Options come in the map's insertion order. That order becomes the row order, and so it
		// decides which position is stored when a row is checked.
		Set<Entry<String, String>> set = map.entrySet();
		for (Iterator<Entry<String, String>> it = set.iterator(); it.hasNext();) {
			Entry<String, String> entry = it.next();
			/*添加到一条选项内容并排名的集合中*/
			Map<String, String> map2 = new LinkedHashMap<String, String>();
			map.put(entry.getKey(), entry.getValue());
			/*数组大集合如下：
			 * list[map={key...,value...},map={}]*/
			optionContentsAndRank.add(map2);
			/*存放每个选项内容的集合*/
			optionContents.add(entry.getValue());
		}
		
		
		
		
		// A new adapter on each redraw makes the list show the current optionContents.
		choiceContentAdapter = new ChoiceContentAdapter();
		listView_choiceContent.setAdapter(choiceContentAdapter);
		// Posted so that the scroll to the top runs after the new content has been laid out.
		scrollView_multiplechoice.post(new Runnable() {

			@Override
			public void run() {
				scrollView_multiplechoice.fullScroll(ScrollView.FOCUS_UP);
			}
		});

	}

	private void InitAnswerData() {
		
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}
	
	/**
	 * Turns the next button into submit. It attaches the paper and the collected checks, opens
	 * AnswersListActivity and closes this screen.
	 */
	private void nextExercisesSetOnclick(){
		nextExercise.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MultiplechoiceActivity_Playing.this,AnswersListActivity.class);
				intent.putExtra("testPaper", testPaper);
				testPaper.setUserCheckedAnswerList(userCheckedAnswerList);
				startActivity(intent);
				finish();
			}
		});
	}
	/*
	 * 通过实现ChoiceContentAdapter继承BaseAdapter复写他的四个抽象方法来实现数据的自定义填充
	 */
	class ChoiceContentAdapter extends BaseAdapter {
		private final LayoutInflater inflater;

		public ChoiceContentAdapter() {
			this.inflater = LayoutInflater.from(getApplicationContext());
		}

		@Override
		public int getCount() {// 返回item的个数
			// One row per option of the current question.
			return optionContents.size();
		}

		@Override
		public Object getItem(int position) {// 返回item代表的对象
			// An item is its own position, which is also the value stored in the checked lists.
			return position;
		}

		@Override
		public long getItemId(int position) {// 返回item的id
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {// 返回每个item的视图
			ViewHolder holder = null;
			View view = null;
			// Each call inflates a fresh row, so its checkbox starts unchecked and only the stored
			// positions get checked below.
			if (view == null) {
				view = inflater.inflate(R.layout.item_listview_multiplechoice,
						parent, false);
				holder = new ViewHolder();
				holder.optionName = (TextView) view.findViewById(R.id.optionName);
				holder.optionContent = (TextView) view
						.findViewById(R.id.optionContent);
				holder.optionCheckBox = (CheckBox) view
						.findViewById(R.id.optionCheckBox);
				view.setTag(holder);

			} else {
				holder = (ViewHolder) view.getTag();

			}
			// Row labels are letters counted from ASCII 65: position 0 gives "65" and so "A", and
			// position 2 gives "C".
			int i = position+65;
			holder.optionName
					.setText(asciiToString(String.valueOf(i)));
			
			holder.optionContent.setText(optionContents.get(position));
			holder.optionContent.setTextColor(Color.parseColor("#555555"));
			/*遍历第currentNum-1题中用户已勾选的选项，与当前item代表的position值比较，
			 * 从而恢复用户选择的答案*/
			for (int j = 0; j < userCheckedAnswerList.get(currentNum-1).size(); j++) {
				if (userCheckedAnswerList.get(currentNum-1).get(j) == position) {
					holder.optionCheckBox.setChecked(true);
				}
			}
			// The listener is attached after the stored check is restored, so restoring does not
			// fire it.
			holder.optionCheckBox
					.setOnCheckedChangeListener(new OnCheckedChangeListener() {

						@Override
						public void onCheckedChanged(CompoundButton buttonView,
								boolean isChecked) {
							// Unchecking removes this position from the question's list, and an
							// empty list disables the next button again.
							if (!isChecked) {
								/*如果第currentNum-1题已勾选列表中第j个值等于当前position，那么就删掉该值*/
								for (int j = 0; j < userCheckedAnswerList.get(currentNum-1).size(); j++) {
									if (userCheckedAnswerList.get(currentNum-1).get(j) == position) {
										userCheckedAnswerList.get(currentNum-1).remove(j);
									}
								}
								/*如果该题没有任何勾选,就把下一题按钮设置成灰色,并把点击监听器设置为null*/
								if (userCheckedAnswerList.get(currentNum-1).size() == 0) {
									nextExercise.setTextColor(Color.parseColor("#555555"));
									nextExercise.setOnClickListener(null);
								}
								
							}else{
								
								// Case 1 clears earlier choices, so at most one position is
								// stored. Case 2 adds the position only if it is absent, so the
								// list holds no duplicates. Either way the next button is enabled
								// again, acting as submit on the last question.
								switch (typeNum) {
								case 1:
									userCheckedAnswerList.get(currentNum-1).clear();
									userCheckedAnswerList.get(currentNum-1).add(position);
									nextExercise.setTextColor(getResources().getColor(R.color.theme_color));
									/*判断是不是最后一题，如果是最后一题,则下一题按键变成提交按键*/
									if (currentNum != allCount) {
										nextExercise.setOnClickListener(new OnClickListener() {

											@Override
											public void onClick(View v) {
												currentNum++;
												InitData();
											}
										});
									}else {
										nextExercisesSetOnclick();
									}
									
									break;
								case 2:
									if (!userCheckedAnswerList.get(currentNum-1).contains(position)) {
										userCheckedAnswerList.get(currentNum-1).add(position);
										nextExercise.setTextColor(getResources().getColor(R.color.theme_color));
										/*判断是不是最后一题，如果是最后一题,则下一题按键变成提交按键*/
										if (currentNum != allCount) {
											nextExercise.setOnClickListener(new OnClickListener() {

												@Override
												public void onClick(View v) {
													currentNum++;
													InitData();
												}
											});
										}else {
											nextExercisesSetOnclick();
										}
									}
									break;

								default:
									break;
								}
								
							}
							// Rebuilds every row from the lists. Each row starts unchecked, so in
							// single choice the earlier row shows as cleared.
							choiceContentAdapter.notifyDataSetChanged();

						}

					});

			
			return view;

		}

		/**
		 * Holds a row's views and is stored as the view tag.
		 */
		class ViewHolder {
			TextView optionName;
			TextView optionContent;
			CheckBox optionCheckBox;

		}
	}

	/**
	 * Maps full-width characters to half-width ones. The ideographic space 12288 becomes a plain
	 * space, and each char from 65281 to 65374 moves down by 65248; for example, 65281 (full-width
	 * !) becomes 33 (!). All other chars are kept.
	 */
	public static String ToDBC(String input) {
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if (c[i] == 12288) {
				c[i] = (char) 32;
				continue;
			}
			if (c[i] > 65280 && c[i] < 65375)
				c[i] = (char) (c[i] - 65248);
		}
		return new String(c);
	}

	/**
	 * Replaces the full-width brackets 【】 and the full-width exclamation mark with ASCII ones,
	 * deletes every 『 and 』, then trims. For example, "【A】『B』！" becomes "[A]B!".
	 */
	public static String StringFilter(String str)
			throws PatternSyntaxException {
		// 全角符号转半角，并去掉『』
		String str3 = str.replaceAll("【", "[").replaceAll("】", "]")
				.replaceAll("！", "!");
		String regEx = "[『』]";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(str3);
		return m.replaceAll("").trim();
	}

	/**
	 * Turns comma-separated decimal codes into the matching chars, so "72,105" gives "Hi". Any
	 * part that is not a number makes parseInt throw.
	 */
	public static String asciiToString(String value) {
		StringBuffer sbu = new StringBuffer();
		String[] chars = value.split(",");
		for (int i = 0; i < chars.length; i++) {
			sbu.append((char) Integer.parseInt(chars[i]));
		}
		return sbu.toString();
	}

	/**
	 * Closes the screen for the all_okbtn id and ignores any other id.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.all_okbtn:
			finish();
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
}
