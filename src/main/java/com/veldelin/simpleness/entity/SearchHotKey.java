/*
 * Holds a success flag and a KeywordList wrapping Keyword entries, each an id, keyword text and
 * URL.
 */
package com.veldelin.simpleness.entity;

import java.util.ArrayList;

public class SearchHotKey {
	
	public boolean success;
	
	public KeywordList keywordList;
	
	public class KeywordList{
			public ArrayList<Keyword> list;
			
			public class Keyword{
					public String id;
					public String keywords;
					public String url;
			}
	}
}
