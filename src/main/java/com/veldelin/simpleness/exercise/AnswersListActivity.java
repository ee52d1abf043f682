/*
 * Builds a read-only answer review for a finished test paper passed in through the launching
 * Intent. onCreate flattens the paper's single-choice, multiple-choice and true/false lists into
 * one index space, in that order. For each question it computes the option texts in map order and
 * the option indices that hold the correct answer. AnswersListAdapter shows one row per question
 * and gives each row a nested ChoiceContentAdapter. That nested adapter colours correct options
 * and ticks the user's choices. Both adapters read the lists filled in onCreate, so onCreate must
 * finish before the list view draws.
 */
package com.veldelin.simpleness.exercise;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.veldelin.simpleness.utils.UIUtils;
import com.huishijiaoyu.R;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;

public class AnswersListActivity extends Activity {

	private ListView listView_answersList;

	private TextView close;

	private TextView skip;
	/**
	 * Scratch holder for the question handled by the current loop pass in onCreate.
	 */
	private ExercisesContent exercisesContent;

	private TestPaper testPaper;

	/**
	 * Total questions across all three types; it is the row count of the outer list and the length
	 * of every per-question list below.
	 */
	private int allCount;

	/**
	 * Option texts per question, in the option map's iteration order; the position inside each
	 * inner list is the option letter offset (0 = A).
	 */
	private final LinkedList<LinkedList<String>> allChoiceContents = new LinkedList<LinkedList<String>>();

	/**
	 * Correct answer numbers per question, parsed from the comma-separated answer string.
	 */
	private final LinkedList<LinkedList<Integer>> correctAnswer = new LinkedList<LinkedList<Integer>>();
	/**
	 * Indexed by the same flattened question index as the lists here, so it needs at least
	 * allCount entries in single, multiple, judge order.
	 */
	private LinkedList<LinkedList<Integer>> userCheckedAnswerList;

	/**
	 * Zero-based option indices that match a correct answer, per question; these drive both the
	 * letters shown and the green highlighting.
	 */
	private final LinkedList<LinkedList<Integer>> correctAnswerPositions = new LinkedList<LinkedList<Integer>>();

	/**
	 * The three type lists below are replaced by the paper's own lists in onCreate.
	 */
	private LinkedList<ExercisesContent> singleExercisesContents = new LinkedList<ExercisesContent>();

	private LinkedList<ExercisesContent> judgeExercisesContents = new LinkedList<ExercisesContent>();

	private LinkedList<ExercisesContent> multipleExercisesContents = new LinkedList<ExercisesContent>();

	private ExercisesContent thisExercisesContent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		View contentView = getLayoutInflater().inflate(R.layout.activity_answerslist, null);
		// From API 19 the main layout gets top padding equal to the status bar height.
		if (Build.VERSION.SDK_INT >= 19) {
			contentView.findViewById(R.id.mainLayout).setPadding(0, UIUtils.getStatusBarHeight(this), 0, 0);
		}
		setContentView(contentView);
		listView_answersList = (ListView) this.findViewById(R.id.listView_answers);

		close = (TextView) this.findViewById(R.id.close);
		skip = (TextView) this.findViewById(R.id.skip);

		View.OnClickListener closeActivity = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		};

		skip.setOnClickListener(closeActivity);
		close.setOnClickListener(closeActivity);

		Intent intent = getIntent();

		// The paper must arrive as a serializable extra named "testPaper"; without it the next
		// line throws and the screen never opens.
		testPaper = (TestPaper) intent.getSerializableExtra("testPaper");

		userCheckedAnswerList = testPaper.getUserCheckedAnswerList();
		singleExercisesContents = testPaper.getSingleList().getExercisesContentList();
		judgeExercisesContents = testPaper.getJudgeList().getExercisesContentList();
		multipleExercisesContents = testPaper.getMultipleList().getExercisesContentList();

		allCount = singleExercisesContents.size() + judgeExercisesContents.size() + multipleExercisesContents.size();

		// Pre-creates one empty list per question so the matching loop below can call get(i) and
		// add positions.
		for (int i = 0; i < allCount; i++) {
			LinkedList<Integer> list = new LinkedList<Integer>();
			correctAnswerPositions.add(i, list);
		}
		//数据整理
		for (int i = 0; i < allCount; i++) {

			// Maps the flat index to a type list: with 3 single, 2 multiple and 4 true/false
			// questions, i 0..2 are single, 3..4 are multiple (index i-3) and 5..8 are true/false
			// (index i-5).
			if (i + 1 <= singleExercisesContents.size()) {
				//单选题
				exercisesContent = singleExercisesContents.get(i);
			} else if (i + 1 <= singleExercisesContents.size() + multipleExercisesContents.size()) {
				//多选题
				exercisesContent = multipleExercisesContents.get(i - singleExercisesContents.size());
			} else {
				//判断题
				exercisesContent = judgeExercisesContents.get(i - singleExercisesContents.size() - multipleExercisesContents.size());
			}

			//获取选项内容，并保存
			LinkedList<String> optionContents = new LinkedList<String>();

			//获取正确答案并保存

			String[] answers = exercisesContent.getAnswer().split(",");
			// Every comma-separated part must parse as an int, or parseInt throws and onCreate
			// fails.
			LinkedList<Integer> list = new LinkedList<Integer>();
			for (int h = 0; h < answers.length; h++) {
				list.add(Integer.parseInt(answers[h]));
			}
			correctAnswer.add(i, list);

			LinkedHashMap<String, String> map = exercisesContent.getOptionContent();
			Iterator<Map.Entry<String, String>> it = map.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, String> entry = it.next();
				map.put(entry.getKey(), entry.getValue());
				//直接保存选项内容
				optionContents.add(entry.getValue());
				//记录正确答案在选项中的位置
				for (int j = 0; j < list.size(); j++) {
					// An option key matches when it equals the answer number as text; e.g. answer
					// "1,3" with keys 1,2,3,4 records indices 0 and 2, later shown as "AC".
					if (entry.getKey().equals("" + list.get(j) + "")) {
						correctAnswerPositions.get(i).add(optionContents.size() - 1);
					}
				}
			}
			allChoiceContents.add(optionContents);
			// Writes each option text and each correct index to standard output.
			for (int j = 0; j < optionContents.size(); j++) {
				System.out.println("ABCcorrectAnswerPositions" + optionContents.get(j));
			}
			for (int j = 0; j < correctAnswerPositions.get(i).size(); j++) {
				System.out.println("correctAnswerPositions" + correctAnswerPositions.get(i).get(j));
			}
		}
		//将数据放在适配器中 
		try {
			// If creating or setting the adapter throws, the stack trace is printed and the list
			// stays empty.
			listView_answersList.setAdapter(new AnswersListAdapter());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Turns comma-separated decimal character codes into a string, e.g. "65,66" gives "AB"; a
	 * non-numeric part throws NumberFormatException.
	 */
	public static String asciiToString(String value) {
		StringBuffer sbu = new StringBuffer();
		String[] chars = value.split(","); //以逗号分割，save到String数组中
		for (int i = 0; i < chars.length; i++) {

			sbu.append((char) Integer.parseInt(chars[i]));
		}
		return sbu.toString();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	class AnswersListAdapter extends BaseAdapter {

		private final LayoutInflater inflater = LayoutInflater.from(getApplicationContext());

		public AnswersListAdapter() {

		}

		@Override
		public int getCount() {
			return allCount;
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
		public View getView(int position, View convertView, ViewGroup parent) {
			// This field is shared across calls and overwritten for each row drawn.
			thisExercisesContent = new ExercisesContent();
			String type = "";

			ViewHolder holder;
			if (convertView == null) {

				convertView = inflater.inflate(R.layout.item_answerlist, parent, false);
				holder = new ViewHolder();
				holder.title = (TextView) convertView.findViewById(R.id.title);
				holder.textView_questionType = (TextView) convertView.findViewById(R.id.textView_questionType);
				holder.analysis = (TextView) convertView.findViewById(R.id.analysis);
				holder.correctOption = (TextView) convertView.findViewById(R.id.correctOption);
				holder.listView_choiceContent = (MyListView) convertView.findViewById(R.id.listView_choiceContent);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Uses the same single, multiple, true/false index mapping as onCreate, so row labels
			// line up with the precomputed lists.
			if (position + 1 <= singleExercisesContents.size()) {
				//单选题
				thisExercisesContent = singleExercisesContents.get(position);
				type = "单选题";
			} else if (position + 1 <= singleExercisesContents.size() + multipleExercisesContents.size()) {
				//多选题
				thisExercisesContent = multipleExercisesContents.get(position - singleExercisesContents.size());
				type = "多选题";
			} else {
				//判断题
				thisExercisesContent = judgeExercisesContents.get(position - singleExercisesContents.size() - multipleExercisesContents.size());
				type = "是非题";
			}

			//给适配器中的控件赋值

			holder.textView_questionType.setText("问题" + (position + 1) + "(" + type + "):");
			holder.title.setText(thisExercisesContent.getQuestionContent());
			holder.analysis.setText(thisExercisesContent.getAnalysis());
			String correctString = "";
			for (int i = 0; i < correctAnswerPositions.get(position).size(); i++) {
				// Adds 65 to each correct index to get its letter, so index 0 becomes "A".
				correctString = correctString + asciiToString((correctAnswerPositions.get(position).get(i) + 65) + "");
			}
			holder.correctOption.setText(correctString);

			// A new nested adapter is built on every bind, so a recycled row shows only the
			// current question's options.
			holder.listView_choiceContent.setAdapter(new ChoiceContentAdapter(allChoiceContents.get(position), correctAnswerPositions.get(position), userCheckedAnswerList.get(position)));

			return convertView;
		}

		class ViewHolder {
			TextView title;
			TextView textView_questionType;
			TextView analysis;
			TextView correctOption;
			MyListView listView_choiceContent;
		}
	}

	/**
	 * 选项选择 适配器
	 */
	class ChoiceContentAdapter extends BaseAdapter {

		LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
		LinkedList<String> optionContents;
		LinkedList<Integer> correctPositions;
		LinkedList<Integer> userCheckedList;

		public ChoiceContentAdapter(LinkedList<String> optionContents, LinkedList<Integer> correctPositions, LinkedList<Integer> userCheckedList) {
			this.optionContents = optionContents;
			this.correctPositions = correctPositions;
			this.userCheckedList = userCheckedList;
		}

		@Override
		public int getCount() {
			return optionContents.size();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call; convertView is not reused.
			View view = inflater.inflate(R.layout.item_listview_multiplechoice, parent, false);
			ViewHolder holder = new ViewHolder();

			holder.optionName = (TextView) view.findViewById(R.id.optionName);
			holder.optionContent = (TextView) view.findViewById(R.id.optionContent);
			holder.optionCheckBox = (CheckBox) view.findViewById(R.id.optionCheckBox);
			view.setTag(holder);
			//赋值
			int i = position + 65;
			// Option letter comes from the row position: 0 gives "A", 2 gives "C".
			holder.optionName.setText(asciiToString(i + ""));
			holder.optionContent.setText(optionContents.get(position));
			holder.optionContent.setTextColor(Color.parseColor("#555555"));

			for (int j = 0; j < userCheckedList.size(); j++) {
				// Ticks the box when the user's saved choices include this option index.
				if (userCheckedList.get(j) == position) {
					holder.optionCheckBox.setChecked(true);
				}
			}

			// The checkbox only displays the user's answer; taps do not change it.
			holder.optionCheckBox.setClickable(false);

			// Correct options turn green; every other option keeps the grey set above.
			for (int j = 0; j < correctPositions.size(); j++) {
				if (correctPositions.get(j) == position) {
					holder.optionContent.setTextColor(Color.parseColor("#88CC55"));
				}
			}
			return view;
		}

		class ViewHolder {
			TextView optionName;
			TextView optionContent;
			CheckBox optionCheckBox;
		}

	}

}
