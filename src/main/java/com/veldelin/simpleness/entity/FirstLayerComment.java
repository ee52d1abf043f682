/*
 * Holds one question in a course Q&A thread together with its answers, which are kept as
 * SecondLayerComment objects in a linked list. The fields are package-private, so classes in the
 * same package can read them directly as well as through the getters and setters. Those accessors
 * store and return values unchanged, except for the answer list. Its getter substitutes an empty
 * list when none was set, so callers can iterate without a null check.
 */
package com.veldelin.simpleness.entity;

import java.util.LinkedList;

/**
 * Carries courseType and itemType as separate strings, and courseId alongside itemId, so a
 * question is tied both to a course and to an item within it.
 */
public class FirstLayerComment {

	/**
	 * 教学者名字
	 */
	String onlineQAUserName;

	/**
	 * 教学者昵称
	 */
	String onlineQAUserScreenName;

	/**
	 * true:提问者是自己,可删除,false:不可删除
	 */
	boolean canDelete;

	/**
	 * 课程类型
	 */
	String courseType;

	/**
	 * 该条提问所属的课程类型
	 */
	String itemType;

	/**
	 * 该条提问所属的课程id
	 */
	int courseId;

	/**
	 * 该条提问所属的课程条目id
	 */
	int itemId;

	/**
	 * 该提问的内容
	 */
	String content;

	/**
	 * 提问的id
	 */
	int id;

	/**
	 * 来源
	 */
	String source;

	/**
	 * 课程的名称
	 */
	String courseTitle;

	/**
	 * true:可以回复
	 */
	boolean canResponse;

	/***
	 * 回答者头像地址
	 */
	String photoUrl;

	/***
	 * 回答者id
	 */
	int onlineQAUserId;

	/**
	 * 问题发布时间
	 */
	String postTime;

	/**
	 * 所有回答的列表
	 */
	LinkedList<SecondLayerComment> secondLayerComments;

	public String getOnlineQAUserName() {
		return onlineQAUserName;
	}

	public void setOnlineQAUserName(String onlineQAUserName) {
		this.onlineQAUserName = onlineQAUserName;
	}

	public String getOnlineQAUserScreenName() {
		return onlineQAUserScreenName;
	}

	public void setOnlineQAUserScreenName(String onlineQAUserScreenName) {
		this.onlineQAUserScreenName = onlineQAUserScreenName;
	}

	public boolean isCanDelete() {
		return canDelete;
	}

	public void setCanDelete(boolean canDelete) {
		this.canDelete = canDelete;
	}

	public String getItemType() {
		return itemType;
	}

	public void setItemType(String itemType) {
		this.itemType = itemType;
	}

	public int getCourseId() {
		return courseId;
	}

	public void setCourseId(int courseId) {
		this.courseId = courseId;
	}

	public int getItemId() {
		return itemId;
	}

	public void setItemId(int itemId) {
		this.itemId = itemId;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getCourseTitle() {
		return courseTitle;
	}

	public void setCourseTitle(String courseTitle) {
		this.courseTitle = courseTitle;
	}

	/**
	 * Returns the stored list itself when present, so changes through it persist. Otherwise it
	 * returns a new empty list that is not saved, so adding to that list has no effect on this
	 * object.
	 */
	public LinkedList<SecondLayerComment> getSecondLayerComments() {
		if (secondLayerComments != null) {
			return secondLayerComments;
		} else {
			return new LinkedList<SecondLayerComment>();
		}
	}

	/**
	 * Accepts null, which makes later getSecondLayerComments calls return fresh empty lists.
	 */
	public void setSecondLayerComments(
			LinkedList<SecondLayerComment> secondLayerComments) {
		this.secondLayerComments = secondLayerComments;
	}

	public boolean isCanResponse() {
		return canResponse;
	}

	public void setCanResponse(boolean canResponse) {
		this.canResponse = canResponse;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public String getCourseType() {
		return courseType;
	}

	public void setCourseType(String courseType) {
		this.courseType = courseType;
	}

	public int getOnlineQAUserId() {
		return onlineQAUserId;
	}

	public void setOnlineQAUserId(int onlineQAUserId) {
		this.onlineQAUserId = onlineQAUserId;
	}

	/**
	 * postTime is kept as text, so any date handling or sorting by time needs parsing by the
	 * caller.
	 */
	public String getPostTime() {
		return postTime;
	}

	public void setPostTime(String postTime) {
		this.postTime = postTime;
	}
}
