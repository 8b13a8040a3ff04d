/*
 * Wraps one static pool of two threads. getInstall returns a new wrapper on each call, and the
 * first construction creates the pool that every later wrapper submits to.
 */
package com.cynonor.view.common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程池管理类
 */
public class ExecutorPools {

	private final static int MAX_THREAD = 2;

	private static ExecutorService executorService;

	private ExecutorPools() {
		if (executorService == null) {
			executorService = Executors.newFixedThreadPool(MAX_THREAD);
		}
	}

	public static ExecutorPools getInstall() {
		return new ExecutorPools();
	}

	public void execute(Runnable runnable) {
		executorService.execute(runnable);
	}
}
