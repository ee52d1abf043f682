/*
 * Serializable node of a course outline. It links to its parent only through parentId, so the tree
 * is rebuilt by matching ids. One node type holds lesson fields (lesson and content type,
 * remaining views, conversion status) and paper fields (paper id and name, the has-questions flag,
 * the skip rule), plus a saved answer record. Because exercisesName is a non-transient field,
 * ExercisesName must itself be Serializable, or serializing the outline fails.
 */
package com.veldelin.simpleness.entity;

import com.veldelin.simpleness.exercise.ExercisesName;

import java.io.Serializable;

/**
 * @description 课程目录中的一项(章、节、课件或试卷), 随 CourseInfo 一起序列化
 */
public class CourseContent implements Serializable {

	/**
	 * Kept fixed so serialized outlines stay readable after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Other nodes point to this id through their parentId to mark themselves as its children.
	 */
	private int id;
	/**
	 * 上级目录的id, 没有上级时为0
	 */
	private int parentId;
	private String contentTitle;
	/**
	 * 学习进度(百分比)
	 */
	private int studyProgress;
	private int level;
	private boolean islesson;
	/**
	 * 课件类型, 如 -1、1、2、3、7、8 (7、8 为试卷)
	 */
	private int lessonType;
	/**
	 * 文件类型, 如 "swf"
	 */
	private String contentType;
	/**
	 * 剩余可看次数, 服务器未给出时为 -1
	 */
	private int timesLeft;
	/**
	 * 转码状态, 如 "doing"、"done_fail"
	 */
	private String convertStatus;
	/**
	 * Stored as the raw server string, like paperId and paperName below.
	 */
	private String threewinType;
	private String paperId;
	private String paperName;
	/**
	 * 试卷是否有题, "true" 或 "false"
	 */
	private String falg;
	private boolean canSkipTest;
	/**
	 * 本地保存的该试卷的答题记录
	 */
	private ExercisesName exercisesName;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getParentId() {
		return parentId;
	}

	public void setParentId(int parentId) {
		this.parentId = parentId;
	}

	public String getContentTitle() {
		return contentTitle;
	}

	public void setContentTitle(String contentTitle) {
		this.contentTitle = contentTitle;
	}

	/**
	 * Nothing here clamps the value, so the expected 0 to 100 range depends on what the server
	 * sends.
	 */
	public int getStudyProgress() {
		return studyProgress;
	}

	public void setStudyProgress(int studyProgress) {
		this.studyProgress = studyProgress;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setIslesson(boolean islesson) {
		this.islesson = islesson;
	}

	public int getLessonType() {
		return lessonType;
	}

	public void setLessonType(int lessonType) {
		this.lessonType = lessonType;
	}

	public String getContentType() {
		return contentType;
	}

	public void setContentType(String contentType) {
		this.contentType = contentType;
	}

	/**
	 * Check for -1 before treating the value as a count of remaining views.
	 */
	public int getTimesLeft() {
		return timesLeft;
	}

	public void setTimesLeft(int timesLeft) {
		this.timesLeft = timesLeft;
	}

	public String getConvertStatus() {
		return convertStatus;
	}

	public void setConvertStatus(String convertStatus) {
		this.convertStatus = convertStatus;
	}

	public String getThreewinType() {
		return threewinType;
	}

	public void setThreewinType(String threewinType) {
		this.threewinType = threewinType;
	}

	public String getPaperId() {
		return paperId;
	}

	public void setPaperId(String paperId) {
		this.paperId = paperId;
	}

	public String getPaperName() {
		return paperName;
	}

	public void setPaperName(String paperName) {
		this.paperName = paperName;
	}

	/**
	 * Returns the string form, so callers compare it with "true" instead of testing a boolean.
	 */
	public String getFalg() {
		return falg;
	}

	public void setFalg(String falg) {
		this.falg = falg;
	}

	public boolean isCanSkipTest() {
		return canSkipTest;
	}

	public void setCanSkipTest(boolean canSkipTest) {
		this.canSkipTest = canSkipTest;
	}

	public ExercisesName getExercisesName() {
		return exercisesName;
	}

	public void setExercisesName(ExercisesName exercisesName) {
		this.exercisesName = exercisesName;
	}

}
