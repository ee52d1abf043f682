package com.veldelin.simpleness.entity;

import java.util.ArrayList;

public class SearchHotKey {
	
	public boolean success;
	
	public KeywordList keywordList;
	
	public class KeywordList{
			public ArrayList<List> list;
			
			/**
			 * Inside SearchHotKey the name List means this inner class, not java.util.List.
			 */
			public class List{
					public String id;
					public String keywords;
					public String url;
			}
	}
}
