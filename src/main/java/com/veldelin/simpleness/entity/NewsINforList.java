/*
 * Holds a news list response: a success flag, totalCount and OrgPostDTOs wrapping Detail posts.
 * totalCount is a separate field, not derived from the list size.
 */
package com.veldelin.simpleness.entity;

import java.util.ArrayList;

/**
 * @description 机构资讯的列表
 */
public class NewsINforList {

	public boolean success;
	public int  totalCount;
	public OrgPostDTOs orgPostDTOs;
	 
	
	public class OrgPostDTOs{
			public ArrayList<Detail> list;
			
			public class Detail{
					public boolean markRed;
					
					public boolean hasPhoto;
					
					public String photoUrl;
					
					public String titleName;
					
					public String id;
					
					public String publishTime;
			}
	}
	

}
