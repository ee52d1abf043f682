/*
 * Group entry of an expandable list: a custom category plus its child categories, which stay null
 * until setDingzhifenleis is called.
 */
package com.veldelin.simpleness.entity;

import java.util.List;

/**
 * @description 定制课程分类及其子分类(展开列表的一组)
 */
public class CustomerDingzhifeilei extends Dingzhifenlei {

	/**
	 * 子分类, 展开该组时才加载
	 */
	public List<Dingzhifenlei> dingzhifenleis;

	public List<Dingzhifenlei> getDingzhifenleis() {
		return dingzhifenleis;
	}

	public void setDingzhifenleis(List<Dingzhifenlei> dingzhifenleis) {
		this.dingzhifenleis = dingzhifenleis;
	}

}
