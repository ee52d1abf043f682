package com.veldelin.simpleness.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 
 * 项目名称   SimpleNess
 * 功能描述:SharedPreferences工具类（单例），保存用户名、密码、网校id、下载路径等配置
 * 文件地址:com.veldelin.simpleness.utils.SpUtils.java
 */
public class SpUtils {

	//首选项文件名
	private static final String SP_NAME = "config";
	private static SpUtils mSpUtils;
	private SharedPreferences sp;

	private SpUtils() {
	}

	/**
	 * synchronized so two threads can't create two instances.
	 */
	public static synchronized SpUtils getInstance(Context con) {
		if (mSpUtils == null) {
			mSpUtils = new SpUtils();
		}
		// The file is looked up through the caller's context on each call (the context caches it),
		// so the singleton never keeps an Activity and always writes to the running app's file.
		mSpUtils.sp = con.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
		return mSpUtils;
	}

	/**
	 * @func 取值，返回值的类型与默认值相同（String、boolean、int）
	 * @param key 键
	 * @param defValue 默认值
	 */
	@SuppressWarnings("unchecked")
	public <T> T get(String key, T defValue) {
		// The default's type picks the getter, and a null default falls through to getString; a
		// key stored as another type throws ClassCastException.
		Object value;
		if (defValue instanceof Boolean) {
			value = sp.getBoolean(key, (Boolean) defValue);
		} else if (defValue instanceof Integer) {
			value = sp.getInt(key, (Integer) defValue);
		} else {
			value = sp.getString(key, (String) defValue);
		}
		return (T) value;
	}

	/**
	 * @func 存值（String、boolean、int）
	 * @param key 键
	 * @param value 值
	 */
	public void put(String key, Object value) {
		SharedPreferences.Editor editor = sp.edit();
		if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else {
			// Any other type, such as Long, fails the String cast; a null value goes through
			// putString(null), which removes the key.
			editor.putString(key, (String) value);
		}
		editor.commit();
	}
}
