/*
 * Singleton entry point for background work that hands out the shared ThreadPoolUtil instance.
 */
package com.veldelin.simpleness.manager;

import com.veldelin.simpleness.utils.ThreadPoolUtil;

/**
 * 线程管理：耗时任务的线程池就是 ThreadPoolUtil 的那一个
 */
public class ThreadManager {

	private static ThreadManager mInstance = new ThreadManager();

	private ThreadManager() {
	}

	public static ThreadManager getInstance() {
		return mInstance;
	}

	/**
	 * 执行耗时任务（网络、IO）的线程池
	 */
	public ThreadPoolUtil createLongPool() {
		// Returns the same shared pool on every call rather than creating one. Work queued here
		// therefore shares threads with other users of ThreadPoolUtil.getInstance(), such as
		// UpdateService.
		return ThreadPoolUtil.getInstance();
	}
}
