/*
 * Stand-in for the Pgyer update-distribution SDK: the app's answer handler for an update check.
 * onUpdateAvailable gets the offer as the JSON of an AppBean.
 */
package com.pgyersdk.update;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.pgyersdk.javabean.AppBean;

public abstract class UpdateManagerListener {

	public abstract void onNoUpdateAvailable();

	public abstract void onUpdateAvailable(String result);

	public static AppBean getAppBeanFromString(String result) {
		AppBean bean = null;
		try {
			bean = new Gson().fromJson(result, AppBean.class);
		} catch (JsonSyntaxException e) {
			// not an offer: an empty one
		}
		return bean != null ? bean : new AppBean();
	}

	/** Hands the download URL to the system. */
	public static void startDownloadTask(Activity activity, String downloadURL) {
		if (!TextUtils.isEmpty(downloadURL)) {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(downloadURL)));
		}
	}
}
