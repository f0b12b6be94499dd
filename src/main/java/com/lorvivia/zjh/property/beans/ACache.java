/*
 * Hands out one cache object per absolute directory path, always the "ACache" folder under the
 * application cache directory. Instances are reused through a static map guarded by its own lock.
 * Creating an instance also creates the folder if it is missing.
 */
package com.lorvivia.zjh.property.beans;

import android.content.Context;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 本地键值磁盘缓存，每个缓存目录一个实例，数据放在应用缓存目录的 ACache 下
 */
public class ACache {

	private static final String DIR_NAME = "ACache";
	private static final Map<String, ACache> sInstances = new HashMap<String, ACache>();

	private final File mCacheDir;

	private ACache(File cacheDir) {
		mCacheDir = cacheDir;
		if (!mCacheDir.exists()) {
			mCacheDir.mkdirs();
		}
	}

	public static ACache get(Context ctx) {
		// The application context is used so every caller resolves to the same directory and the
		// same instance.
		File dir = new File(ctx.getApplicationContext().getCacheDir(), DIR_NAME);
		synchronized (sInstances) {
			ACache cache = sInstances.get(dir.getAbsolutePath());
			if (cache == null) {
				cache = new ACache(dir);
				sInstances.put(dir.getAbsolutePath(), cache);
			}
			return cache;
		}
	}
}
