package com.veldelin.simpleness.entity;

/**
 * @description 已报名课表
 */
public class Myclass {
	
	/**
	 * 课程Id
	 */
	public int courseId;
	/**
	 * 学习完课程内容比例
	 */
	public String studyProgress;
	/**
	 * 课程封面图地址
	 */
	public String coursePhotoUrl;
	/**
	 * 课程名称
	 */
	public String  courseTitle;
	/**
	 * 已学习课程内容个数
	 */
	public int watchCourseContentCount;
	/**
	 * 课程内容总个数
	 */
	public int courseContentCount;
	/**
	 * 课程价格
	 */
	public Double coursePrice;
	
	/**
	 * This is the only field without a default other than 0. studyProgress is a string and
	 * coursePrice a boxed Double that may be null.
	 */
	public int courseSnapshotInfoId;
}
