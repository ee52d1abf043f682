/*
 * Serializable question parsed from the server: score, stem, analysis, answer and an ordered map
 * of options. Every value is a String, and the option map must stay Serializable for the whole
 * paper to serialize.
 */
package com.veldelin.simpleness.exercise;

import java.io.Serializable;
import java.util.LinkedHashMap;

/**
 * 一道题(从服务器解析所得), 随 TestPaper 一起序列化
 */
public class ExercisesContent implements Serializable {
	private static final long serialVersionUID = 1L;

	private String score;//分数
	private String questionContent;//题干
	private String analysis;//解析
	/**
	 * LinkedHashMap keeps options in insertion order, so iterating it yields them in the order
	 * they were parsed.
	 */
	private LinkedHashMap<String, String> optionContent;//选项, 以 rank 为键
	private String answer;//答案, 多选题以逗号分隔

	public String getScore() {
		return score;
	}
	public void setScore(String score) {
		this.score = score;
	}
	public String getQuestionContent() {
		return questionContent;
	}
	public void setQuestionContent(String questionContent) {
		this.questionContent = questionContent;
	}
	public String getAnalysis() {
		return analysis;
	}
	public void setAnalysis(String analysis) {
		this.analysis = analysis;
	}
	public LinkedHashMap<String, String> getOptionContent() {
		return optionContent;
	}
	public void setOptionContent(LinkedHashMap<String, String> optionContent) {
		this.optionContent = optionContent;
	}
	public String getAnswer() {
		return answer;
	}
	public void setAnswer(String answer) {
		this.answer = answer;
	}

}
