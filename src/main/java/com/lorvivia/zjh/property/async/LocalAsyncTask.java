/*
 * Keeps one shared LocalAsyncTask, built on the first getInstance call through a nested holder
 * class, and posts runnables to that instance's handler.
 */
package com.lorvivia.zjh.property.async;

/**
 * 异步任务处理的工具类。
 */
public class LocalAsyncTask extends FLocalAsyncTask {

	private static final String TAG = "LocalAsyncTask";
	private LocalAsyncTask() {
		super(TAG);
	}
	
	private static class SingletonFactory {
		private static LocalAsyncTask sInstance = new LocalAsyncTask();
	}

	/**
	 * 获取异步任务对象
	 */
	public static LocalAsyncTask getInstance() {
		return SingletonFactory.sInstance;
	}

	@Override
	public void postRunable(Runnable r) {
		getInstance().getHandler().post(r);
	}
	
	
	
}
