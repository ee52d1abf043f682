/*
 * Keeps a most-recent-first list of up to 15 search keywords in SharedPreferences, one private
 * preference file per name. General searches go in name+"history" and course searches in
 * name+"class_history", both under the key "search_history". The list is stored as one string and
 * split on "-_-" when read. Saving a new keyword puts it first and drops the oldest once 15 are
 * kept. A keyword that ArrayUtils.contains already finds is left where it is and nothing is
 * written. The general and course methods differ only in the file name.
 */
package com.veldelin.simpleness.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * @func 一个获取搜索记录的工具类
 * 
 *
 */
public class SearchHistoryUtils {

	
	
	/**
	 * @func 获取搜索历史并把其放到SP中
	 */
	public static void saveSearchHistoryToSP(Context con, String key,String name) {
		//搜索历史保存15个
		int length = 15;
		//从首选项中获取存过的历史内容
		SharedPreferences sp = con.getSharedPreferences(name+"history", 0);
		//获取首选项中的搜索记录
		String his = sp.getString("search_history", null);
		//获取首选项编辑器
		SharedPreferences.Editor editor = sp.edit();
		if (his != null) {//有搜索记录
			//把其变成集合存到数组中
			String[] history = his.split("-_-");
			//如果搜索历史中没有该内容
			if (!ArrayUtils.contains(history, key)) {
				//如果搜索记录已经超过了搜索记录最大个数length，最后一个等于前一个搜索记录。
				if (history.length >= length) {
					// Shifts every entry one slot later, overwriting the last; i=0 is skipped
					// because slot 0 receives key next. With [k1..k15] and key k0 the result is
					// [k0..k14], still 15 long.
					for (int i = history.length-1; i>=0; i--) {
						if(i >= 1) {
							history[i] = history[i-1];
						}
					}
					history[0] = key;
					editor.putString("search_history",
							StringUtils.stringArrayToStringForSearchHistory(history));
					editor.commit();
				} else {//没有超过搜索记录最大个数length，则把key放到首位，其余都依次向后移动一位
					String[] history_new = new String[history.length+1];
					// Copies the old entries into slots 1 onward: ["a","b"] with key "c" becomes
					// ["c","a","b"].
					System.arraycopy(history, 0, history_new, 1, history.length);
					history_new[0] = key;
					editor.putString("search_history",
							StringUtils.stringArrayToStringForSearchHistory(history_new));
					editor.commit();
				}
			}
		} else {//没搜索过，把key放到首选项中去
			// The first keyword is stored alone, with no separator, and reads back as a
			// one-element array.
			editor.putString("search_history", key);
			editor.commit();
		}
	}
	
	
	/**
	 * @func 获取搜索历史并把其放到SP中
	 */
	public static void saveClassSearchHistoryToSP(Context con, String key,String name) {
		//搜索历史保存15个
		int length = 15;
		//从首选项中获取存过的历史内容
		SharedPreferences sp = con.getSharedPreferences(name+"class_history", 0);
		//获取首选项中的搜索记录
		String his = sp.getString("search_history", null);
		//获取首选项编辑器
		SharedPreferences.Editor editor = sp.edit();
		if (his != null) {//有搜索记录
			//把其变成集合存到数组中
			String[] history = his.split("-_-");
			//如果搜索历史中没有该内容
			if (!ArrayUtils.contains(history, key)) {
				//如果搜索记录已经超过了搜索记录最大个数length，最后一个等于前一个搜索记录。
				if (history.length >= length) {
					// Same shift as in saveSearchHistoryToSP, applied to the course history file.
					for (int i = history.length-1; i>=0; i--) {
						if(i >= 1) {
							history[i] = history[i-1];
						}
					}
					history[0] = key;
					editor.putString("search_history",
							StringUtils.stringArrayToStringForSearchHistory(history));
					editor.commit();
				} else {//没有超过搜索记录最大个数length，则把key放到首位，其余都依次向后移动一位
					String[] history_new = new String[history.length+1];
					System.arraycopy(history, 0, history_new, 1, history.length);
					history_new[0] = key;
					editor.putString("search_history",
							StringUtils.stringArrayToStringForSearchHistory(history_new));
					editor.commit();
				}
			}
		} else {//没搜索过，把key放到首选项中去
			editor.putString("search_history", key);
			editor.commit();
		}
	}

	
	
	/**
	 * @func 获取历史搜索记录的SP
	 * @param con 
	 * @return 历史搜索记录：存储格式如：发动机-_-法律-_-养老-_-五险一金-_-全额-_-空调
	 */
	public static String[] getSearchHistoryFromSP(Context con,String name) {
		SharedPreferences sp = con.getSharedPreferences(name+"history", 0);
		String his = sp.getString("search_history", null);
		// Returns null, not an empty array, when nothing has been saved, so callers must check for
		// null.
		String[] history = (his != null) ? his.split("-_-") : null;
		return history;
	}

	/**
	 * @func 获取课程搜索历史记录的SP
	 * @param con 
	 * @return 历史搜索记录：存储格式如：发动机-_-法律-_-养老-_-五险一金-_-全额-_-空调
	 */
	public static String[] getSearchClassHistoryFromSP(Context con,String name) {
		SharedPreferences sp = con.getSharedPreferences(name+"class_history", 0);
		String his = sp.getString("search_history", null);
		String[] history = (his != null) ? his.split("-_-") : null;
		return history;
	}
	

	/**
	 * @func 清除历史搜索记录的SP
	 * @param con 
	 */
	public static void clearSearchHistoryFromSP(Context con,String name) {
		SharedPreferences sp = con.getSharedPreferences(name+"history", 0);
		SharedPreferences.Editor editor = sp.edit();
		// clear removes every key in this preference file, not only search_history; commit writes
		// it synchronously.
		editor.clear();
		editor.commit();
	}
	

	/**
	 * @func 清除课程搜索历史记录的SP
	 * @param con 
	 */
	public static void clearSearchClassHistoryFromSP(Context con,String name) {
		SharedPreferences sp = con.getSharedPreferences(name+"class_history", 0);
		SharedPreferences.Editor editor = sp.edit();
		// Clears only the course file; the general history file is untouched.
		editor.clear();
		editor.commit();
	}
	
	
	
}
