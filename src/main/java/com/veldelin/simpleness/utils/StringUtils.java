/*
 * Small String helpers: an emptiness check, int parsing with a fallback, and joining search
 * history with "-_-".
 */
package com.veldelin.simpleness.utils;

/**
 * 
 * 项目名称   SimpleNess
 * 功能描述:字符串工具类
 * 文件地址:com.veldelin.simpleness.utils.StringUtils.java
 */
public class StringUtils {

	/**
	 * @func 判断字符串是否为空（null或""）
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * @func 字符串转整数，转换失败时返回默认值
	 */
	public static int toInt(String str, int defValue) {
		try {
			// parseInt does not trim, so " 5" or "12a" return defValue; null also lands in the
			// catch.
			return Integer.parseInt(str);
		} catch (Exception e) {
			return defValue;
		}
	}

	/**
	 * @func 把搜索历史数组拼成一个字符串，用"-_-"分隔，如：发动机-_-法律-_-养老
	 */
	public static String stringArrayToStringForSearchHistory(String[] array) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < array.length; i++) {
			if (i > 0) {
				// The separator goes only between items: {"a","b"} gives "a-_-b", and an empty
				// array gives an empty result.
				sb.append("-_-");
			}
			sb.append(array[i]);
		}
		return sb.toString();
	}
}
