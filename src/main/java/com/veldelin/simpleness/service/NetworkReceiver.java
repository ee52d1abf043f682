/*
 * Reacts to connectivity-change broadcasts by asking AppContext to re-evaluate the download
 * service; other actions are only logged. The application context must be an AppContext for the
 * cast to succeed.
 */
package com.veldelin.simpleness.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.veldelin.simpleness.app.AppContext;
import com.veldelin.simpleness.utils.AppLog;

public class NetworkReceiver extends BroadcastReceiver{
	private static final String TAG = "NetworkReceiver";
	private AppContext appContext;

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		AppLog.d(TAG, "action = " + action);
		appContext = (AppContext) context.getApplicationContext();
		if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			appContext.judgeDownloadService(context);
		}
	}
	
}
