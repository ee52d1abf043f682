/*
 * Serializable local-database row for one question. Every value is a String, including the
 * question number, score, correctness flag and option count. Callers therefore parse numbers
 * themselves and test the flag against text. Up to eight options, A to H, are kept; each has a
 * getter and setter except H, which has only a setter.
 */
package com.veldelin.simpleness.entity;

import java.io.Serializable;

/**
 * @description 本地数据库中的一道题, 各值均以字符串保存
 */
public class newExercisesContent implements Serializable {

	/**
	 * Kept fixed so saved question objects stay readable after compatible field changes.
	 */
	private static final long serialVersionUID = 1L;

	// 题号(从1开始)
	private String id;
	// 试卷id
	private String paperId;
	// 题干
	private String titlecontent;
	// 选项, 存为 "键_内容", 如 "A_foo"
	private String optionA;
	/**
	 * Options B to H use the same key_text form; for instance, "C_blue" carries key C and text
	 * blue.
	 */
	private String optionB;
	private String optionC;
	private String optionD;
	private String optionE;
	private String optionF;
	private String optionG;
	private String optionH;
	// 用户选的答案
	private String userOption;
	// 是否答对, "true" 或 "false"
	private String record;
	// 每题分数
	private String perScore;
	// 正确答案, 多个用逗号分隔
	private String answer;
	// 解析
	private String analysis;
	// 题型
	private String type;
	// 选项个数
	private String analysize;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPaperId() {
		return paperId;
	}

	public void setPaperId(String paperId) {
		this.paperId = paperId;
	}

	public String getTitlecontent() {
		return titlecontent;
	}

	public void setTitlecontent(String titlecontent) {
		this.titlecontent = titlecontent;
	}

	public String getOptionA() {
		return optionA;
	}

	public void setOptionA(String optionA) {
		this.optionA = optionA;
	}

	public String getOptionB() {
		return optionB;
	}

	public void setOptionB(String optionB) {
		this.optionB = optionB;
	}

	public String getOptionC() {
		return optionC;
	}

	public void setOptionC(String optionC) {
		this.optionC = optionC;
	}

	public String getOptionD() {
		return optionD;
	}

	public void setOptionD(String optionD) {
		this.optionD = optionD;
	}

	public String getOptionE() {
		return optionE;
	}

	public void setOptionE(String optionE) {
		this.optionE = optionE;
	}

	public String getOptionF() {
		return optionF;
	}

	public void setOptionF(String optionF) {
		this.optionF = optionF;
	}

	public String getOptionG() {
		return optionG;
	}

	public void setOptionG(String optionG) {
		this.optionG = optionG;
	}

	public void setOptionH(String optionH) {
		this.optionH = optionH;
	}

	public String getUserOption() {
		return userOption;
	}

	public void setUserOption(String userOption) {
		this.userOption = userOption;
	}

	/**
	 * Returns the text flag, so compare it with "true"; it is null until setRecord is called.
	 */
	public String getRecord() {
		return record;
	}

	public void setRecord(String record) {
		this.record = record;
	}

	/**
	 * The score is text, so "2.5" must be parsed with Double.parseDouble; Integer.parseInt would
	 * throw on it.
	 */
	public String getPerScore() {
		return perScore;
	}

	public void setPerScore(String perScore) {
		this.perScore = perScore;
	}

	/**
	 * A question with several correct answers holds their keys joined by commas. For example,
	 * "A,C" split on "," gives A and C, to compare with the chosen keys.
	 */
	public String getAnswer() {
		return answer;
	}

	public void setAnswer(String answer) {
		this.answer = answer;
	}

	public String getAnalysis() {
		return analysis;
	}

	public void setAnalysis(String analysis) {
		this.analysis = analysis;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getAnalysize() {
		return analysize;
	}

	public void setAnalysize(String analysize) {
		this.analysize = analysize;
	}

}
