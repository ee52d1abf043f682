/*
 * Holds one exam paper's id, name and last push time as public fields.
 */
package com.veldelin.simpleness.entity;

public class ExerciseInfo {

	/**
	 * 考试试卷的ID
	 */
	public int examPaperId;

	/**
	 * 考试试卷名称
	 */
	public String examPaperName;

	/**
	 * 最后推送时间
	 */
	public String distTime;

}
