/*
 * Caches one SPUtils per preferences-file name for the current application instance. There is a
 * global file, plus one file per logged-in user named from the user ID. Each instance registers a
 * single platform change listener and fans each change out to its own listener list. Objects are
 * stored as Gson JSON strings, and every write uses apply().
 */
package com.lorvivia.zjh.property.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.lorvivia.zjh.property.ZJHPropertyApplication;
import com.lorvivia.zjh.property.bridge.LoginJsonBean;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * SharedPreferences封装：全局配置({@link #getInstance()})和按登录用户区分的配置({@link #getInstanceByLoginUser()})
 */
public class SPUtils {
	private static final String APP_PREFS_NAME = "zjh_property_prefs";
	private static final String USER_PREFS_PREFIX = "zjh_property_user_";

	/**
	 * Keyed by file name; it is cleared whenever the application instance changes.
	 */
	private static final Map<String, SPUtils> sInstances = new HashMap<String, SPUtils>();
	private static ZJHPropertyApplication sApplication;

	/**
	 * 配置变化监听，回调在主线程
	 */
	public interface PrefsChangedListener {
		void onPrefsChanged(SharedPreferences prefs, String key);
	}

	private final SharedPreferences mPrefs;
	/**
	 * Copy-on-write lets listeners add or remove themselves during dispatch without a
	 * ConcurrentModificationException.
	 */
	private final List<PrefsChangedListener> mListeners = new CopyOnWriteArrayList<PrefsChangedListener>();

	// SharedPreferences只弱引用监听器，所以由本对象持有
	private final SharedPreferences.OnSharedPreferenceChangeListener mChangeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
		@Override
		public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
			for (PrefsChangedListener l : mListeners) {
				l.onPrefsChanged(prefs, key);
			}
		}
	};

	private SPUtils(String name) {
		mPrefs = ZJHPropertyApplication.getInstance().getSharedPreferences(name, Context.MODE_PRIVATE);
		// Registered once per instance; because instances stay in sInstances, the listener object
		// stays reachable.
		mPrefs.registerOnSharedPreferenceChangeListener(mChangeListener);
	}

	/**
	 * Synchronized so two threads asking at once get the same instance instead of creating two.
	 */
	private static synchronized SPUtils getInstance(String name) {
		// 每个 Application 各有自己的配置对象
		if (sApplication != ZJHPropertyApplication.getInstance()) {
			sApplication = ZJHPropertyApplication.getInstance();
			sInstances.clear();
		}
		SPUtils sp = sInstances.get(name);
		if (sp == null) {
			// The constructor needs the application instance, so this must not run before the
			// application exists.
			sp = new SPUtils(name);
			sInstances.put(name, sp);
		}
		return sp;
	}

	/** 全局配置 */
	public static SPUtils getInstance() {
		return getInstance(APP_PREFS_NAME);
	}

	/** 当前登录用户的配置，文件以用户ID命名；未登录时退回全局配置 */
	public static SPUtils getInstanceByLoginUser() {
		LoginJsonBean loginInfo = ZJHPropertyApplication.getInstance().getLoginInfo();
		if (loginInfo == null || loginInfo.getUserID() == null) {
			return getInstance();
		}
		// Example: user ID 42 reads the file "zjh_property_user_42", so each account's settings
		// stay separate.
		return getInstance(USER_PREFS_PREFIX + loginInfo.getUserID());
	}

	public String getString(String key, String defValue) {
		return mPrefs.getString(key, defValue);
	}

	public void putString(String key, String value) {
		// apply() writes asynchronously; the in-memory value is visible at once, while the disk
		// write may finish later.
		mPrefs.edit().putString(key, value).apply();
	}

	public boolean getBoolean(String key, boolean defValue) {
		return mPrefs.getBoolean(key, defValue);
	}

	public void putBoolean(String key, boolean value) {
		mPrefs.edit().putBoolean(key, value).apply();
	}

	/** 读取以Gson保存的对象，没有或解析失败时返回null */
	public <T> T getObject(String key, Class<T> clazz) {
		String json = mPrefs.getString(key, null);
		if (json == null) {
			return null;
		}
		try {
			// A class whose fields no longer match the stored JSON still parses where the types
			// allow; only malformed JSON gives null.
			return new Gson().fromJson(json, clazz);
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** 以Gson保存对象，null则删除 */
	public void putObject(String key, Object value) {
		if (value == null) {
			// Storing null removes the key, so a later getObject returns null.
			remove(key);
		} else {
			putString(key, new Gson().toJson(value));
		}
	}

	public void remove(String key) {
		mPrefs.edit().remove(key).apply();
	}

	public void addPrefsChangedListener(PrefsChangedListener listener) {
		// A null listener or one already in the list is ignored, so each listener is called at
		// most once per change.
		if (listener != null && !mListeners.contains(listener)) {
			mListeners.add(listener);
		}
	}

	public void removePrefsChangedListener(PrefsChangedListener listener) {
		mListeners.remove(listener);
	}
}
