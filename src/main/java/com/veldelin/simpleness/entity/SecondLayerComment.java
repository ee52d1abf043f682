/*
 * A reply under a question, with its text, author details, time and ids. The fields are
 * package-private, so classes in this package can read them directly. Other classes go through
 * getters, which exist only for content, screenName, photoUrl, postTime, id and canDelete.
 */
package com.veldelin.simpleness.entity;

/**
 * @description 对提问的回复(第二层评论)
 */
public class SecondLayerComment {

	/**
	 * 回复的内容
	 */
	String content;

	/**
	 * 回复者昵称
	 */
	String screenName;

	/**
	 * 回复者用户名
	 */
	String userName;

	/**
	 * 回复者头像地址
	 */
	String photoUrl;

	/**
	 * 回复时间
	 */
	String postTime;

	/**
	 * 回复的id
	 */
	int id;

	/**
	 * 被回复者id
	 */
	int respondentId;

	/**
	 * true:回复者是自己,可删除
	 */
	boolean canDelete;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getScreenName() {
		return screenName;
	}

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPhotoUrl() {
		return photoUrl;
	}

	public void setPhotoUrl(String photoUrl) {
		this.photoUrl = photoUrl;
	}

	public String getPostTime() {
		return postTime;
	}

	public void setPostTime(String postTime) {
		this.postTime = postTime;
	}

	/**
	 * The reply's own id, separate from respondentId, which identifies the person being replied
	 * to.
	 */
	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public void setRespondentId(int respondentId) {
		this.respondentId = respondentId;
	}

	public boolean isCanDelete() {
		return canDelete;
	}

	public void setCanDelete(boolean canDelete) {
		this.canDelete = canDelete;
	}

}
