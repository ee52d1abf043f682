/*
 * Eager singleton around one cached thread pool, which starts threads on demand, reuses idle ones
 * and puts no limit on their count.
 */
package com.veldelin.simpleness.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程池（单例）：网络请求等耗时任务都在这里执行
 */
public class ThreadPoolUtil {

	private static ThreadPoolUtil mInstance = new ThreadPoolUtil();
	private ExecutorService mPool = Executors.newCachedThreadPool();

	private ThreadPoolUtil() {
	}

	public static ThreadPoolUtil getInstance() {
		return mInstance;
	}

	public void execute(Runnable runnable) {
		mPool.execute(runnable);
	}
}
