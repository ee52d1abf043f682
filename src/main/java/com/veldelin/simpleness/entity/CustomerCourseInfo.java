/*
 * Holds one of a user's courses as public fields, with no methods or checks.
 */
package com.veldelin.simpleness.entity;

public class CustomerCourseInfo {

	/**
	 * 课程封面路径
	 */
	public String coursePhoto;

	/**
	 * 课程名称
	 */
	public String courseTitle;

	/**
	 * 课程类型
	 */
	public String courseType;

	/**
	 * 用户课程的id
	 */
	public int courseId;

	/**
	 * 课程学习百分比
	 */
	public int studyProgress;

}
