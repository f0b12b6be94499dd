/*
 * Starts a named HandlerThread at construction and posts Runnables to its Looper, so posted tasks
 * run one at a time, in the order they were posted, away from the main thread.
 */
package com.lorvivia.zjh.property.async;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * 后台HandlerThread的封装，投递的任务在该线程上依次执行
 */
public class FLocalAsyncTask {

	private final HandlerThread mThread;
	private final Handler mHandler;

	public FLocalAsyncTask(String name) {
		mThread = new HandlerThread(name);
		mThread.start();
		// getLooper waits until the thread has prepared its looper, which is why start() must come
		// first.
		mHandler = new Handler(mThread.getLooper());
	}

	public Handler getHandler() {
		return mHandler;
	}

	public void postRunable(Runnable r) {
		mHandler.post(r);
	}
}
