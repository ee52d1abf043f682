/*
 * Describes one downloaded course for a user and organization: title, type, cover path, download
 * time and a free flag, with two course ids, courseId and realCourseId. It can be built in one
 * step through the nine-argument constructor, or empty and then filled through setters. Every
 * accessor stores or returns its field unchanged.
 */
package com.veldelin.simpleness.entity;

import java.io.Serializable;

public class DownloadTask implements Serializable {
	
	/**
	 * Fixed serialization version, so serialized DownloadTask data stays readable while the class
	 * shape is unchanged.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * 用户id
	 */
	private int accountid;
	
	/**
	 * 机构id
	 */
	private int orgid;
	
	/**
	 * 课程标题
	 */
	private String courseTitle;
	
	/**
	 * 课程类型
	 */
	private String courseType;
	
	/**
	 * 课程的id
	 */
	private int courseId;
	
	/**
	 * Kept separately from courseId; the constructor takes it right after courseId, so swapping
	 * the two int arguments still compiles without warning.
	 */
	private int realCourseId;
	
	/**
	 * 课程封面路径
	 */
	private String coursePhotoPath;
	
	/**
	 * 课件下载时间
	 */
	private long downloadTime;
	/**
	 * 是否为免费课程
	 */
	private boolean isFree;
	
	/**
	 * Leaves ids and time at 0, the strings null and isFree false.
	 */
	public DownloadTask(){}
	
	public DownloadTask(int accountid, int orgid, String courseTitle,
			String courseType, int courseId,int realCourseId, String coursePhotoPath,long downloadTime, boolean isFree) {
		super();
		this.accountid = accountid;
		this.orgid = orgid;
		this.courseTitle = courseTitle;
		this.courseType = courseType;
		this.courseId = courseId;
		this.realCourseId = realCourseId;
		this.coursePhotoPath = coursePhotoPath;
		this.downloadTime = downloadTime;
		this.isFree = isFree;
	}
	
	
	public int getAccountid() {
		return accountid;
	}


	public void setAccountid(int accountid) {
		this.accountid = accountid;
	}


	public int getOrgid() {
		return orgid;
	}


	public void setOrgid(int orgid) {
		this.orgid = orgid;
	}


	public String getCourseTitle() {
		return courseTitle;
	}


	public void setCourseTitle(String courseTitle) {
		this.courseTitle = courseTitle;
	}


	public String getCourseType() {
		return courseType;
	}


	public void setCourseType(String courseType) {
		this.courseType = courseType;
	}


	public int getCourseId() {
		return courseId;
	}


	public void setCourseId(int courseId) {
		this.courseId = courseId;
	}


	public int getRealCourseId() {
		return realCourseId;
	}


	public void setRealCourseId(int realCourseId) {
		this.realCourseId = realCourseId;
	}


	public String getCoursePhotoPath() {
		return coursePhotoPath;
	}


	public void setCoursePhotoPath(String coursePhotoPath) {
		this.coursePhotoPath = coursePhotoPath;
	}


	public long getDownloadTime() {
		return downloadTime;
	}


	public void setDownloadTime(long downloadTime) {
		this.downloadTime = downloadTime;
	}


	/**
	 * Returns the isFree field; the property is exposed as free through isFree/setFree.
	 */
	public boolean isFree() {
		return isFree;
	}


	public void setFree(boolean isFree) {
		this.isFree = isFree;
	}
	
	
	
}
