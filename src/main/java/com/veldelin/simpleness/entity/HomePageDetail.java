/*
 * Holds a nested structure: an id and a Result whose list of Modle entries each describe a section
 * with names, type, order fields and a HomeList of Datail items. Every nested class is a
 * non-static inner class, so creating one in code needs an enclosing instance, for example
 * result.new Modle().
 */
package com.veldelin.simpleness.entity;

import java.util.ArrayList;

public class HomePageDetail {
	public int id;
	
	public Result  result;
	
	public class Result{
		public ArrayList<Modle> list;
		
		public class Modle{
			public String chineseName;
			
			public boolean isShow;
			
			public String itemType;
			
			public String name;

			public String orgId;
			
			/**
			 * Kept as text here, while Datail.rank is an int.
			 */
			public String rank;
			
			public int id;
			
			public String sortId;
			
			public String type;
			
			public String URL;
			
			public String showName;
			
			public HomeList homeList;
			
			public class HomeList{
				public ArrayList<Datail> list;
				
				public class Datail{
					public String contentId;
					
					public boolean markRed;
					
					public String modelType;
					
					public String publishTime;
					
					public String titleName;
					
					public boolean hasPhoto;
					
					public String id;
					
					public String photoUrl;
					
					
					/**
					 * An int here, unlike the String rank on Modle, so an item without a rank
					 * reads as 0.
					 */
					public int rank;
					
					public boolean showStudy;
					
					public String orgId;
					
					public String linkType;
					
					public String linkContentType;
					
					public String title;
					
					public String linkUrl;
					
					public String coursePhotoUrl;
					
					public String levelDict;
					
					public String categoryId;
					
					public String serviceId;
					
					public String courseType;
					
					public String categoryName;
					
					public boolean enabled;
					
					public boolean finaled;
				}
			}
		}
	}
}
