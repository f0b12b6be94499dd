/*
 * Shows an update dialog when the update SDK reports a new version, using the release note or a
 * default text as its message. Confirming starts a download from the bean's URL; cancel only
 * closes the dialog.
 */
package com.lorvivia.zjh.property.service;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import com.lorvivia.zjh.property.R;
import com.pgyersdk.javabean.AppBean;
import com.pgyersdk.update.UpdateManagerListener;

class PgyUpdateListener extends UpdateManagerListener {

	final UpdateService owner;
	final Activity context;
	
	PgyUpdateListener(UpdateService owner, Activity activity) {
		this.owner = owner;
		this.context = activity;
	}
	
	/**
	 * No dialog or message is shown when no update exists.
	 */
	@Override
	public void onNoUpdateAvailable() {
		
	}
	
	@Override
	public void onUpdateAvailable(final String result) {
		final AppBean appBean = getAppBeanFromString(result);
		new AlertDialog.Builder(context)
		.setTitle(R.string.update)
		.setMessage(appBean.getReleaseNote() == null ? context.getResources().getString(R.string.find_new_version) : appBean.getReleaseNote())
		.setPositiveButton(R.string.ok,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						startDownloadTask(
								context,
								appBean.getDownloadURL());
					}
				}).setNegativeButton(
				R.string.cancel,
				null).show();
	}
}
