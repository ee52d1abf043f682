/*
 * Tests the org.json parsers in JsonUtil with bodies assembled from small string builders: text
 * wraps a string as a one-part content list, question builds a full question with its options, and
 * json swaps single for double quotes. PAPER and assertPaper are public because JsonParseTest
 * checks its own exam parser against them, so changes here affect both suites. Each parser is
 * checked for the fields it fills, the defaults it gives missing optional keys, and how it fails:
 * CourseInfoJson throws JSONException, CourseTestInfoJson throws, parserComment returns an empty
 * list.
 */
package com.veldelin.simpleness.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.veldelin.simpleness.entity.ChildrenCourse;
import com.veldelin.simpleness.entity.CourseContent;
import com.veldelin.simpleness.entity.CourseInfo;
import com.veldelin.simpleness.entity.FirstLayerComment;
import com.veldelin.simpleness.entity.SecondLayerComment;
import com.veldelin.simpleness.exercise.ExercisesContent;
import com.veldelin.simpleness.exercise.TestPaper;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.LinkedList;

/** The org.json parsers of the course detail screen (E20, E23, E46 in endpoints.md). */
@RunWith(RobolectricTestRunner.class)
public class JsonUtilTest {

	/** Single quotes keep the bodies readable; the server sends double quotes. */
	public static String json(String s) {
		// Every single quote is replaced, so no text in a body can hold an apostrophe.
		return s.replace('\'', '"');
	}

	private static String text(String s) {
		// The content format of the exam bodies: a list of typed parts, here a single text part.
		return "{'list':[{'type':'text','content':'" + s + "'}]}";
	}

	private static String question(String score, String audio, String content, String answer, String... options) {
		StringBuilder o = new StringBuilder();
		// Options get ranks 0, 1, 2 in the order given; for example question("2", "null",
		// text("1+1?"), "1", "1", "2") has option "1" at rank 0 and "2" at rank 1, and answer 1
		// points at "2".
		for (int i = 0; i < options.length; i++) {
			o.append(i > 0 ? "," : "").append("{'rank':'").append(i).append("','content':")
					.append(text(options[i])).append("}");
		}
		// audio is inserted as raw JSON, so "null" gives a JSON null and "'a.mp3'" a string; every
		// question carries the same analysis text.
		return "{'score':'" + score + "','audioName':" + audio + ",'content':" + content + ",'analysis':"
				+ text("because") + ",'answerSlotList':{'list':[{'objectiveAnswer':'" + answer
				+ "','optionList':{'list':[" + o + "]}}]}}";
	}

	/**
	 * An exam paper (E46); option ranks and objectiveAnswer are 0-based option positions, as the
	 * quiz screens read them: a single-choice group whose second question has audio and is dropped, a
	 * multiple-choice group, a true/false group whose question has a picture in its stem and is
	 * dropped, and a group of type 5 that is passed over.
	 */
	public static final String PAPER = json("{'result':{'id':'r9','topicQuestions':{'list':["
			+ "{'type':'1','name':'Single','questionList':{'list':[" + question("2", "null", text("1+1?"), "1", "1", "2")
			+ "," + question("2", "'a.mp3'", text("Listen"), "0", "x", "y") + "]}},"
			+ "{'type':'2','name':'Multiple','questionList':{'list':["
			+ question("3", "null", "{'list':[{'type':'text','content':'Even'},{'type':'text','content':'numbers?'}]}", "0,2", "2", "3", "4")
			+ "]}},"
			+ "{'type':'3','name':'Judge','questionList':{'list':["
			+ question("1", "null", "{'list':[{'type':'image','content':'/i.png'}]}", "0", "yes", "no") + "]}},"
			+ "{'type':'5','name':'Reading','questionList':{'list':[]}}]}}}");

	/** Checks the text-only questions of PAPER; both exam parsers must give this. */
	public static void assertPaper(TestPaper paper) {
		assertEquals("r9", paper.getResultId());
		LinkedList<ExercisesContent> single = paper.getSingleList().getExercisesContentList();
		assertEquals(1, single.size());
		assertEquals("1+1?", single.get(0).getQuestionContent());
		assertEquals("2", single.get(0).getScore());
		assertEquals("1", single.get(0).getAnswer());
		assertEquals("because", single.get(0).getAnalysis());
		// The keys come back in rank order, so the option map keeps insertion order.
		assertEquals(Arrays.asList("0", "1"), new LinkedList<String>(single.get(0).getOptionContent().keySet()));
		assertEquals("2", single.get(0).getOptionContent().get("1"));
		ExercisesContent multiple = paper.getMultipleList().getExercisesContentList().get(0);
		// The two text parts of the stem are joined with a newline.
		assertEquals("Even\nnumbers?", multiple.getQuestionContent());
		assertEquals(3, multiple.getOptionContent().size());
		assertEquals("0,2", multiple.getAnswer());
		// The only true/false question has an image stem, so its group is present but empty.
		assertTrue(paper.getJudgeList().getExercisesContentList().isEmpty());
	}

	/**
	 * A course with one child course and three contents: a chapter with lessonType -1 and a null
	 * parentId, a lesson under it with progress and a view limit, and a quiz under it that carries
	 * a paper.
	 */
	private static final String COURSE = json("{'organizationId':'12','collected':true,"
			+ "'overviewInfo':{'id':'31','courseTitle':'Algebra','owner':'Ann','photoUrl':'/p.png','coursePhotoUrl':'/c.png',"
			+ "'largeCoursePhoto':'/l.png','createTime':1500000000000,'courseType':'package','totalLength':'3600',"
			+ "'studyTimes':'5','commentCnt':'2','canRead':true,'price':9.5,'isExternalLink':false,'isFree':false,"
			+ "'downloadEnabled':true,'snapshotId':'77'},"
			+ "'descriptionInfo':{'FTopicTitle':'Maths','STopicTitle':'Algebra','TTopicTitle':'null','description':'About','tags':'x'},"
			+ "'childrenCourseList':{'list':[{'id':'41','courseTitle':'Part 1','description':'','photoUrl':'/k.png','snapShotId':'42'}]},"
			+ "'courseContentList':{'list':["
			+ "{'id':501,'contentTitle':'Chapter 1','lessonType':-1,'parentId':null},"
			+ "{'id':502,'contentTitle':'Lesson 1','lessonType':1,'parentId':'501','studyProgress':95,'contentType':'flv',"
			+ "'convertStatus':'done','timesLeft':3},"
			+ "{'id':503,'contentTitle':'Quiz','lessonType':7,'parentId':'501','paperId':'p9','paperName':'Quiz 1',"
			+ "'paperHasQuestion':'true','canSkipTest':true}]}}");

	@Test
	public void courseInfoJsonFillsTheCourseItsChildrenAndItsContents() throws Exception {
		CourseInfo info = JsonUtil.CourseInfoJson(COURSE);
		assertEquals("31", info.getId());
		assertEquals("12", info.getOrganizationId());
		assertTrue(info.getCollected());
		assertEquals("3600", info.getTotalLength());
		assertEquals("77", info.getSnapshotId());
		// The string "null" is kept as text, not turned into a null.
		assertEquals("null", info.getTTopicTitle());

		ChildrenCourse child = info.getChildrenCourseLists().get(0);
		assertEquals("41", child.getId());
		assertEquals("42", child.getSnapShotId());
		assertEquals("Part 1", child.getCourseTitle());
		assertEquals("", child.getDescription());
		assertEquals("/k.png", child.getPhotoUrl());

		LinkedList<CourseContent> contents = info.getCourseContentLists();
		assertEquals(3, contents.size());
		CourseContent chapter = contents.get(0), lesson = contents.get(1), quiz = contents.get(2);
		assertEquals(-1, chapter.getLessonType());
		// A null parentId becomes 0 and an absent timesLeft becomes -1.
		assertEquals(0, chapter.getParentId());
		assertEquals(-1, chapter.getTimesLeft());
		assertEquals(502, lesson.getId());
		assertEquals(501, lesson.getParentId());
		assertEquals("Lesson 1", lesson.getContentTitle());
		assertEquals(95, lesson.getStudyProgress());
		assertEquals("flv", lesson.getContentType());
		assertEquals("done", lesson.getConvertStatus());
		assertEquals(3, lesson.getTimesLeft());
		assertEquals(7, quiz.getLessonType());
		assertEquals("p9", quiz.getPaperId());
		assertEquals("Quiz 1", quiz.getPaperName());
		// paperHasQuestion is read as a string and exposed through getFalg.
		assertEquals("true", quiz.getFalg());
		assertTrue(quiz.isCanSkipTest());
		// convertStatus is absent for the quiz and stays null.
		assertNull(quiz.getConvertStatus());
	}

	@Test
	public void courseInfoJsonDefaultsTheOptionalPartsAndThrowsOnBadBodies() throws Exception {
		// Removes the two leading keys and cuts the body from childrenCourseList to the end,
		// closing the outer object with the brace.
		String bare = COURSE.replaceFirst("\"organizationId\":\"12\",\"collected\":true,", "")
				.replaceFirst(",\"childrenCourseList\".*", "}");
		CourseInfo info = JsonUtil.CourseInfoJson(bare);
		assertEquals("", info.getOrganizationId());
		assertFalse(info.getCollected());
		// A missing child list stays null while a missing content list becomes an empty list.
		assertNull(info.getChildrenCourseLists());
		assertTrue(info.getCourseContentLists().isEmpty());

		// A single content entry without an id is enough to fail the whole parse.
		for (String bad : new String[] { "", "{}", COURSE.replace("{\"id\":502,", "{") }) {
			try {
				JsonUtil.CourseInfoJson(bad);
				fail("no exception for " + bad);
			} catch (JSONException expected) {
			}
		}
	}

	@Test
	public void parserCommentFillsQuestionsWithTheirReplies() {
		// Two questions: the first with one reply, the second with an empty reply list.
		LinkedList<FirstLayerComment> comments = JsonUtil.parserComment(json("{'success':true,'result':{'list':[{"
				+ "'id':5,'itemId':66,'content':'Why?','photoUrl':'/u.png','postTime':'2015-01-02','canDelete':true,"
				+ "'canResponse':true,'onlineQAUserScreenName':'Bob','responseDTOList':{'list':["
				+ "{'id':8,'content':'Because.','screenName':'Ann','userName':'ann','photoUrl':'/a.png',"
				+ "'postTime':'2015-01-03','respondentId':5,'canDelete':false}]}},"
				+ "{'id':6,'itemId':67,'content':'Thanks','responseDTOList':{'list':[]}}]}}"));
		assertEquals(2, comments.size());
		assertEquals(66, comments.get(0).getItemId());
		assertEquals("Bob", comments.get(0).getOnlineQAUserScreenName());
		assertTrue(comments.get(0).isCanDelete());
		SecondLayerComment reply = comments.get(0).getSecondLayerComments().get(0);
		assertEquals(8, reply.getId());
		assertEquals("Because.", reply.getContent());
		assertEquals("Ann", reply.getScreenName());
		assertEquals("/a.png", reply.getPhotoUrl());
		assertEquals("2015-01-03", reply.getPostTime());
		assertFalse(reply.isCanDelete());
		// An empty responseDTOList gives an empty reply list, not null.
		assertTrue(comments.get(1).getSecondLayerComments().isEmpty());
	}

	@Test
	public void parserCommentGivesAnEmptyListOnFailure() {
		// success false discards entries that would otherwise parse.
		assertTrue(JsonUtil.parserComment(json("{'success':false,'result':{'list':[{'id':5,'responseDTOList':{'list':[]}}]}}")).isEmpty());
		// One entry without responseDTOList discards the entries before it as well.
		assertTrue(JsonUtil.parserComment(json("{'result':{'list':[{'id':5,'responseDTOList':{'list':[]}},{'id':6}]}}")).isEmpty());
		// Null and empty bodies give an empty list instead of throwing.
		assertTrue(JsonUtil.parserComment(null).isEmpty());
		assertTrue(JsonUtil.parserComment("").isEmpty());
	}

	@Test
	public void courseTestInfoJsonKeepsTheTextOnlyQuestionsPerType() throws Exception {
		assertPaper(JsonUtil.CourseTestInfoJson(PAPER));
	}

	@Test
	public void courseTestInfoJsonJoinsAnOptionsTextPartsInOrder() throws Exception {
		// Replaces the multiple-choice option "3" at rank 1 with two text parts; they come back
		// joined by a newline in their order.
		String twoParts = PAPER.replace(json(text("3")),
				json("{'list':[{'type':'text','content':'3'},{'type':'text','content':'or 5'}]}"));
		ExercisesContent multiple = JsonUtil.CourseTestInfoJson(twoParts).getMultipleList().getExercisesContentList().get(0);
		assertEquals("3\nor 5", multiple.getOptionContent().get("1"));
	}

	@Test
	public void courseTestInfoJsonThrowsOnBadBodies() {
		// replace removes the key from every question at once; an empty body, an empty object and
		// a result without topicQuestions must throw as well.
		String noAudioKey = PAPER.replace("\"audioName\":null,", "");
		for (String bad : new String[] { "", "{}", json("{'result':{'id':'r9'}}"), noAudioKey }) {
			try {
				JsonUtil.CourseTestInfoJson(bad);
				fail("no exception for " + bad);
			} catch (Exception expected) {
			}
		}
	}
}
