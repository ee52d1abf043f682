/*
 * Stateless helpers for network state, status bar height, the soft keyboard, date display and
 * process lookup. Both network helpers read the active NetworkInfo through the application context
 * held in AppContext, so they take no Context argument. The other helpers use the Context passed
 * in.
 */
package com.veldelin.simpleness.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.veldelin.simpleness.app.AppContext;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 
 * 项目名称   SimpleNess
 * 功能描述:UI相关工具类（网络状态、状态栏、软键盘、时间显示、进程）
 * 文件地址:com.veldelin.simpleness.utils.UIUtils.java
 */
public class UIUtils {

	/**
	 * @func 判断网络是否可用
	 */
	public static boolean isNetworkAvailable() {
		NetworkInfo info = getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * @func 获取当前网络状态
	 * @return 0 无网络，1 移动网络（2G/3G/4G），2 wifi
	 */
	public static int getNetState() {
		NetworkInfo info = getActiveNetworkInfo();
		// Checks for connected, not just present, so a network that is still connecting counts as
		// none.
		if (info == null || !info.isConnected()) {
			return 0;
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return 2;
		}
		if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
			return 1;
		}
		// Other connected types, such as Ethernet, also report 0.
		return 0;
	}

	private static NetworkInfo getActiveNetworkInfo() {
		// The application context set in AppContext.onCreate, so callers need not pass one.
		ConnectivityManager cm = (ConnectivityManager) AppContext.mContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getActiveNetworkInfo();
	}

	/**
	 * @func 获取状态栏高度（像素）
	 */
	public static int getStatusBarHeight(Context con) {
		int result = 0;
		int resourceId = con.getResources().getIdentifier("status_bar_height", "dimen", "android");
		// getIdentifier returns 0 when the resource is absent, and in that case the height stays
		// 0.
		if (resourceId > 0) {
			result = con.getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	/**
	 * @func 隐藏软键盘
	 */
	public static void hideSoftInput(Context con, EditText editText) {
		InputMethodManager imm = (InputMethodManager) con.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the EditText's window token, so the keyboard of that view's window is the one
		// hidden.
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	/**
	 * @func 显示软键盘（没有指定输入框，切换到显示）
	 */
	public static void showSoftInput(Context con) {
		InputMethodManager imm = (InputMethodManager) con.getSystemService(Context.INPUT_METHOD_SERVICE);
		// toggleSoftInput flips the keyboard state, so calling this while the keyboard is up hides
		// it.
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	}

	/**
	 * @func 为指定的输入框弹出软键盘
	 */
	public static void popSoftInput(Context con, EditText editText) {
		InputMethodManager imm = (InputMethodManager) con.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(editText, 0);
	}

	/**
	 * @func 把服务器返回的时间（秒数字符串，同资讯详情的appShowTime）转成显示用的日期，如：2015-06-12
	 */
	public static String stringToShowTime(String time) {
		// Seconds times 1000 give milliseconds. A value that cannot be parsed as a long throws
		// NumberFormatException, and the date uses the device time zone.
		long timelong = Long.valueOf(time) * 1000L;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(new Date(timelong));
	}

	/**
	 * @func 判断指定名字的进程是否在运行
	 */
	public static boolean isProessRunning(Context con, String processName) {
		ActivityManager am = (ActivityManager) con.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> list = am.getRunningAppProcesses();
		if (list != null) {
			for (ActivityManager.RunningAppProcessInfo info : list) {
				// Names must match exactly, case included, and a null list from the system gives
				// false.
				if (info.processName.equals(processName)) {
					return true;
				}
			}
		}
		return false;
	}
}
