/*
 * Holds one news post with its attachments: a success flag, a message and a Post. The Post's
 * AttachmentDtos wraps Detail entries giving each attachment's id and file name.
 */
package com.veldelin.simpleness.entity;

import java.util.ArrayList;

/**
 * @description 机构咨询的详情
 */
public class NewsInforDetail {

	public boolean success;
	
	public String message;
	
	public Post post;
	
	public class Post{
			public AttachmentDtos attachmentDtos;
			
			public boolean markRed;
			
			/**
			 * Both publishdate and appShowTime are kept as text, so date handling needs parsing by
			 * the caller.
			 */
			public String publishdate;
			
			public String organizationName;
			
			public String content;
			
			public String title;
			
			public String id;
			
			public String appShowTime;
			
			public class AttachmentDtos{
					public ArrayList<Detail> list;
					
					public class Detail{
							public String id;
							
							public String filename;
					}
			}
	}
	
	
}
