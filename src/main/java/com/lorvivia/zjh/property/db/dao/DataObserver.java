/*
 * Android Handler that receives change lists from Observerable.update and reposts each one, so
 * that onChangeOnUiThread runs later on the thread of this Handler's Looper.
 */
package com.lorvivia.zjh.property.db.dao;

import android.os.Handler;

import java.util.List;

public abstract class DataObserver extends Handler
{

	public enum DataOperation {
		INSERT,DELETE,UPDATE
	}
	
	public static class IDOperation {
		public Long id;
		public DataOperation operation;
	}
	
	public abstract void onChangeOnUiThread(final List<IDOperation> idOps);
	
	public void onChange(final List<IDOperation> idOps)
	{
		// 总是分发到本Handler所在线程
		post(new Runnable()
		{
			@Override
			public void run()
			{
				onChangeOnUiThread(idOps);
			}
		});
	}
}
