/*
 * A static execute method hands tasks to one shared cached thread pool, which starts threads as
 * needed and reuses idle ones.
 */
package com.lorvivia.zjh.property.http;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 全局共享的后台线程池，网络请求等耗时任务在此执行
 */
public class ThreadPoolUtils {

	// 请求可能阻塞到超时(60s)，用可伸缩的线程池，空闲线程60s后回收
	private static final ExecutorService sExecutor = Executors.newCachedThreadPool();

	public static void execute(Runnable runnable) {
		// The pool has no thread limit, so each task blocked at the same time holds its own
		// thread.
		sExecutor.execute(runnable);
	}
}
