/*
 * Holds an id and a Result whose list of Total groups each carry their own list of SubFindClass
 * entries, giving a two-level list.
 */
package com.veldelin.simpleness.entity;

import java.util.ArrayList;

/**
 * @description 商务班和微课程下面的二级目录
 */
public class SearchFindClass {
		
	public int id;
	public  Result result;

	public class Result{
			public ArrayList<Total> list;
			
			public class Total{
					public ArrayList<SubFindClass> list;
					public class SubFindClass{
							public String categoryId;
							public String signUpNumber;
							public String id;
							public String courseNum;
							public String photoUrl;
							public String categoryName;
							public String packageCourseCount;
							public String title;
							public boolean hasPhoto;
							/**
							 * A String, unlike the boolean hasPhoto above, so callers handle it as
							 * text.
							 */
							public String hasChildren;
							public String presellNum;
							public String courseType;
					}
			}
	}
}
