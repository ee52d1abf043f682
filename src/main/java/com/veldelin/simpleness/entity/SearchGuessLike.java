/*
 * Holds an id and a Result of Total groups, each with its own list of SubCategory entries, forming
 * a two-level list of suggested courses.
 */
package com.veldelin.simpleness.entity;

import java.util.ArrayList;

/**
 * @description 猜你喜欢
 */
public class SearchGuessLike {
	
	public int id;
	
	public Result result;
	
	public class Result{
			public ArrayList<Total> list;
			
			public class Total{
				
					public ArrayList<SubCategory> list;
					public class SubCategory{
							public String id;
							public String categoryId;
							public String courseType;
							public String coursePhotoUrl;
							public String title;
							public String photoUrl;
							public String categoryName;
							public String serviceId;
							public String hasChildren;
							/**
							 * 课程是否可报名
							 */
							public boolean showApply;
							
							/**
							 * A separate flag from showApply; the two are stored independently,
							 * with no check tying them together.
							 */
							public boolean showApplying;
					}
			}
	}
	
}
