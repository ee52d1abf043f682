/*
 * Second-level category whose third-level children are in children.list; children stays null until
 * it is set.
 */
package com.veldelin.simpleness.entity;

import java.util.ArrayList;

/**
 * @description 二级分类, children.list 为其下的三级分类
 */
public class ThirdF extends Category {

	public Children children;

	public static class Children {
		public ArrayList<ThirdFDetail> list;
	}

}
