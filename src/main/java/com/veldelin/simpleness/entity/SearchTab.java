/*
 * Holds an id and a Result wrapping TabDetail entries, each with an id and showCourseGrade kept as
 * text.
 */
package com.veldelin.simpleness.entity;

import java.util.ArrayList;

/**
 * @description 搜索中的tab
 */
public class SearchTab {

	public String id;

	public Result result;

	public class Result{
		public ArrayList<TabDetail> list;
		
		public class TabDetail{
			public String showCourseGrade;
			
			public String id;
		}
	}
	
	
}
