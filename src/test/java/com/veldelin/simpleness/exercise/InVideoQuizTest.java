/*
 * Plays the in-course quiz screen from a paper parsed out of JsonUtilTest.PAPER. It ticks options
 * through rows rendered by the options adapter, advances with the next button, and follows the
 * started Intent to the answers list. The TestPaper carried in that Intent links the two screens
 * and holds each question's ticked positions.
 */
package com.veldelin.simpleness.exercise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.huishijiaoyu.R;
import com.veldelin.simpleness.http.JsonParse;
import com.veldelin.simpleness.utils.JsonUtilTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The quiz during a course: answer each question, submit, then read the answers with analysis. */
@RunWith(RobolectricTestRunner.class)
public class InVideoQuizTest {

	private static void tick(ListView options, int position) {
		// Renders a fresh row for the position and ticks its CheckBox, rather than touching a row
		// on screen.
		View row = options.getAdapter().getView(position, null, options);
		((CheckBox) row.findViewById(R.id.optionCheckBox)).setChecked(true);
	}

	@Test
	public void answeringEveryQuestionOpensTheAnswersWithTheTicks() throws Exception {
		Intent intent = new Intent().putExtra("testPaper", JsonParse.CourseTestInfoJson(JsonUtilTest.PAPER))
				.putExtra("canSkipTest", false);
		MultiplechoiceActivity_Playing quiz = Robolectric.buildActivity(MultiplechoiceActivity_Playing.class, intent)
				.setup().get();
		TextView next = (TextView) quiz.findViewById(R.id.nextExercise);
		ListView options = (ListView) quiz.findViewById(R.id.listView_choiceContent);
		assertEquals(View.GONE, quiz.findViewById(R.id.skip).getVisibility());
		assertEquals("1+1?", ((TextView) quiz.findViewById(R.id.title)).getText().toString());
		assertEquals(2, options.getAdapter().getCount());
		// Before any option is ticked, the next button has no click listener.
		assertFalse(next.hasOnClickListeners());

		tick(options, 1);
		next.performClick();
		assertEquals("Even\nnumbers?", ((TextView) quiz.findViewById(R.id.title)).getText().toString());
		// On the last question, the next button's label becomes the submit text.
		assertEquals("提交", next.getText().toString());
		tick(options, 0);
		tick(options, 2);
		next.performClick();

		Intent answers = shadowOf(quiz).getNextStartedActivity();
		assertEquals(AnswersListActivity.class.getName(), answers.getComponent().getClassName());
		TestPaper paper = (TestPaper) answers.getSerializableExtra("testPaper");
		// The ticked positions come back per question, in order: [1] for the first question and
		// [0, 2] for the second.
		assertEquals(Arrays.asList(1), paper.getUserCheckedAnswerList().get(0));
		assertEquals(Arrays.asList(0, 2), paper.getUserCheckedAnswerList().get(1));
		assertTrue(quiz.isFinishing());

		AnswersListActivity list = Robolectric.buildActivity(AnswersListActivity.class, answers).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.listView_answers);
		View second = rows.getAdapter().getView(1, null, rows);
		// The second row's correct option reads AC, the letters for positions 0 and 2, which match
		// the ticks made.
		assertEquals("AC", ((TextView) second.findViewById(R.id.correctOption)).getText().toString());
		assertEquals("because", ((TextView) second.findViewById(R.id.analysis)).getText().toString());
	}
}
