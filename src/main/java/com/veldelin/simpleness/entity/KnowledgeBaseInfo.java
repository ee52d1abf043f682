/*
 * Data passed along when collecting or sharing an item. Only id is public; the photo, title,
 * description, names and service type are private and have setters only.
 */
package com.veldelin.simpleness.entity;

/**
 * @description 专业、科目、课程的信息, 收藏和分享时传递
 */
public class KnowledgeBaseInfo {

	public String id;
	private String coursePhoto;
	private String title;
	private String description;
	private String screenName;
	private String username;
	/**
	 * 服务类型, 课程为 "cs"
	 */
	private String serviceType;

	public void setId(String id) {
		this.id = id;
	}

	public void setCoursePhoto(String coursePhoto) {
		this.coursePhoto = coursePhoto;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public void setServiceType(String serviceType) {
		this.serviceType = serviceType;
	}

}
