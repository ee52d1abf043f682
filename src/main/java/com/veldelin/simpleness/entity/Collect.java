/*
 * Operation result holding a server message and a success flag; CourseUrl extends it to add a
 * path.
 */
package com.veldelin.simpleness.entity;

/**
 * @description 收藏等操作返回的结果
 */
public class Collect {

	private String message;
	private boolean success;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

}
