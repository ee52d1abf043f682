/*
 * Holds one favourited course as public serializable fields, with no methods or checks.
 * coursePrice is a Double, so it reads null when absent, while the int counts default to 0.
 */
package com.veldelin.simpleness.entity;

import java.io.Serializable;

/**
 * 收藏课程的实体类
 */
public class FavoriteInfo implements Serializable{

	private static final long serialVersionUID = 1L;

	/**
	 * id
	 */
	public int id;

	/**
	 * 课程id
	 */
	public int courseId;

	/**
	 * 课程封面
	 */
	public String coursePhoto;

	/**
	 * 课程名称
	 */
	public String courseName;

	/**
	 * 课程描述
	 */
	public String courseDescription;

	/**
	 * 课程类型
	 */
	public String courseType;

	/**
	 * 教学者名称
	 */
	public String providerName;

	/**
	 * 机构名称
	 */
	public String organizationName;

	/**
	 * 课程价格
	 */
	public Double coursePrice;

	/**
	 * 课程内容数量
	 */
	public int courseContentCount;

}
