/*
 * Serializable holder for a test paper passed between the quiz screens. It carries a result id,
 * the single-choice, multiple-choice and judge question groups, and, after submission, the checked
 * option positions for each question. It has only getters and setters, so the groups and lists it
 * holds are the same objects that were set on it.
 */
package com.veldelin.simpleness.exercise;

import java.io.Serializable;
import java.util.LinkedList;

public class TestPaper implements Serializable{
	/**
	 * Fixed version id for Java serialization.
	 */
	private static final long serialVersionUID = 1L;
	
	private String resultId;//答题结果的ID
	private SingleExercisesContent singleList;//单选题列表
	private MultipleExercisesContent multipleList;//多选题列表
	private JudgeExercisesContent judgeList;//判断题列表
	/**
	 * One list per question in quiz order (single, multiple, judge) holding the checked option
	 * positions. It stays null until set.
	 */
	LinkedList<LinkedList<Integer>> userCheckedAnswerList; 
	public LinkedList<LinkedList<Integer>> getUserCheckedAnswerList() {
		return userCheckedAnswerList;
	}
	public void setUserCheckedAnswerList(
			LinkedList<LinkedList<Integer>> userCheckedAnswerList) {
		this.userCheckedAnswerList = userCheckedAnswerList;
	}
	public String getResultId() {
		return resultId;
	}
	public void setResultId(String resultId) {
		this.resultId = resultId;
	}
	public SingleExercisesContent getSingleList() {
		return singleList;
	}
	public void setSingleList(SingleExercisesContent singleList) {
		this.singleList = singleList;
	}
	public MultipleExercisesContent getMultipleList() {
		return multipleList;
	}
	public void setMultipleList(MultipleExercisesContent multipleList) {
		this.multipleList = multipleList;
	}
	public JudgeExercisesContent getJudgeList() {
		return judgeList;
	}
	public void setJudgeList(JudgeExercisesContent judgeList) {
		this.judgeList = judgeList;
	}
	
}
