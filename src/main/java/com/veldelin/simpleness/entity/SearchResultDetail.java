/*
 * Holds one page of search results: viewer flags, page and totalQuery as text, and
 * AsServiceCategoryDTOs wrapping a list of detail entries. Each detail mixes booleans for state,
 * such as enabled, isSaleOnline and onlineStatus, with text for ids, prices and counts.
 */
package com.veldelin.simpleness.entity;

import java.util.ArrayList;

/**
 * @description 搜索结果的详情
 */
public class SearchResultDetail {
		
//	是否在我所在的机构下
	public boolean isStaff;
	
	/**
	 * 是否是我所在机构的管理员
	 */
	public boolean isVisitOrganizationAdmin;
	
	public AsServiceCategoryDTOs asServiceCategoryDTOs;
	
	public String page;

	public String totalQuery;

	public class AsServiceCategoryDTOs{
			public ArrayList<detail> list;
			
			/**
			 * The class name is lower-case detail. price, discount, maxCouponRate, contentCount
			 * and playCount are Strings, so arithmetic needs parsing by the caller.
			 */
			public class detail{
					public String id;
					
					public boolean isPackage;
					
					public boolean agented;
					
					/**
					 * 这个表现了课程是否被禁用
					 */
					public boolean enabled;
					
					public String serviceId;
					
					public boolean canDelete ;
					
					public String contentCount;
					
					public String coursePhotoUrl;
					
					public String courseType;
					
					public String maxCouponRate;
					
					public String price;
					
					public String discount;
					
					public String title;
					
					public boolean isExternalLink;
					
					public boolean showStudy;
					
					public String playCount;
					
					public String serviceType;
					
					public String accountPhotoUrl;
					
					public boolean canModify;
					/**
					 * 这个表现了课程是否从未被激活
					 */
					public boolean isSaleOnline;
					
					public String userName;
					
					public String introduce;
				   
		            /**
		             * A boolean, while introduce above holds the text.
		             */
		            public boolean shortIntroduce;
		            
		            public boolean onlineStatus;
		            
		            public String orgRank;
			}

	}
	
}
