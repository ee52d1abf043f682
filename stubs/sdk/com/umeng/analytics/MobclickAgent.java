// Stand-in for the Umeng analytics SDK class com.umeng.analytics.MobclickAgent. Page-visit
// statistics go to Umeng's service, which is not here: the called members do nothing.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

	/**
	 * Umeng's SDK times sessions from onResume to onPause, but this stub ignores context.
	 */
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
