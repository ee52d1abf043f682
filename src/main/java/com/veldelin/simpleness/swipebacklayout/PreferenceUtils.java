/*
 * Reads and writes int settings in the app's default SharedPreferences, which is where the
 * swipe-back settings are kept.
 */
package com.veldelin.simpleness.swipebacklayout;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * 侧滑返回的设置（如 "key_tracking_mode"：从哪条边可以滑动返回），存在默认的SharedPreferences里
 */
public class PreferenceUtils {

	public static int getPrefInt(Context context, String key, int defaultValue) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(key, defaultValue);
	}

	/**
	 * commit writes synchronously on the calling thread, and its success flag is discarded.
	 */
	public static void setPrefInt(Context context, String key, int value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putInt(key, value).commit();
	}
}
