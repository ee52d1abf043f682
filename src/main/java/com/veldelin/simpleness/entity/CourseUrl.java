/*
 * Server result that adds the courseware playback path to Collect's message and success flag.
 */
package com.veldelin.simpleness.entity;

/**
 * @description 获取课件地址返回的结果, path 为课件的播放路径
 */
public class CourseUrl extends Collect {

	private String path;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

}
