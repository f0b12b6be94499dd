/*
 * Stand-in for the Pgyer update-distribution SDK: an update check always answers, on the main
 * looper, that there is no update.
 */
package com.pgyersdk.update;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class PgyUpdateManager {

	public static void register(Activity activity, final UpdateManagerListener listener) {
		if (listener == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onNoUpdateAvailable();
			}
		});
	}
}
