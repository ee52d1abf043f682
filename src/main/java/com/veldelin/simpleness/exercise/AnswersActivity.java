/*
 * Shows a review screen for one already answered question of a practice paper. It lists the
 * options with the correct ones highlighted and the user's saved choices ticked, then the correct
 * letters, the analysis, and totals for the whole paper. onCreate loads the paper and the starting
 * question, either from serialized intent extras or from the local database by paper id. It then
 * tallies the full score, the earned score and the per-type correct counts from every stored
 * question's record, and calls InitData. InitData renders the current question and rebinds the
 * previous/next buttons, which walk question numbers within a type and cross between types,
 * reloading from the database and calling InitData again. Restarting clears the paper's stored
 * records and calls openPaper, which fetches the questions from the server on a pool thread and
 * opens the answering screen.
 */
package com.veldelin.simpleness.exercise;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.veldelin.simpleness.activity.BaseActivity;
import com.veldelin.simpleness.activity.ExerciseActivity;
import com.veldelin.simpleness.db.DatabaseUtil;
import com.veldelin.simpleness.entity.newExercisesContent;
import com.veldelin.simpleness.http.HttpHelper;
import com.veldelin.simpleness.http.JsonParse;
import com.veldelin.simpleness.http.UrlHelper;
import com.veldelin.simpleness.utils.DialogUtils;
import com.veldelin.simpleness.utils.ThreadPoolUtil;
import com.veldelin.simpleness.utils.ToastUtils;
import com.veldelin.simpleness.utils.UIUtils;
import com.huishijiaoyu.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * Implements OnClickListener so the return and answer-card buttons registered in onCreate both
 * route to onClick below.
 */
public class AnswersActivity extends BaseActivity implements OnClickListener{
	private TextView exerciseName;
	/**上一题**/
	private TextView lastExercise;
	/**下一题**/
	private TextView nextExercise;
	private TextView exerciseUsedTime;
	private TextView exerciseScore;
	/**重新练习**/
	private TextView restartExercise;
	private TextView exerciseTypeAndCount;
	private TextView exerciseCorrectCountAndScore;
	private ListView listView_choiceContent;
	/**存放已选中的项,只是选中,并没有点击确认**/
	private final List<Integer> userCheckedItem = new ArrayList<Integer>();
	/**选项个数**/
	private int optionCount;
	/**选项列表**/
	private final ArrayList<Integer> optionList = new ArrayList<Integer>();
	/**标题**/
	private TextView title;
	private ScrollView scrollView_multiplechoice;
	/**正确答案**/
	private TextView correctOption;
	/**分析**/
	private TextView analysis;
	private LinearLayout layout;
	/**用来确定是否要移除footView,如果没有底部视图,就不移除**/
	private boolean haveFooter;
	/**正确答案列表**/
	private final List<Integer> answerList = new ArrayList<Integer>();
	/**
	 * 用于习题跳转时的题号
	 */
	private int exerciseNum = 1, typeNum;
	private int firstTypeNum;// 第一题的类型1代表选择题，2代表多选题，3代表判断题
	private String type;
	/**
	 * Number of questions of the current type, read from the paper. The next button uses it as the
	 * upper bound before moving to another type.
	 */
	private int typeAllCount;
	private ExercisesName newPaper;
	private newExercisesContent newContent;
	private int paperId;
	/**
	 * 判断是哪种题型 1选择题，2多选题，3判断题
	 */
	private int currentTypeNum = 1;
	private DatabaseUtil mDatabaseUtil;
	// 用于保存当前Activity里试卷的题目
	private LinkedList<newExercisesContent> danxuan;// 单选
	private LinkedList<newExercisesContent> duoxuan;// 多选
	private LinkedList<newExercisesContent> panduan;// 判断
	// 每一套的总分
	private float score = 0;// 总得分
	private float score1 = 0;// 单选的分数
	private float score2 = 0;//多选
	private float score3 = 0;//判断
	// 答对的题数
	private int correctCount1 = 0,correctCount2=0,correctCount3=0;//单选、多选、判断
	/**
	 * Sum of the per-question scores of every stored question, whether or not it was answered
	 * correctly.
	 */
	private float AllScore = 0;//所有的分数
	private ArrayList<newExercisesContent> newContentList;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setBaseContentView(R.layout.activity_answers);
		mDatabaseUtil = DatabaseUtil.getInstance(this);
		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		// Two entry paths. Either the caller passes the paper, the question and its number as
		// serialized extras, or it passes only a PaperId string, and question 1 of the first
		// non-empty type is read from the database.
		if (bundle.getSerializable("exercises") != null) {
			newPaper = (ExercisesName) bundle.getSerializable("exercises");
				// Picks the first type, in the order single, multiple, true/false, whose count
				// string is non-null, non-empty and not "0". For example, counts "", "5", "3" give
				// 2. If none qualifies, the value stays 0.
				if (newPaper.getSinglecount() != null
						&& newPaper.getSinglecount().length() > 0
						&& !newPaper.getSinglecount().equals("0")) {
					firstTypeNum = 1;
				} else if (newPaper.getOptionalitycount() != null
						&& newPaper.getOptionalitycount().length() > 0
						&& !newPaper.getOptionalitycount().equals("0")) {
					firstTypeNum = 2;
				} else if (newPaper.getJudgecount() != null
						&& newPaper.getJudgecount().length() > 0
						&& !newPaper.getJudgecount().equals("0")) {
					firstTypeNum = 3;
				}
			newContent = (newExercisesContent) bundle
					.getSerializable("exercisesContent");
			// Bundle.getInt returns 0 when the key is absent.
			exerciseNum = bundle.getInt("exerciseNum");

		} else {
			newPaper = mDatabaseUtil.selectPaperId(intent
					.getStringExtra("PaperId"));
			if (newPaper.getSinglecount() != null
					&& newPaper.getSinglecount().length() > 0
					&& !newPaper.getSinglecount().equals("0")) {
				firstTypeNum = 1;
			} else if (newPaper.getOptionalitycount() != null
					&& newPaper.getOptionalitycount().length() > 0
					&& !newPaper.getOptionalitycount().equals("0")) {
				firstTypeNum = 2;
			} else if (newPaper.getJudgecount() != null
					&& newPaper.getJudgecount().length() > 0
					&& !newPaper.getJudgecount().equals("0")) {
				firstTypeNum = 3;
			}
			// In this path exerciseNum keeps its initial value 1, matching the question number "1"
			// requested here.
			newContent = mDatabaseUtil.selectOne("1", newPaper.getPaperid(),
					firstTypeNum);
		}
		exerciseName = (TextView) findViewById(R.id.exerciseName);
		lastExercise = (TextView) findViewById(R.id.lastExercise);
		nextExercise = (TextView) findViewById(R.id.nextExercise);
		exerciseUsedTime = (TextView) findViewById(R.id.exerciseUsedTime);
		exerciseScore = (TextView) findViewById(R.id.exerciseScore);
		restartExercise = (TextView) findViewById(R.id.restartExercise);
		exerciseTypeAndCount = (TextView) findViewById(R.id.exerciseTypeAndCount);
		exerciseCorrectCountAndScore = (TextView) findViewById(R.id.exerciseCorrectCountAndScore);
		title = (TextView) findViewById(R.id.title);
		findViewById(R.id.all_okbtn).setOnClickListener(this);
		// Integer.parseInt throws NumberFormatException if the stored paper id is not a decimal
		// number.
		paperId = Integer.parseInt(newPaper.getPaperid());// 当前在第几套
		// 得到当前第几套里的单选、多选、判断
		danxuan = mDatabaseUtil.selectListContent(paperId + "", "1");
		duoxuan = mDatabaseUtil.selectListContent(paperId + "", "2");
		panduan = mDatabaseUtil.selectListContent(paperId + "", "3");
		// 统计总分、得分和答对题数
		for (int i = 0; i < danxuan.size(); i++) {
			System.out.println("-----------3-"
					+ (int) (Double.parseDouble(danxuan.get(i).getPerScore())));
			float s=Float.parseFloat(danxuan.get(i).getPerScore());
			AllScore=AllScore+s; 
			if (danxuan.get(i).getRecord() != null
					&& danxuan.get(i).getRecord().equals("true")) {
				score += s;
				correctCount1++;
				score1+=s;
			}
		}
		for (int i = 0; i < duoxuan.size(); i++) {
			float s=Float.parseFloat(duoxuan.get(i).getPerScore());
			AllScore=AllScore+s;
			if (duoxuan.get(i).getRecord() != null
					&& duoxuan.get(i).getRecord().equals("true")) {
				score += s;
				correctCount2++;
				score2+=s;
			}
		}
		for (int i = 0; i < panduan.size(); i++) {
			float s=Float.parseFloat(panduan.get(i).getPerScore());
			AllScore=AllScore+s;
			if (panduan.get(i).getRecord() != null
					&& panduan.get(i).getRecord().equals("true")) {
				score += s;
				correctCount3++;
				score3+=s;
			}
		}
		findViewById(R.id.all_return).setOnClickListener(this);
		listView_choiceContent = (ListView) findViewById(R.id.listView_choiceContent);
		scrollView_multiplechoice = (ScrollView) findViewById(R.id.scrollView_multiplechoice);
		// The footer with the correct answer and analysis is inflated once. Every InitData call
		// updates these same two TextViews and reattaches the same layout.
		layout = (LinearLayout) LayoutInflater.from(getApplicationContext()).inflate(R.layout.answers_multiplechoice, null);
		correctOption = (TextView) layout.findViewById(R.id.correctOption);
		analysis = (TextView) layout.findViewById(R.id.analysis);
		restartExercise.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A restart is offered only while the network is available, because openPaper may
				// have to download the paper again.
				if (UIUtils.isNetworkAvailable() == true) {
					final DialogUtils dialogUtils = new DialogUtils(AnswersActivity.this, R.style.dialog_user);
					dialogUtils.setDialog_ok("确定");
					dialogUtils.setDialog_cancel("取消");
					dialogUtils.setDialog_text("点击后记录将被清除，确认重新练习?");
					dialogUtils.setOnCancelListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialogUtils.dismiss();
						}
					});
					dialogUtils.setOnOkListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The paper is rebuilt only when both deletions report success.
							// Otherwise the dialog just closes and nothing else changes.
							boolean deleteName=mDatabaseUtil.deleteExercises(newPaper.getPaperid());
							boolean deleteContent=mDatabaseUtil.deleteAllExercisesContent(newPaper.getPaperid());
							if(deleteName&&deleteContent){
								ExercisesName exercisesName=new ExercisesName();
								exercisesName.setVideoid("");
								exercisesName.setSnapshot_id("");
								exercisesName.setOrgid("");
								exercisesName.setItemid("");
								exercisesName.setPaperid(newPaper.getPaperid());
								exercisesName.setPapername(newPaper.getPapername());
								// The rebuilt paper has an empty orgid. openPaper treats that as
								// never loaded, so it fetches the paper from the server again.
								exercisesName.setReadcount("2");
								mDatabaseUtil.saveExercises(exercisesName);
								// The paper row is read back from the database, so openPaper works
								// on what was actually stored.
								ExercisesName rebuiltPaper=mDatabaseUtil.selectPaperId(newPaper.getPaperid());
								// Calls createExercise with the keys paperid_1, paperid_2 and
								// paperid_3, one for each question type number.
								for (int i = 1; i < 4; i++) {
									mDatabaseUtil.createExercise(rebuiltPaper.getPaperid()+"_"+i);
								}
								// openPaper dismisses this loading dialog on its worker thread in
								// every outcome: parse failure, success and exception.
								DialogUtils.loading(AnswersActivity.this, "正在加载");
								// 在线程中重新加载试卷
								 openPaper(rebuiltPaper);
								// openPaper only queues its work, so this broadcast goes out
								// before the download finishes.
								sendBroadcast(new Intent(ExerciseActivity.updateExerciseStatus));
							}
							dialogUtils.dismiss();
						}
					});
					dialogUtils.show();
				}else{
					ToastUtils.makeText(AnswersActivity.this, "网络连接异常，请检查网络", Toast.LENGTH_SHORT);
				}
			
				
			}
		});
		 InitData();
	}
	/**
	 * 初始化数据
	 * 
	 */
	private void InitData() {
		// Clears the shared lists so that rendering a new question does not keep the options,
		// answers or choices of the previous one.
		answerList.clear();
		optionList.clear();
		userCheckedItem.clear();
		// The value sets how many option rows the adapter shows. The adapter fills text only for
		// positions 0 to 6.
		optionCount = Integer.parseInt(newContent.getAnalysize());// 选项个数
		exerciseName.setText(newPaper.getPapername());
		// An unrecognised type string leaves typeNum and typeAllCount at their values from the
		// previous call.
		type = newContent.getType();
		if (type.equals("选择题")) {
			typeNum = 1;
			typeAllCount = Integer.parseInt(newPaper.getSinglecount());
		} else if (type.equals("多选题")) {
			typeNum = 2;
			typeAllCount = Integer.parseInt(newPaper.getOptionalitycount());
		} else if (type.equals("判断题")) {
			typeNum = 3;
			typeAllCount = Integer.parseInt(newPaper.getJudgecount());
		}
		// 当前题型的答对题数和得分
		switch (typeNum) {
		case 1:
			exerciseCorrectCountAndScore.setText("(您共答对" + correctCount1
					+ "题，得分" + score1 + "分)");
			break;
		case 2:
			exerciseCorrectCountAndScore.setText("(您共答对" + correctCount2
					+ "题，得分" + score2 + "分)");
			break;
		case 3:
			exerciseCorrectCountAndScore.setText("(您共答对" + correctCount3
					+ "题，得分" + score3 + "分)");
			break;
		default:
			break;
		}
		String tihao = getTihao(newPaper, typeNum);
		// The type "选择题" is displayed under the heading "单选题". Other types show their own type
		// text.
		if (newContent.getType().equals("选择题")) {
			exerciseTypeAndCount.setText(tihao + "单选题" + "("
					+ typeAllCount + "题)");// 选择题显示为单选题
		} else {
			exerciseTypeAndCount.setText(tihao + newContent.getType()
					+ "(" + typeAllCount + "题)");
		}
		// The used time is divided by 60 with integer division, so 150 becomes 2 minutes.
		int time = Integer.parseInt(newPaper.getUsetime()) / 60;
		exerciseUsedTime.setText(time + "分钟");
		// The pattern always prints two decimals, so a full score of 7.5 shows as "7.50". The
		// earned score uses Float.toString, so it shows as "5.0".
		DecimalFormat fnum = new DecimalFormat("##0.00");  
		String  zongfen=fnum.format(AllScore);
		exerciseScore.setText(score + "分(满分" + zongfen
				+ "分)");
		title.setText(newContent.getId() + "." + newContent.getTitlecontent());
		// 正确答案
		String[] answers = newContent.getAnswer().split(",");
		Arrays.sort(answers);
		StringBuffer correctOptionString = new StringBuffer();
		for (int i = 0; i < answers.length; i++) {
			optionList.add(i, Integer.parseInt(answers[i]));
			correctOptionString.append(MultiplechoiceActivity
					.asciiToString(optionList.get(i) + 65 + ""));
			answerList.add(optionList.get(i));
		}
		correctOption.setText(correctOptionString.toString());
		analysis.setText(newContent.getAnalysis());
		// The saved user option is underscore-separated and duplicates are dropped. For example,
		// "1_3_1" yields [1, 3].
		String str = newContent.getUserOption();
		if (str != null && str.length() > 0) {
			String[] userCheck = newContent.getUserOption().split("_");
			for (int j = 0; j < userCheck.length; j++) {
				if (!userCheckedItem.contains(Integer.parseInt(userCheck[j]))) {
					userCheckedItem.add(Integer.parseInt(userCheck[j]));
				}
				Log.d("userOption1", Integer.parseInt(userCheck[j]) + "");
			}
		}
		// The listeners are replaced on every InitData call. They read fields rather than captured
		// locals, so each click sees the current question, type and paper.
		nextExercise.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The loading dialog opens first. Every branch for types 1 to 3 closes it again.
				DialogUtils.loading(AnswersActivity.this, "正在加载");
				exerciseNum = exerciseNum + 1;
				
				// Within the current type, loads the next question number and rereads the paper,
				// then renders it.
				if (exerciseNum <= typeAllCount) {
					newContent = mDatabaseUtil.selectOne(exerciseNum + "",
							newPaper.getPaperid(), typeNum);
					newPaper = mDatabaseUtil
							.selectPaperId(newPaper.getPaperid());
					currentTypeNum = 2;
					InitData();
					DialogUtils.dismissLoading();
				}else if(exerciseNum>typeAllCount){//当大于当前类型的数量了进行判断剩下的有没有，有继续显示，没有停留在当前题
					switch (typeNum) {
					case 1://当是单选的时候会去到多选或者判断题
						// 先要判断多选题有数据没有如果有，显示，没有判断有没有判断
						if (mDatabaseUtil.selectListContent(newPaper.getPaperid(), "2").size() > 0) {
							exerciseNum = 1;
							currentTypeNum = 2;
							newContent = mDatabaseUtil.selectOne(exerciseNum
									+ "", newPaper.getPaperid(), 2);
							newPaper = mDatabaseUtil
									.selectPaperId(newPaper.getPaperid());
							InitData();
							DialogUtils.dismissLoading();
						} else {// 去判断有没有判断题
							if (mDatabaseUtil.selectListContent(newPaper.getPaperid(),
											"3").size() > 0) {
								exerciseNum = 1;
								currentTypeNum = 2;
								newContent = mDatabaseUtil.selectOne(
										exerciseNum + "", newPaper.getPaperid(),
										3);
								newPaper = mDatabaseUtil.selectPaperId(newPaper
										.getPaperid());
								InitData();
								DialogUtils.dismissLoading();
							} else {
								exerciseNum = exerciseNum-1;
								Toast.makeText(getApplicationContext(), "已经是最后一题了",
										Toast.LENGTH_SHORT).show();
								DialogUtils.dismissLoading();
							}

						}

						break;
					case 2://多选的时候判断有没有判断题
						// 去判断有没有判断题
						if (mDatabaseUtil.selectListContent(newPaper.getPaperid(), "3").size() > 0) {
							exerciseNum = 1;
							currentTypeNum = 2;
							newContent = mDatabaseUtil.selectOne(exerciseNum
									+ "", newPaper.getPaperid(), 3);
							newPaper = mDatabaseUtil.selectPaperId(newPaper
									.getPaperid());
							InitData();
							DialogUtils.dismissLoading();
						} else {
						  exerciseNum = exerciseNum-1;
							Toast.makeText(getApplicationContext(), "已经是最后一题了",
									Toast.LENGTH_SHORT).show();
							DialogUtils.dismissLoading();
						}

						break;
					case 3:
						exerciseNum = exerciseNum-1;
						Toast.makeText(getApplicationContext(), "已经是最后一题了",
								Toast.LENGTH_SHORT).show();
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
			public void onClick(View v) {
				DialogUtils.loading(AnswersActivity.this, "正在加载");
				// Mirrors the next button. Below question 1, true/false moves to the last multiple
				// choice question, or failing that to the last single choice question. Multiple
				// choice moves to the last single choice question. Single choice stays, restoring
				// exerciseNum.
				exerciseNum = exerciseNum-1;
				if(exerciseNum>=1){
					newContent = mDatabaseUtil.selectOne((exerciseNum) + "",
							newPaper.getPaperid(), typeNum);
					newPaper = mDatabaseUtil
							.selectPaperId(newPaper.getPaperid());
					currentTypeNum = 2;
					InitData();
					DialogUtils.dismissLoading();
				} else if(exerciseNum<1){
					switch (typeNum) {
					case 3:// 判断题的时候先去判断多选有数据没
						if (mDatabaseUtil.selectListContent(newPaper.getPaperid(), "2").size() > 0) {
							// typeAllCount is set before loading so exerciseNum can target the
							// last question of the earlier type. InitData then recomputes it from
							// the loaded question's type.
							typeAllCount = Integer.parseInt(newPaper
									.getOptionalitycount());
							exerciseNum = typeAllCount;
							currentTypeNum = 2;
							newContent = mDatabaseUtil.selectOne(exerciseNum
									+ "", newPaper.getPaperid(), 2);
							newPaper = mDatabaseUtil.selectPaperId(newPaper
									.getPaperid());
							InitData();
							DialogUtils.dismissLoading();
						} else {// 多选没有数据就去判断单选有没有数据
							if (mDatabaseUtil.selectListContent(newPaper.getPaperid(),
											"1").size() > 0) {
								typeAllCount = Integer.parseInt(newPaper
										.getSinglecount());
								exerciseNum = typeAllCount;
								currentTypeNum = 2;
								newContent = mDatabaseUtil.selectOne(exerciseNum
										+ "", newPaper.getPaperid(), 1);
								newPaper = mDatabaseUtil
										.selectPaperId(newPaper.getPaperid());
								InitData();
								DialogUtils.dismissLoading();
							} else {
								exerciseNum++;
								Toast.makeText(getApplicationContext(), "已经是第一题了",
										Toast.LENGTH_SHORT).show();
								DialogUtils.dismissLoading();
							}

						}

						break;
					case 2:
						// 多选题的时候去判断单选有没有数据
						if (mDatabaseUtil.selectListContent(newPaper.getPaperid(), "1").size() > 0) {
							typeAllCount = Integer.parseInt(newPaper
									.getSinglecount());
							exerciseNum = typeAllCount;
							currentTypeNum = 2;
							newContent = mDatabaseUtil.selectOne(exerciseNum
									+ "", newPaper.getPaperid(), 1);
							newPaper = mDatabaseUtil.selectPaperId(newPaper
									.getPaperid());
							InitData();
							DialogUtils.dismissLoading();
						} else {
							exerciseNum++;
							Toast.makeText(getApplicationContext(), "已经是第一题了",
									Toast.LENGTH_SHORT).show();
							DialogUtils.dismissLoading();
						}
						break;
					case 1:
						exerciseNum++;
						Toast.makeText(getApplicationContext(), "已经是第一题了",
								Toast.LENGTH_SHORT).show();
						DialogUtils.dismissLoading();
						break;
					default:
						break;
				}
					
				}
				
			}
		});
		// A new adapter is built on each call, so it picks up the freshly filled lists and
		// optionCount.
		choiceContentAdapter = new ChoiceContentAdapter();
		if(haveFooter){
			listView_choiceContent.removeFooterView(layout);
		}
		listView_choiceContent.addFooterView(layout);
		haveFooter = true;
		listView_choiceContent.setAdapter(choiceContentAdapter);
		// Posted so the scroll runs after the new list content is laid out, bringing the new
		// question back to the top.
		scrollView_multiplechoice.post(new Runnable() {
			@Override
			public void run() {
				scrollView_multiplechoice.fullScroll(ScrollView.FOCUS_UP);
			}
		});

	}
	private ChoiceContentAdapter choiceContentAdapter;
	/**
	 * Reads the activity's newContent, answerList and userCheckedItem directly, so it reflects
	 * whatever those fields hold when a row is drawn.
	 */
	class ChoiceContentAdapter extends BaseAdapter{
		private final LayoutInflater inflater;

		public ChoiceContentAdapter(){
			inflater = LayoutInflater.from(getApplicationContext());
		}
		@Override
		public int getCount() {
			return optionCount;
		}

		@Override
		public Object getItem(int position) {
			// The item and its id are simply the option position.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// view starts as null, so every call inflates a fresh row and holder.
			View view = null;
			ViewHolder holder = null;
			if(view==null){
				view = inflater.inflate(R.layout.item_listview_multiplechoice, parent, false);
				holder = new ViewHolder();
				holder.optionName = (TextView) view.findViewById(R.id.optionName);
				holder.optionContent = (TextView) view.findViewById(R.id.optionContent);
				holder.optionCheckBox = (CheckBox) view.findViewById(R.id.optionCheckBox);
				view.setTag(holder);
			}else{
				holder = (ViewHolder) view.getTag();
			}
			// Position 0 plus 65 goes to asciiToString and labels the first row A, following the
			// letter order.
			int i = position + 65;
			holder.optionName.setText(MultiplechoiceActivity.asciiToString("" + i));//布局的编号，从A开始
			// The checkbox is display-only. It only shows the saved choice and cannot be toggled.
			holder.optionCheckBox.setClickable(false);
			switch(position){//选项内容
			// Each option string is split on "_", segment 0 is dropped and the rest are joined
			// without a separator. For example, "x_a_b" shows as "ab" and "A_Paris" as "Paris".
			case 0:
				String[] contentA = newContent.getOptionA().split("_");
				StringBuffer strContentA = new StringBuffer();
				for (int j = 0; j < contentA.length; j++) {
					if (j != 0) {
						strContentA.append(contentA[j]);
					}
				}
				holder.optionContent.setText(strContentA.toString());
				break;
			case 1:
				String[] contentB = newContent.getOptionB().split("_");
				StringBuffer strContentB = new StringBuffer();
				for (int j = 0; j < contentB.length; j++) {
					if (j != 0) {
						strContentB.append(contentB[j]);
					}
				}
				holder.optionContent.setText(strContentB.toString());
				break;
			case 2:
				String[] contentC = newContent.getOptionC().split("_");
				StringBuffer strContentC = new StringBuffer();
				for (int j = 0; j < contentC.length; j++) {
					if (j != 0) {
						strContentC.append(contentC[j]);
					}
				}
				holder.optionContent.setText(strContentC.toString());
				break;
			case 3:
				String[] contentD = newContent.getOptionD().split("_");
				StringBuffer strContentD = new StringBuffer();
				for (int j = 0; j < contentD.length; j++) {
					if (j != 0) {
						strContentD.append(contentD[j]);
					}
				}
				holder.optionContent.setText(strContentD.toString());
				break;
			case 4:
				String[] contentE = newContent.getOptionE().split("_");
				StringBuffer strContentE = new StringBuffer();
				for (int j = 0; j < contentE.length; j++) {
					if (j != 0) {
						strContentE.append(contentE[j]);
					}
				}
				holder.optionContent.setText(strContentE.toString());
				break;
			case 5:
				String[] contentF = newContent.getOptionF().split("_");
				StringBuffer strContentF = new StringBuffer();
				for (int j = 0; j < contentF.length; j++) {
					if (j != 0) {
						strContentF.append(contentF[j]);
					}
				}
				holder.optionContent.setText(strContentF.toString());
				break;
			case 6:
				String[] contentG = newContent.getOptionG().split("_");
				StringBuffer strContentG = new StringBuffer();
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
			//把每个选项的颜色都设为默认色
			holder.optionContent.setTextColor(Color.parseColor("#555555"));
			for (int j = 0; j < answerList.size(); j++) {
				// The Integer from the list is unboxed and compared with the int position, so this
				// compares values.
				if (answerList.get(j) == position) {

					holder.optionContent.setTextColor(Color.parseColor("#88CC55"));
				}
			}
			// A row the user chose gets a ticked box and a theme-coloured label. Other rows keep
			// the defaults of the freshly inflated layout.
			if(userCheckedItem != null && userCheckedItem.size() > 0){
				for (int j = 0; j < userCheckedItem.size(); j++) {
					if (userCheckedItem.get(j) == position) {
						//选中
						holder.optionCheckBox.setChecked(true);
						holder.optionName.setTextColor(getResources().getColor(R.color.theme_color));
					}
				}
			}
			return view;
		}
		/**
		 * Caches the three row views in the view's tag.
		 */
		class ViewHolder{
			TextView optionName;// 每个选项的名称
			TextView optionContent;// 每个选项的内容
			CheckBox optionCheckBox;// 每个选项的复选框
		}

	}

	@Override
	public void onClick(View v) {
		// The answer-card button passes the current question number, type and paper to
		// AnswerCard_AnswersActivity, then closes this screen. The return button just closes it.
		switch (v.getId()) {
		case R.id.all_return:
			finish();
			break;
		case R.id.all_okbtn:
			Intent intent = new Intent(this, AnswerCard_AnswersActivity.class);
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
	/** 获得题号 */
	public static String getTihao(ExercisesName newPaper, int typeNum) {
		String tihao = "";
		String danxuanNum = newPaper.getSinglecount();// 单选
		String duoxuanNum = newPaper.getOptionalitycount();// 多选
		if (typeNum == 1) {
			tihao = "一、";
		} else if (typeNum == 2) {
			if (danxuanNum != null && !danxuanNum.equals("")
					&& !danxuanNum.equals("0")) {
				tihao = "二、";
			} else {
				tihao = "一、";
			}
		} else if (typeNum == 3) {
			if (danxuanNum != null && !danxuanNum.equals("")
					&& !danxuanNum.equals("0")) {
				if (newPaper.getOptionalitycount() != null
						&& !newPaper.getOptionalitycount().equals("")
						&& !newPaper.getOptionalitycount().equals("0")) {
					tihao = "三、";
				} else {
					tihao = "二、";
				}
			} else {
				if (duoxuanNum != null && !duoxuanNum.equals("")
						&& !duoxuanNum.equals("0")) {
					tihao = "二、";
				} else {
					tihao = "一、";
				}
			}
		}
		return tihao;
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
	 * Created without a looper argument while the activity is constructed on the main thread, so
	 * it is bound to the main thread. openPaper uses it to post toasts from its worker thread.
	 */
	private final Handler handler = new Handler(){
		public void handleMessage(final Message msg) {
			super.handleMessage(msg);
		};
	};
	/**
	 * 分析直接数据库有没有分析的内容 没有的话是否要去加载丫
	 * 
	 * @param newPaper
	 */
	private void openPaper(final ExercisesName newPaper) {
		ThreadPoolUtil.getInstance().execute(new Runnable() {
			@Override
			public void run() {
				try {
					int tabname=0;
					newExercisesContent newContent=null;
					String savedPosition=newPaper.getOrgid();
					if(savedPosition!=null&&savedPosition.length()>0){//已经加载过试卷
						String[] positionParts=savedPosition.split("_");
						int contentType=Integer.parseInt(positionParts[0]);
						String questionNumber=positionParts[1];
						newContent=mDatabaseUtil.selectOne(questionNumber, newPaper.getPaperid()+"", contentType);
					}else{//未加载过试卷
						System.out.println("getTest--" + UrlHelper.exerciseTestUrl);
						//进行数据数据的封装
						HashMap<String , String> params = new HashMap<String, String>();
						params.put("epId", newPaper.getPaperid());
						// The paper id is sent as the epId parameter in a POST made through
						// HttpHelper.doCookiePost.
						String json = HttpHelper.doCookiePost(AnswersActivity.this, UrlHelper.exerciseTestUrl, params);
						TestPaper test = JsonParse.CourseTestInfoJson(json);
						// When parsing yields no paper, the loading dialog closes and nothing else
						// happens, not even a toast.
						if(test == null){
							DialogUtils.dismissLoading();
							return;
						}
						// The questions, the recount and the first question all use the resultId
						// from the response, not the id of the paper passed in.
						String id=test.getResultId();
						//单选
						List<ExercisesContent> Singlelist;
						if(test.getSingleList()==null){
							Singlelist=new ArrayList<ExercisesContent>();
						}else{
							Singlelist=test.getSingleList().getExercisesContentList();
						}
						//多选
						List<ExercisesContent> Multiplelist;
						if(test.getMultipleList()==null){
							Multiplelist=new ArrayList<ExercisesContent>();
						}else{
							Multiplelist=test.getMultipleList().getExercisesContentList();
						}
						//判断
						List<ExercisesContent> Judgelist;
						if(test.getJudgeList()==null){
							Judgelist=new ArrayList<ExercisesContent>();
						}else{
							Judgelist=test.getJudgeList().getExercisesContentList();
						}
						for (int i = 0; i < Singlelist.size(); i++) {
							mDatabaseUtil.createExercisesContent(id,Singlelist.get(i),i, 1,"选择题");
						}
						for (int i = 0; i < Multiplelist.size(); i++) {
							mDatabaseUtil.createExercisesContent(id,Multiplelist.get(i),i, 2,"多选题");
						}
						for (int i = 0; i < Judgelist.size(); i++) {
							mDatabaseUtil.createExercisesContent(id,Judgelist.get(i),i, 3,"判断题");
						}
						// tabname records the first non-empty type in the order single, multiple,
						// true/false. It stays 0 if all three lists are empty, and then no
						// question is loaded.
						if(Singlelist.size()>0){
							tabname=1;
						}else if(Multiplelist.size()>0){
							tabname=2;
						}else if(Judgelist.size()>0){
							tabname=3;
						}
						// ExercisesCount returns three counts, which are stored back on the paper
						// as its single, multiple and true/false counts.
						int[] sectionCounts=mDatabaseUtil.ExercisesCount(id);
						mDatabaseUtil.updateExercisesCount(sectionCounts[0], sectionCounts[1], sectionCounts[2], id);
						if(tabname!=0){
							newContent=mDatabaseUtil.selectOne("1", id+"", tabname);
						}
					}
					//初始化问
					ExercisesName newPaper_now=mDatabaseUtil.selectPaperId(newPaper.getPaperid());
					int Singlecount=Integer.parseInt(newPaper_now.getSinglecount());
					int Optionalitycount=Integer.parseInt(newPaper_now.getOptionalitycount());
					int Judgecount=Integer.parseInt(newPaper_now.getJudgecount());
					// With all three counts zero, only a toast is shown on the main thread and
					// this screen stays open.
					if(Singlecount==0&&Optionalitycount==0&&Judgecount==0){//说明是语音跟图片的
						handler.post(new Runnable(){
							public void run(){
								Toast.makeText(AnswersActivity.this,"全语音/图片试题的课后练习，请使用PC浏览器进行操作！", Toast.LENGTH_LONG).show();
							}
						});
					}else{
						Intent intent = new Intent(AnswersActivity.this,MultiplechoiceActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("exercises", newPaper_now);
						bundle.putSerializable("exercisesContent", newContent);
						intent.putExtras(bundle);
						startActivity(intent);
						finish();
					}
					DialogUtils.dismissLoading();
				} catch (Exception e) {
					e.printStackTrace();
					DialogUtils.dismissLoading();
					handler.post(new Runnable(){
						public void run(){
							Toast.makeText(AnswersActivity.this,"服务器繁忙，请稍后再试", Toast.LENGTH_LONG).show();
						}
					});
				}
			}
		});
	}
}
