/*
 * Linear search that matches null only to null and everything else by equals; an empty array gives
 * false.
 */
package com.veldelin.simpleness.utils;

/**
 * 数组工具
 */
public class ArrayUtils {

	/**
	 * @return 数组中是否有与 key 相等的元素
	 */
	public static boolean contains(String[] array, String key) {
		for (String s : array) {
			if (s == null ? key == null : s.equals(key)) {
				return true;
			}
		}
		return false;
	}
}
