/*
 * Stand-in for the Pgyer update-distribution SDK: an update check reads the published build
 * (versionCode, releaseNote, downloadURL) from stubs/pgyer.json, or from the file that the system
 * property stub.pgyer names, and answers on the main looper: onUpdateAvailable with that JSON when
 * its versionCode is above the installed app's, else onNoUpdateAvailable.
 */
package com.pgyersdk.update;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class PgyUpdateManager {

	public static void register(Activity activity, final UpdateManagerListener listener) {
		if (listener == null) {
			return;
		}
		String offer = null;
		try {
			String published = new String(Files.readAllBytes(Paths.get(System.getProperty("stub.pgyer", "stubs/pgyer.json"))),
					StandardCharsets.UTF_8);
			int versionCode = new JsonParser().parse(published).getAsJsonObject().get("versionCode").getAsInt();
			if (versionCode > activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode) {
				offer = published;
			}
		} catch (Exception e) {
			// nothing published: no update
		}
		final String result = offer;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (result != null) {
					listener.onUpdateAvailable(result);
				} else {
					listener.onNoUpdateAvailable();
				}
			}
		});
	}
}
