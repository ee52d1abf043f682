package com.veldelin.simpleness.entity;

/**
 * @description 课程分类(一级目录的一项), Gson 按字段名填充; ThirdF 与 ThirdFDetail 沿用这些字段
 */
public class Category {

	/**
	 * Gson matches these public fields by name, so renaming one breaks parsing here and in ThirdF
	 * and ThirdFDetail.
	 */
	public String id;
	public String categoryName;
	/**
	 * 是否有子分类
	 */
	public boolean hasChild;
	/**
	 * 是否上线, 只有上线的一级分类才显示
	 */
	public boolean isOnline;

	public void setId(String id) {
		this.id = id;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public void setHasChild(boolean hasChild) {
		this.hasChild = hasChild;
	}

}
