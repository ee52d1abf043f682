/*
 * Drives the exercise screens end to end with Robolectric against StubServer and the paper
 * database on the phone. The server is started once for the class. Before every test it is reset,
 * DatabaseUtil.resetInstance is called and the student is signed in. Each screen that a click
 * launches is built from the Intent that started() returns. List rows are rendered through their
 * adapters and clicked directly. The main looper is idled wherever a broadcast or a posted refresh
 * must reach the paper list before it is read.
 */
package com.veldelin.simpleness.exercise;

import static com.veldelin.simpleness.Wait.signInAsStudent;
import static com.veldelin.simpleness.Wait.started;
import static com.veldelin.simpleness.Wait.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.huishijiaoyu.R;
import com.veldelin.simpleness.activity.CourseDetailActivity_New;
import com.veldelin.simpleness.activity.ExerciseActivity;
import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.db.DatabaseUtil;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.LinkedHashMap;
import java.util.LinkedList;

import stubserver.StubServer;

/**
 * The exercises of the my page (issue 17) on the backend stand-in: the user's papers, a paper
 * answered part right and part wrong, its answer card and score, the review of the answers, and a
 * paper continued where it was left, a paper redone, a course's paper started from its practice tab,
 * and the papers' store on the phone.
 */
@RunWith(RobolectricTestRunner.class)
public class ExerciseFlowTest {

	/**
	 * The application is cast so the tests can set its user's fields and read its resources.
	 */
	private final AppContext app = (AppContext) RuntimeEnvironment.getApplication();

	@BeforeClass
	public static void startServer() {
		StubServer.start();
	}

	/** student signed in as LoginActivity leaves him: the session cookie, the user and his school. */
	@Before
	public void signIn() {
		StubServer.reset();
		DatabaseUtil.resetInstance();
		signInAsStudent(app);
		// This is the same 1001 that the server's profile gives the student, set here without
		// loading the profile.
		app.userInfo.accountid = 1001;
	}

	@Test
	public void paperAnsweredPartRightIsScoredOnTheCardAndReviewedWithTheRightAnswers() throws Exception {
		ExerciseActivity list = Robolectric.buildActivity(ExerciseActivity.class).setup().get();
		// student may study the free course 3001 and its paper only, not the unbought 3003's
		assertEquals(1, papers(list).getCount());
		assertEquals("Java 入门练习", text(row(list), R.id.txt_exercise_title));
		// open asserts the row's button label before clicking it, so this also checks that the
		// paper has no saved progress yet.
		MultiplechoiceActivity q = open(list, "开始练习");
		assertEquals("1.Java 源文件的扩展名是？", text(q, R.id.title));
		answer(q, 1); // right: .java
		// Each click on nextExercise moves one question on, and the ticks made before it are what
		// the answer card later scores.
		q.findViewById(R.id.nextExercise).performClick();
		answer(q, 0); // wrong: the answer is C, void
		q.findViewById(R.id.nextExercise).performClick();
		// This third question is numbered 1 again, so the title prefix restarts when the question
		// type changes.
		assertEquals("1.下列哪些是 Java 基本类型？", text(q, R.id.title));
		answer(q, 0, 2); // right
		q.findViewById(R.id.nextExercise).performClick();
		assertEquals("1.Java 区分大小写。", text(q, R.id.title)); // left unanswered
		// all_okbtn leads to the answer card, which is built from the Intent that started()
		// returns.
		q.findViewById(R.id.all_okbtn).performClick();

		AnswerCardActivity card = Robolectric.buildActivity(AnswerCardActivity.class, started()).setup().get();
		// gridView1 position 1 is the second single-choice question: answered, though wrongly, so
		// its number is in the theme colour. gridView3 position 0 is the judgement question left
		// blank, so its number is white.
		assertEquals(colour(R.color.theme_color), number(card, R.id.gridView1, 1).getCurrentTextColor());
		assertEquals(colour(R.color.white_color), number(card, R.id.gridView3, 0).getCurrentTextColor());
		assertEquals("三、判断题（1题）", text(card, R.id.textView_panduan));
		// Submitting asks for confirmation, and the dialog's ok button is what sends the answers.
		card.findViewById(R.id.layout_submit).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_utils_ok).performClick();

		AnswersActivity answers = Robolectric.buildActivity(AnswersActivity.class, started()).setup().get();
		// For this mix (two right, one wrong, one blank) the header expects 30.0 out of 50.00.
		assertEquals("30.0分(满分50.00分)", text(answers, R.id.exerciseScore));
		// nextExercise moves the review to the second question, which was answered A although C is
		// right. The line below the score expects 1 right answer worth 10.0.
		answers.findViewById(R.id.nextExercise).performClick();
		assertEquals("(您共答对1题，得分10.0分)", text(answers, R.id.exerciseCorrectCountAndScore));
		// footer renders the adapter's last row, which holds the correct option and the analysis.
		assertEquals("C", text(footer(answers), R.id.correctOption));
		assertEquals("main 方法返回 void。", text(footer(answers), R.id.analysis));
		// Option 0 stays ticked, so the student's own wrong choice shows next to the right one.
		assertTrue(option(answers, 0).isChecked());
		answers.findViewById(R.id.all_okbtn).performClick();
		AnswerCard_AnswersActivity review = Robolectric.buildActivity(AnswerCard_AnswersActivity.class, started()).setup().get();
		// The answer card opened from the review hides its submit area.
		assertEquals(View.INVISIBLE, review.findViewById(R.id.layout_submit).getVisibility());

		// the submitted paper is offered again from the list
		shadowOf(Looper.getMainLooper()).idle();
		// Once the main looper has been idled, the first row should offer the redo label and show
		// the analysis link.
		assertEquals("重新练习", text(row(list), R.id.txt_exercise));
		assertEquals(View.VISIBLE, row(list).findViewById(R.id.txt_see_analysis).getVisibility());
		// redoing clears the answers and starts from the first question again
		row(list).findViewById(R.id.txt_exercise).performClick();
		// A redo is confirmed through a dialog before the question screen starts.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_utils_ok).performClick();
		q = Robolectric.buildActivity(MultiplechoiceActivity.class, started()).setup().get();
		assertEquals("1.Java 源文件的扩展名是？", text(q, R.id.title));
		// Option 1 was ticked in the earlier attempt and must be unticked after the redo.
		assertTrue(!option(q, 1).isChecked());
	}

	@Test
	public void paperFinishedWhileTheListOpenedOfflineLeavesItAsItIs() {
		// With no active network the list opens in its offline state.
		shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		ExerciseActivity list = Robolectric.buildActivity(ExerciseActivity.class).setup().get();
		app.sendBroadcast(new Intent(ExerciseActivity.updateExerciseStatus)); // as a paper's answer card sends it
		shadowOf(Looper.getMainLooper()).idle();
		// Handling the status broadcast must leave the no-network view visible once the looper has
		// run the receiver.
		assertEquals(View.VISIBLE, list.findViewById(R.id.lne_no_network).getVisibility());
	}

	@Test
	public void coursesPracticeTabStartsItsPaper() throws Exception {
		CourseDetailActivity_New course = Robolectric.buildActivity(CourseDetailActivity_New.class,
				new Intent(app, CourseDetailActivity_New.class).putExtra("course_id", "3001")).setup().get();
		// This is a one-element array so that the lambda, which may only use effectively final
		// locals, can hand the found list back.
		final ListView[] practice = new ListView[1];
		// The condition searches the window's view tree each time it is checked, until the
		// practice list turns up.
		waitFor(() -> (practice[0] = practiceList(course.getWindow().getDecorView())) != null);
		ListAdapter rows = practice[0].getAdapter();
		View paper = null;
		// Rows are rendered one at a time until one of them has a course_details_button. Rows
		// without one return null from findViewById, and the loop goes on.
		for (int i = 0; i < rows.getCount() && paper == null; i++) {
			View row = rows.getView(i, null, practice[0]);
			paper = row.findViewById(R.id.course_details_button);
		}
		assertEquals("开始练习", ((TextView) paper).getText().toString());
		paper.performClick();
		MultiplechoiceActivity q = Robolectric.buildActivity(MultiplechoiceActivity.class, started()).setup().get();
		assertEquals("1.Java 源文件的扩展名是？", text(q, R.id.title));
		// Position 1 is the second choice of the first question, '.java', which the first test
		// ticks as the right answer.
		assertEquals(".java", text(((ListView) q.findViewById(R.id.listView_choiceContent)).getAdapter()
				.getView(1, null, null), R.id.optionContent));
	}

	/**
	 * Does a depth-first search through the view tree for the first ListView whose adapter is a
	 * PracticeAdapter. Children are tried in index order, and null is returned when a subtree has
	 * none.
	 */
	private static ListView practiceList(View v) {
		if (v instanceof ListView && ((ListView) v).getAdapter() instanceof CourseDetailActivity_New.PracticeAdapter) {
			return (ListView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ListView found = practiceList(((ViewGroup) v).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void paperLeftHalfwayContinuesWhereItWasLeft() throws Exception {
		ExerciseActivity list = Robolectric.buildActivity(ExerciseActivity.class).setup().get();
		MultiplechoiceActivity q = open(list, "开始练习");
		answer(q, 1);
		q.findViewById(R.id.nextExercise).performClick();
		// all_return leaves the paper after one answer and one move to question 2. The screen
		// finishes, and idling lets the list catch up before it is reopened.
		q.findViewById(R.id.all_return).performClick();
		assertTrue(q.isFinishing());
		shadowOf(Looper.getMainLooper()).idle();

		// Reopening through the continue label lands on question 2, where the student left off.
		// Going back one question shows the saved tick on option 1.
		q = open(list, "继续练习");
		assertEquals("2.main 方法的返回类型是？", text(q, R.id.title));
		q.findViewById(R.id.lastExercise).performClick();
		assertTrue(option(q, 1).isChecked());
	}

	/** The papers kept on the phone: the search leaves out those kept as "2", the question tables are found, and a paper's questions are deleted without its entry. */
	@Test
	public void storedPapersAreSearchedFoundAndTheirQuestionsDeleted() {
		DatabaseUtil db = DatabaseUtil.getInstance(app);
		// p1 is saved with read count "2" and p2 with "1". Both names contain 'Java', so getting
		// exactly one result, p2, shows the filter at work.
		for (String[] p : new String[][] { { "p1", "Java 1", "2" }, { "p2", "Java 2", "1" } }) {
			ExercisesName paper = new ExercisesName();
			paper.setPaperid(p[0]);
			paper.setPapername(p[1]);
			paper.setReadcount(p[2]);
			db.saveExercises(paper);
		}
		LinkedList<ExercisesName> found = db.selectLikeName("Java");
		assertEquals(1, found.size());
		assertEquals("p2", found.get(0).getPaperid());

		// This creates tables named p2_1 to p2_3. tableIsExist then takes the paper id and the
		// suffix as separate arguments: true for p2 with 1, false for p3, which has none.
		for (int i = 1; i < 4; i++) {
			db.createExercise("p2_" + i);
		}
		assertTrue(db.tableIsExist("p2", "1"));
		assertFalse(db.tableIsExist("p3", "1"));
		ExercisesContent question = new ExercisesContent();
		question.setQuestionContent("1+1?");
		question.setOptionContent(new LinkedHashMap<String, String>());
		db.createExercisesContent("p2", question, 0, 1, "选择题");
		// After the deletion, the first count from ExercisesCount is 0, yet selectPaperId still
		// finds the paper's name entry.
		assertTrue(db.deleteExercisesContent("p2"));
		assertEquals(0, db.ExercisesCount("p2")[0]);
		assertEquals("Java 2", db.selectPaperId("p2").getPapername());
	}

	@Test
	public void theClockStopsWithThePage() throws Exception {
		ExerciseActivity list = Robolectric.buildActivity(ExerciseActivity.class).setup().get();
		row(list).findViewById(R.id.txt_exercise).performClick();
		// The controller is kept so the activity can be taken through pause, stop and destroy
		// after the return click.
		ActivityController<MultiplechoiceActivity> page = Robolectric.buildActivity(MultiplechoiceActivity.class, started()).setup();
		page.get().findViewById(R.id.all_return).performClick();
		page.pause().stop().destroy();
		TextView clock = (TextView) page.get().findViewById(R.id.exercise_time);
		String left = clock.getText().toString();
		// Real time passes and the looper is then idled, so any timer still posting would change
		// the clock text read after destroy.
		Thread.sleep(2500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(left, clock.getText().toString());
	}

	/** Clicks the paper's button labelled so and returns the question screen it opens. */
	private MultiplechoiceActivity open(ExerciseActivity list, String label) throws Exception {
		// The label is checked first, so a wrong start, continue or redo state fails here rather
		// than on a later screen.
		TextView start = (TextView) row(list).findViewById(R.id.txt_exercise);
		assertEquals(label, start.getText().toString());
		start.performClick();
		return Robolectric.buildActivity(MultiplechoiceActivity.class, started()).setup().get();
	}

	/**
	 * Ticks each given position; positions are zero-based, so 1 is the second option.
	 */
	private static void answer(Activity q, int... options) {
		for (int i : options) {
			option(q, i).setChecked(true);
		}
	}

	private static CheckBox option(Activity a, int position) {
		ListView options = (ListView) a.findViewById(R.id.listView_choiceContent);
		// The CheckBox comes from a row newly rendered for this position with no recycled view,
		// not from the row on screen.
		return (CheckBox) options.getAdapter().getView(position, null, options).findViewById(R.id.optionCheckBox);
	}

	/** The answer and analysis under the options. */
	private static View footer(Activity a) {
		ListView options = (ListView) a.findViewById(R.id.listView_choiceContent);
		// The last adapter position holds the footer row below the options.
		return options.getAdapter().getView(options.getAdapter().getCount() - 1, null, options);
	}

	private static TextView number(Activity card, int grid, int position) {
		GridView g = (GridView) card.findViewById(grid);
		// Renders the grid cell at this position and returns its number text.
		return (TextView) g.getAdapter().getView(position, null, g).findViewById(R.id.textView_number);
	}

	/** The list's papers, once the first page has come. */
	private static Adapter papers(final ExerciseActivity list) throws Exception {
		// The ListView's adapter is a HeaderViewListAdapter around the paper adapter. The wait
		// lasts until it is set and the inner adapter has at least one paper. The inner adapter is
		// returned so that positions skip any header rows.
		final ListView lv = (ListView) list.findViewById(R.id.listview);
		waitFor(() -> lv.getAdapter() != null && ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter().getCount() > 0);
		return ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
	}

	private static View row(ExerciseActivity list) throws Exception {
		ListView lv = (ListView) list.findViewById(R.id.listview);
		// Always renders position 0, the first paper, and the tests expect the student to see a
		// single paper.
		return papers(list).getView(0, null, lv);
	}

	private int colour(int id) {
		// Resolves a colour resource to the same int that getCurrentTextColor returns, so the two
		// can be compared directly.
		return app.getResources().getColor(id);
	}

	private static String text(Object a, int id) {
		// Accepts an Activity or a View, and anything else fails the cast to View.
		View v = a instanceof Activity ? ((Activity) a).findViewById(id) : ((View) a).findViewById(id);
		return ((TextView) v).getText().toString();
	}
}
