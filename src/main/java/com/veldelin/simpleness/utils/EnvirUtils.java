/*
 * Reads the app's own version from PackageManager and the device's OS release and model from
 * Build.
 */
package com.veldelin.simpleness.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * 应用与手机的环境信息
 */
public class EnvirUtils {

	private static PackageInfo getPackageInfo(Context context) {
		try {
			// Flag 0 asks for no extra package data. A missing package yields null, which the
			// getters below turn into a blank name and 0.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/**
	 * App 版本名
	 */
	public static String getAppVersionName(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? "" : info.versionName;
	}

	/**
	 * App 版本号
	 */
	public static int getAppVersionCode(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? 0 : info.versionCode;
	}

	/**
	 * 手机系统版本
	 */
	public static String getPhoneSysVersion(Context context) {
		return Build.VERSION.RELEASE;
	}

	/**
	 * 手机型号
	 */
	public static String getPhoneType(Context context) {
		return Build.MODEL;
	}
}
