/*
 * Holds an id, totalCount and a Result wrapping a list of recommended course Detail entries.
 */
package com.veldelin.simpleness.entity;

import java.util.ArrayList;

/**
 * @description 推荐课程详情
 */
public class RecommendClassDetail {

	public int id;
	public int  totalCount;
	public Result result;
	
	public class Result{
		
			public ArrayList<Detail> list;
			
			/**
			 * Every field is a String, including the counts and the price, so arithmetic needs
			 * parsing by the caller.
			 */
			public class Detail{
					public String id;
					public String courseId;
					public String coursePhotoUrl;
					public String courseType;
					public String watchCourseContentCount;
					public String courseContentCount;
					public String coursePrice;
					public String courseTitle;
			}
	}
}
