/*
 * Holds a success flag, an id and a Result wrapping a list of Category entries.
 */
package com.veldelin.simpleness.entity;

import java.util.ArrayList;

/**
 * @description 解析一级目录
 */
public class FirstFloor {

	public boolean success;
	public String id;
	
	public Result result;
	
	public class Result{
		public ArrayList<Category> list;
	}
	
}
