/*
 * Serializable holder for one child course: id, title, description, image URL and snapshot id,
 * each a String with a plain getter and setter.
 */
package com.veldelin.simpleness.entity;

import java.io.Serializable;

/**
 * @description 课程下的子课程, 随 CourseInfo 一起序列化
 */
public class ChildrenCourse implements Serializable {

	/**
	 * Keeping this value fixed lets objects serialized earlier still load after compatible field
	 * changes; changing it makes them unreadable.
	 */
	private static final long serialVersionUID = 1L;

	private String id;
	private String courseTitle;
	private String description;
	private String photoUrl;
	private String snapShotId;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCourseTitle() {
		return courseTitle;
	}

	public void setCourseTitle(String courseTitle) {
		this.courseTitle = courseTitle;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public String getSnapShotId() {
		return snapShotId;
	}

	public void setSnapShotId(String snapShotId) {
		this.snapShotId = snapShotId;
	}

}
