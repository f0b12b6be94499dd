/*
 * Logging wrappers gated by a constant flag, with optional "[subTag]" prefixes, a fixed personal
 * tag, and a helper that builds a prefix from the thread name and the calling method.
 */
package com.lorvivia.zjh.property.utils;

import android.util.Log;

/**
 * Log封装，DEBUG为false时不输出
 */
public class LogUtils {
	/**
	 * A compile-time constant, so with false the compiler can drop the guarded Log calls.
	 */
	private static final boolean DEBUG = true;
	private static final String TAG_KEVIN = "Kevin";

	public static void d(String tag, Object msg) {
		if (DEBUG) {
			// String.valueOf turns a null msg into "null" instead of throwing.
			Log.d(tag, String.valueOf(msg));
		}
	}

	public static void i(String tag, String msg) {
		if (DEBUG) {
			Log.i(tag, String.valueOf(msg));
		}
	}

	/** 带子标签的日志，如i("http", "http", "request url:...") */
	public static void i(String tag, String subTag, String msg) {
		if (DEBUG) {
			// Example: i("http", "req", "url") logs "[req] url" under tag "http".
			Log.i(tag, "[" + subTag + "] " + msg);
		}
	}

	public static void e(String tag, Object msg) {
		if (DEBUG) {
			Log.e(tag, String.valueOf(msg));
		}
	}

	public static void e(String tag, String subTag, String msg) {
		if (DEBUG) {
			Log.e(tag, "[" + subTag + "] " + msg);
		}
	}

	/** 个人调试用的固定TAG */
	public static void tagKevin(String msg) {
		if (DEBUG) {
			Log.d(TAG_KEVIN, String.valueOf(msg));
		}
	}

	/**
	 * 当前线程名和调用处，如"[main] MainActivity.onCreate(): "
	 */
	public static String getThreadName() {
		StackTraceElement[] stack = Thread.currentThread().getStackTrace();
		String caller = "";
		// 调用者是getThreadName所在帧的下一帧(各虚拟机前面的帧数不同)
		for (int i = 0; i < stack.length - 1; i++) {
			if (LogUtils.class.getName().equals(stack[i].getClassName())) {
				String className = stack[i + 1].getClassName();
				caller = className.substring(className.lastIndexOf('.') + 1) + "." + stack[i + 1].getMethodName() + "()";
				break;
			}
		}
		// If no caller frame is found, the prefix has only the thread name, such as "[main] : ".
		return "[" + Thread.currentThread().getName() + "] " + caller + ": ";
	}
}
