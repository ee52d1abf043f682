/*
 * Custom-course category with a numeric id, a name and a has-children flag. The fields are public
 * and can also be set through setters.
 */
package com.veldelin.simpleness.entity;

/**
 * @description 定制课程分类
 */
public class Dingzhifenlei {

	public int categoryId;
	public String categoryName;
	/**
	 * 是否有子分类
	 */
	public boolean hasChildren;

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public void setHasChildren(boolean hasChildren) {
		this.hasChildren = hasChildren;
	}

}
