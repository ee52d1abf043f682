/*
 * Turns JSON strings from the course service into the app's entity objects. It builds three kinds
 * of result: a list of comments with their replies, a test paper split into single-choice,
 * multiple-choice and true/false sections, and a course's details with its child courses and
 * content outline. Each static method is independent: it builds its own org.json tree from its
 * input and copies fields into new objects. parserComment absorbs every failure and returns an
 * empty list, while CourseTestInfoJson and CourseInfoJson let JSON errors reach the caller. Test
 * questions that are not pure text are parsed but not stored.
 */
package com.veldelin.simpleness.utils;

import com.veldelin.simpleness.entity.ChildrenCourse;
import com.veldelin.simpleness.entity.CourseContent;
import com.veldelin.simpleness.entity.CourseInfo;
import com.veldelin.simpleness.entity.FirstLayerComment;
import com.veldelin.simpleness.entity.SecondLayerComment;
import com.veldelin.simpleness.exercise.ExercisesContent;
import com.veldelin.simpleness.exercise.JudgeExercisesContent;
import com.veldelin.simpleness.exercise.MultipleExercisesContent;
import com.veldelin.simpleness.exercise.SingleExercisesContent;
import com.veldelin.simpleness.exercise.TestPaper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonUtil {
	/**
	 * Reads result.list as top-level comments, each with its replies under responseDTOList.list;
	 * every field uses the opt getters, so a missing string becomes "", a missing number 0 and a
	 * missing flag false.
	 */
	public static LinkedList<FirstLayerComment> parserComment(String json) {
		LinkedList<FirstLayerComment> list = new LinkedList<FirstLayerComment>();
		try {
			JSONObject jsonObject = new JSONObject(json);
			// A response without a success key counts as successful; only an explicit false
			// aborts, and the catch below turns that into an empty list.
			boolean isSuccess = jsonObject.optBoolean("success", true);
			if (!isSuccess) {
				throw new Exception();
			}
			// If result, its list, or a comment's responseDTOList is absent, the next dereference
			// throws and the method returns an empty list.
			JSONObject result = jsonObject.optJSONObject("result");
			JSONArray allComment = result.optJSONArray("list");
			for (int i = 0; i < allComment.length(); i++) {
				// The cast expects every array entry to be an object; any other element type
				// throws and also empties the result.
				JSONObject firstLayerComment = (JSONObject) allComment.opt(i);
				FirstLayerComment flc = new FirstLayerComment();
				flc.setOnlineQAUserName(firstLayerComment.optString("onlineQAUserName"));
				flc.setOnlineQAUserScreenName(firstLayerComment.optString("onlineQAUserScreenName"));
				flc.setItemType(firstLayerComment.optString("itemType"));
				flc.setContent(firstLayerComment.optString("content"));
				flc.setSource(firstLayerComment.optString("source"));
				flc.setCourseTitle(firstLayerComment.optString("courseTitle"));
				flc.setPhotoUrl(firstLayerComment.optString("photoUrl"));
				flc.setCourseType(firstLayerComment.optString("courseType"));
				flc.setPostTime(firstLayerComment.optString("postTime"));
				flc.setCanDelete(firstLayerComment.optBoolean("canDelete"));
				flc.setCanResponse(firstLayerComment.optBoolean("canResponse"));
				flc.setCourseId(firstLayerComment.optInt("courseId"));
				flc.setItemId(firstLayerComment.optInt("itemId"));
				flc.setId(firstLayerComment.optInt("id"));
				flc.setOnlineQAUserId(firstLayerComment.optInt("onlineQAUserId"));
				JSONObject responseDTOList = firstLayerComment.optJSONObject("responseDTOList");
				JSONArray secondLayerCommentsArray = responseDTOList.optJSONArray("list");
				LinkedList<SecondLayerComment> secondLayerComments = new LinkedList<SecondLayerComment>();
				for (int j = 0; j < secondLayerCommentsArray.length(); j++) {
					JSONObject secondLayerComment = (JSONObject) secondLayerCommentsArray.opt(j);
					SecondLayerComment slc = new SecondLayerComment();
					slc.setContent(secondLayerComment.optString("content"));
					slc.setScreenName(secondLayerComment.optString("screenName"));
					slc.setUserName(secondLayerComment.optString("userName"));
					slc.setPhotoUrl(secondLayerComment.optString("photoUrl"));
					slc.setPostTime(secondLayerComment.optString("postTime"));
					slc.setId(secondLayerComment.optInt("id"));
					slc.setRespondentId((secondLayerComment.optInt("respondentId")));
					slc.setCanDelete(secondLayerComment.optBoolean("canDelete"));
					secondLayerComments.add(slc);
				}
				flc.setSecondLayerComments(secondLayerComments);
				list.add(flc);
			}

		} catch (Exception e) {
			// The partly filled list is replaced, so callers get either all comments or none.
			list = new LinkedList<FirstLayerComment>();
		}
		return list;

	}

	/**
	 * Builds a TestPaper from result: its id, then topicQuestions.list, whose entries are question
	 * groups of type "1", "2" or "3", stored as the single, multiple and judge sections. Groups of
	 * any other type are skipped. Any missing required key makes a get call throw, and that
	 * exception reaches the caller.
	 */
	public static TestPaper CourseTestInfoJson(String topicList) throws Exception {
		JSONObject topicListObject = null;
		JSONObject toplist = new JSONObject(topicList);
		topicListObject = toplist.getJSONObject("result");
		if (topicListObject == null)
			return null;
		TestPaper paper = null;
		ExercisesContent ec = null;
		LinkedHashMap<String, String> optionContent = null;
		String answer = null;
		String resultId = topicListObject.getString("id");
		JSONObject topicQuestions = topicListObject.getJSONObject("topicQuestions");
		JSONArray topicListJsonArray = topicQuestions.getJSONArray("list");
		paper = new TestPaper();
		paper.setResultId(resultId);
		// These section objects and their lists live across the whole group loop, so two groups of
		// the same type share one list: both groups' questions end up in it, and the section keeps
		// the later group's name.
		SingleExercisesContent sc = new SingleExercisesContent();
		MultipleExercisesContent mc = new MultipleExercisesContent();
		JudgeExercisesContent jc = new JudgeExercisesContent();
		LinkedList<ExercisesContent> scExercisesContentlist = new LinkedList<ExercisesContent>();
		LinkedList<ExercisesContent> mcExercisesContentlist = new LinkedList<ExercisesContent>();
		LinkedList<ExercisesContent> jcExercisesContentlist = new LinkedList<ExercisesContent>();
		for (int i = 0; i < topicListJsonArray.length(); i++) {
			System.out.println("-------------------->" + i);
			JSONObject tiXing = topicListJsonArray.getJSONObject(i);
			String type = tiXing.getString("type");
			System.out.println("asdasdasdasd======" + type);
			if (type.equals("1") || type.equals("2") || type.equals("3")) {
				String tiXingName = tiXing.getString("name");
				JSONObject questionList = tiXing.getJSONObject("questionList");
				JSONArray questionListArray = questionList.getJSONArray("list");
				for (int j = 0; j < questionListArray.length(); j++) {
					// flag stays true only while the question is plain text with no audio; any
					// audio, or any non-text stem, analysis or option part clears it, and the
					// question is then read but not stored.
					Boolean flag = true;
					StringBuffer sbQuestionContent = new StringBuffer();
					StringBuffer sbAnalysisContent = new StringBuffer();
					ec = new ExercisesContent();
					JSONObject ti = questionListArray.getJSONObject(j);
					String score = ti.getString("score");
					System.out.println("------------" + ti.getString("audioName"));
					// getString throws when audioName is absent, so the key must be present; only
					// a value whose text is exactly "null" counts as no audio.
					if (ti.getString("audioName") != null && !ti.getString("audioName").equals("null")) {
						flag = false;
						System.out.println("asdasdasdasdasd");
					}
					JSONObject questionContentList = ti.getJSONObject("content");
					JSONArray questionContentArray = questionContentList.getJSONArray("list");
					// Stem text parts are joined with a newline after every part except the last,
					// e.g. parts [a, b, c] give "a\nb\nc", and a single part [a] gives "a".
					for (int tiGanContent = 0; tiGanContent < questionContentArray.length(); tiGanContent++) {
						JSONObject questionContentObject = questionContentArray.getJSONObject(tiGanContent);
						String questionType = questionContentObject.getString("type");

						if (questionType.equals("text")) {
							String tiGan = questionContentObject.getString("content");
							if (questionContentArray.length() - 1 == tiGanContent) {
								sbQuestionContent.append(tiGan);
							} else {
								if (questionContentArray.length() == 1) {
									sbQuestionContent.append(tiGan);
								}
								sbQuestionContent.append(tiGan + "\n");
							}
						} else {
							flag = false;
						}
					}
					JSONObject analysis;
					// A question without an analysis object is skipped outright and never stored.
					try {
						analysis = ti.getJSONObject("analysis");
					} catch (Exception e) {
						flag =false;
						continue;
					}
					if (analysis == null) {
						flag = false;
						continue;
					}
					JSONArray analysisArray = analysis.getJSONArray("list");
					// An empty analysis list stores a single space rather than an empty string.
					if (analysisArray == null || analysisArray.length() == 0) {
						sbAnalysisContent.append(" ");
					} else {
						// Analysis text parts use the same newline joining as the stem.
						for (int jieXiContent = 0; jieXiContent < analysisArray.length(); jieXiContent++) {
							JSONObject analysisContent = analysisArray.getJSONObject(jieXiContent);
							String analysistype = analysisContent.getString("type");
							if (analysistype.equals("text")) {
								String content = analysisContent.getString("content");
								
								if (analysisArray.length() - 1 == jieXiContent) {
									sbAnalysisContent.append(content);
								} else {
									if (analysisArray.length() == 1) {
										sbAnalysisContent.append(content);
									}
									sbAnalysisContent.append(content + "\n");
								}
							} else {
								flag = false;
							}
						}
					}
					JSONObject answerSlotList = ti.getJSONObject("answerSlotList");
					JSONArray answerSlotListArray = answerSlotList.getJSONArray("list");
					// Questions with no answer slot are skipped; otherwise only the first slot
					// supplies the answer and the options.
					if (answerSlotListArray == null || answerSlotListArray.length() == 0) {
						flag = false;
						continue;
					}
					System.out.println("_________~~~~" + sbQuestionContent);

					System.out.println("_________~~~~" + answerSlotListArray);
					JSONObject answerListItem = answerSlotListArray.getJSONObject(0);
					// answer is reassigned for each question, so a stored question always carries
					// the answer read here.
					answer = answerListItem.getString("objectiveAnswer");
					JSONObject optionList = answerListItem.getJSONObject("optionList");
					JSONArray optionListArray = optionList.getJSONArray("list");
					// A fresh map per question, keyed by each option's rank string; LinkedHashMap
					// keeps options in array order, and a repeated rank replaces the earlier text
					// while keeping its first position.
					optionContent = new LinkedHashMap<String, String>();
					if (optionListArray == null || optionListArray.length() == 0) {
						flag = false;
						continue;
					}
					int optionListArrayLength = optionListArray.length();
					for (int k = 0; k < optionListArrayLength; k++) {
						JSONObject optionItemContent = optionListArray.getJSONObject(k);
						JSONObject optionContentJson = optionItemContent.getJSONObject("content");
						String rank = optionItemContent.getString("rank");
						JSONArray contentArray = optionContentJson.getJSONArray("list");
						StringBuffer optionlistItemContent = new StringBuffer();
						// Option parts are joined like the stem, and the map entry for this rank
						// is overwritten on every text part. For parts [x, y] the stored value is
						// "x\n" and then "x\ny".
						for (int optionContentItem = 0; optionContentItem < contentArray.length(); optionContentItem++) {
							JSONObject contentArrayItem = contentArray.getJSONObject(optionContentItem);
							String optionContentType = contentArrayItem.getString("type");
							if (optionContentType.equals("text")) {
								String strOption = contentArrayItem.getString("content");
								if (contentArray.length() - 1 == optionContentItem) {
									optionlistItemContent.append(strOption);
								} else {
									if (contentArray.length() == 1) {
										optionlistItemContent.append(strOption);
									}
									optionlistItemContent.append(strOption + "\n");
								}
								optionlistItemContent.toString();
								optionContent.put(rank, optionlistItemContent.toString());
								System.out.println("_______________________" + optionlistItemContent.toString());
							} else {
								flag = false;
							}

						}

					}
					// The three branches differ only in which list receives the question.
					if(flag){
						if (type.equals("1")) {
							ec.setScore(score);
							ec.setQuestionContent(sbQuestionContent.toString());
							ec.setAnalysis(sbAnalysisContent.toString());
							ec.setOptionContent(optionContent);
							ec.setAnswer(answer);
							scExercisesContentlist.add(ec);
						} else if (type.equals("2")) {
							ec.setScore(score);
							ec.setQuestionContent(sbQuestionContent.toString());
							ec.setAnalysis(sbAnalysisContent.toString());
							ec.setOptionContent(optionContent);
							ec.setAnswer(answer);
							mcExercisesContentlist.add(ec);
						} else if (type.equals("3")) {
							ec.setScore(score);
							ec.setQuestionContent(sbQuestionContent.toString());
							ec.setAnalysis(sbAnalysisContent.toString());
							ec.setOptionContent(optionContent);
							ec.setAnswer(answer);
							jcExercisesContentlist.add(ec);
						}
					}
				}
				// The section is assigned after every group of its type, so a group whose
				// questions were all dropped still yields a section, with an empty list if no
				// earlier group of that type added any.
				if (type.equals("1")) {
					sc.setExercisesContentList(scExercisesContentlist);
					sc.setName(tiXingName);
					paper.setSingleList(sc);
				} else if (type.equals("2")) {
					mc.setExercisesContentList(mcExercisesContentlist);
					mc.setName(tiXingName);
					paper.setMultipleList(mc);
				} else if (type.equals("3")) {
					jc.setExercisesContentList(jcExercisesContentlist);
					jc.setName(tiXingName);
					paper.setJudgeList(jc);
				}
			}
		}
		// Sections for types absent from the input are never set on the paper.
		return paper;
	}

	/**
	 * Builds a CourseInfo from the top-level objects overviewInfo and descriptionInfo, which are
	 * required, plus the optional organizationId, collected, childrenCourseList and
	 * courseContentList. Errors on required keys or malformed values reach the caller.
	 */
	public static CourseInfo CourseInfoJson(String json) throws Exception {
		System.out.println("解析后======" + json);
		JSONObject overviewInfojson = new JSONObject(json);
		JSONObject overviewInfo = overviewInfojson.getJSONObject("overviewInfo");

		CourseInfo courseinfo = new CourseInfo();
		courseinfo.setId(overviewInfo.getString("id"));
		// organizationId sits at the top level, not inside overviewInfo; when it is absent or
		// unreadable it becomes "".
		try {
			String organizationId = new JSONObject(json).getString("organizationId");
			courseinfo.setOrganizationId(organizationId);
		} catch (Exception e) {
			courseinfo.setOrganizationId("");
		}

		courseinfo.setCourseTitle(overviewInfo.getString("courseTitle"));
		courseinfo.setOwner(overviewInfo.getString("owner"));
		courseinfo.setPhotoUrl(overviewInfo.getString("photoUrl"));
		courseinfo.setCoursePhoto(overviewInfo.getString("coursePhotoUrl"));
		courseinfo.setLargeCoursePhoto(overviewInfo.getString("largeCoursePhoto"));
		// getLong accepts a number or a numeric string and throws for anything else.
		courseinfo.setCreateTime(overviewInfo.getLong("createTime"));
		courseinfo.setCourseType(overviewInfo.getString("courseType"));
		courseinfo.setTotalLength(overviewInfo.getString("totalLength"));
		courseinfo.setStudyTimes(overviewInfo.getString("studyTimes"));
		courseinfo.setCommentCnt(overviewInfo.getString("commentCnt"));
		courseinfo.setCanRead(overviewInfo.getBoolean("canRead"));
		// collected is also read from the top level and defaults to false when missing.
		try {
			boolean collected = new JSONObject(json).getBoolean("collected");
			courseinfo.setCollected(collected);
		} catch (Exception e) {
			courseinfo.setCollected(false);
		}
		courseinfo.setPrice(overviewInfo.getDouble("price"));
		courseinfo.setExternalLink(overviewInfo.getBoolean("isExternalLink"));
		courseinfo.setFree(overviewInfo.getBoolean("isFree"));
		courseinfo.setDownload(overviewInfo.getBoolean("downloadEnabled"));
		// These two fields stay unset when overviewInfo lacks them, unlike the fields above, which
		// throw when missing.
		if (overviewInfo.has("snapshotId")) {
			courseinfo.setSnapshotId(overviewInfo.getString("snapshotId"));
		}
		if (overviewInfo.has("threewinType")) {
			courseinfo.setThreewinType(overviewInfo.getString("threewinType"));
		}
		JSONObject descriptionInfoJson = new JSONObject(json);
		JSONObject descriptionInfo = descriptionInfoJson.getJSONObject("descriptionInfo");
		courseinfo.setFTopicTitle(descriptionInfo.getString("FTopicTitle"));
		courseinfo.setTTopicTitle(descriptionInfo.getString("TTopicTitle"));
		courseinfo.setSTopicTitle(descriptionInfo.getString("STopicTitle"));
		courseinfo.setDescription(descriptionInfo.getString("description"));
		courseinfo.setTags(descriptionInfo.getString("tags"));
		JSONArray childrenCourseListJsonArray;
		JSONObject childrenCourseItem = null;
		// Child courses are set only when childrenCourseList exists and its list is not null;
		// otherwise the setter is never called. Each child needs all five string keys.
		if (new JSONObject(json).has("childrenCourseList")) {
			JSONObject childrenCourseListJson = new JSONObject(json);
			JSONObject childrenCourseList = childrenCourseListJson.getJSONObject("childrenCourseList");
			if (!childrenCourseList.isNull("list")) {
				childrenCourseListJsonArray = childrenCourseList.getJSONArray("list");

				ChildrenCourse childrencourse;
				List<ChildrenCourse> childrenCourseLists = new ArrayList<ChildrenCourse>();
				for (int i = 0; i < childrenCourseListJsonArray.length(); i++) {
					childrenCourseItem = (JSONObject) childrenCourseListJsonArray.opt(i);
					childrencourse = new ChildrenCourse();
					childrencourse.setId(childrenCourseItem.getString("id"));
					childrencourse.setCourseTitle(childrenCourseItem.getString("courseTitle"));
					childrencourse.setDescription(childrenCourseItem.getString("description"));
					childrencourse.setPhotoUrl(childrenCourseItem.getString("photoUrl"));
					childrencourse.setSnapShotId(childrenCourseItem.getString("snapShotId"));
					childrenCourseLists.add(childrencourse);
				}
				courseinfo.setChildrenCourseLists(childrenCourseLists);
			}
		}
		JSONArray courseContentListJsonArray;
		JSONObject courseContentItem = null;
		// The outline is parsed only when courseContentList exists and its text is neither "null"
		// nor empty, and in every other case the else branch sets an empty list. When the check
		// passes but list is null, neither branch sets anything.
		if (new JSONObject(json).has("courseContentList")
				&& !new JSONObject(json).getString("courseContentList").equals("null")
				&& !new JSONObject(json).getString("courseContentList").equals("")) {
			JSONObject courseContentListJson = new JSONObject(json);
			JSONObject courseContentList = courseContentListJson.getJSONObject("courseContentList");
			if (!courseContentList.isNull("list")) {
				courseContentListJsonArray = courseContentList.getJSONArray("list");

				CourseContent coursecontent;
				LinkedList<CourseContent> courseContentLists = new LinkedList<CourseContent>();
				for (int i = 0; i < courseContentListJsonArray.length(); i++) {
					courseContentItem = (JSONObject) courseContentListJsonArray.opt(i);
					coursecontent = new CourseContent();
					coursecontent.setContentTitle(courseContentItem.optString("contentTitle"));
					// Number and flag fields fall back to 0 or false when missing, but id is
					// required, and getInt throws without it.
					coursecontent.setStudyProgress(courseContentItem.optInt("studyProgress"));
					coursecontent.setLevel(courseContentItem.optInt("level"));
					coursecontent.setIslesson(courseContentItem.optBoolean("lesson"));
					coursecontent.setPaperId(courseContentItem.optString("paperId"));
					coursecontent.setCanSkipTest(courseContentItem.optBoolean("canSkipTest"));
					coursecontent.setPaperName(courseContentItem.optString("paperName"));
					coursecontent.setFalg(courseContentItem.optString("paperHasQuestion"));
					coursecontent.setThreewinType(courseContentItem.optString("threewinType"));
					coursecontent.setContentType(courseContentItem.optString("contentType"));
					coursecontent.setId(courseContentItem.getInt("id"));
					// timesLeft alone defaults to -1 rather than 0, which keeps an absent count
					// apart from a count of zero.
					coursecontent.setTimesLeft(courseContentItem.optInt("timesLeft", -1));
					coursecontent.setLessonType(courseContentItem.optInt("lessonType"));
					// The text "null" maps to 0, and any other value must parse as an int. A
					// missing key comes back from optString as "", so Integer.parseInt throws a
					// NumberFormatException out of the method.
					String parentId = courseContentItem.optString("parentId");
					int parentIdNumber;
					if (parentId.equals("null")) {
						parentIdNumber = 0;
					} else {
						parentIdNumber = Integer.parseInt(parentId);
					}
					coursecontent.setParentId(parentIdNumber);
					// convertStatus is copied only when present, since getString would throw
					// otherwise.
					if (courseContentItem.has("convertStatus")) {
						coursecontent.setConvertStatus(courseContentItem.getString("convertStatus"));
					}
					courseContentLists.add(coursecontent);
				}
				courseinfo.setCourseContentLists(courseContentLists);

			}
		} else {
			courseinfo.setCourseContentLists(new LinkedList<CourseContent>());
		}
		return courseinfo;
	}
}
