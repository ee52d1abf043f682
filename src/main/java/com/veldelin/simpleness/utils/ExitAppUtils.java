/*
 * Eagerly created singleton that holds Activity references so that clearAllActiviy can finish all
 * of them at once.
 */
package com.veldelin.simpleness.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录打开的页面，退出或重新登录时一起关闭
 */
public class ExitAppUtils {

	private static ExitAppUtils mInstance = new ExitAppUtils();
	private List<Activity> mActivityList = new ArrayList<Activity>();

	private ExitAppUtils() {
	}

	public static ExitAppUtils getInstance() {
		return mInstance;
	}

	public void addActivity(Activity activity) {
		mActivityList.add(activity);
	}

	public void delActivity(Activity activity) {
		mActivityList.remove(activity);
	}

	/**
	 * 关闭所有记录的页面
	 */
	public void clearAllActiviy() {
		// The loop runs over a copy, so changes to mActivityList during the loop cannot break
		// iteration; the list is emptied afterwards.
		for (Activity activity : new ArrayList<Activity>(mActivityList)) {
			activity.finish();
		}
		mActivityList.clear();
	}
}
