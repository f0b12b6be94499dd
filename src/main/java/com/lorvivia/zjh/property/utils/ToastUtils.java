/*
 * Shows toasts, short by default, from a string resource or a message string. The int and string
 * overloads with a duration drop the call when the context is null, and the string form also drops
 * an empty message. The Handler overload posts the resource toast to run on the handler's thread.
 */
package com.lorvivia.zjh.property.utils;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Toast工具类，默认Toast.LENGTH_SHORT
 */
public class ToastUtils {

	public static void show(Context context, int resId) {
		show(context, resId, Toast.LENGTH_SHORT);
	}

	public static void show(Context context, int resId, int duration) {
		// A null context, such as from a detached fragment, shows nothing instead of failing in
		// makeText.
		if (context == null) {
			return;
		}
		Toast.makeText(context, resId, duration).show();
	}

	public static void show(Context context, String msg) {
		show(context, msg, Toast.LENGTH_SHORT);
	}

	public static void show(Context context, String msg, int duration) {
		// Null and empty messages are both skipped, so callers need not check server text first.
		if (context == null || TextUtils.isEmpty(msg)) {
			return;
		}
		Toast.makeText(context, msg, duration).show();
	}

	/** 通过handler投递到其线程再显示 */
	public static void show(final Context context, final int resId, Handler handler) {
		// The toast is built when the runnable runs, via the short resource overload, so the
		// null-context check applies at that later time.
		handler.post(new Runnable() {
			@Override
			public void run() {
				show(context, resId);
			}
		});
	}
}
