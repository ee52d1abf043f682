/*
 * Eager singleton that, once installed, logs each uncaught exception with the thread name and
 * package name. It then passes the exception to the default handler that was in place before it.
 * If there was no earlier handler, it only logs.
 */
package com.veldelin.simpleness.app;

import android.content.Context;
import android.util.Log;

/**
 * 全局异常捕获：把未捕获的异常写进日志，再交给系统默认的处理器（结束进程）
 */
public class CustomCrashHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "CustomCrashHandler";
	private static CustomCrashHandler mInstance = new CustomCrashHandler();
	private Thread.UncaughtExceptionHandler mDefaultHandler;
	private Context mContext;

	private CustomCrashHandler() {
	}

	public static CustomCrashHandler getInstance() {
		return mInstance;
	}

	/**
	 * 设为程序的默认异常处理器
	 */
	public void setCustomCrashHandler(Context context) {
		mContext = context;
		// This check stops a second call from saving this handler as its own previous handler.
		// Without it, uncaughtException would call itself endlessly.
		if (Thread.getDefaultUncaughtExceptionHandler() != this) {
			mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Log.e(TAG, "uncaught exception in thread " + thread.getName() + " of "
				+ mContext.getPackageName(), ex);
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
