/*
 * Stand-in for the Easemob demo's applib: the app's chat settings, as HXSDKHelper and HXNotifier
 * ask for them. The app supplies a subclass through HXSDKHelper.createModel().
 */
package com.easemob.applib.model;

import android.content.Context;

public abstract class HXSDKModel {

	protected Context context;

	public HXSDKModel(Context context) {
		this.context = context;
	}

	/** Whether new messages raise a notification. */
	public abstract boolean getSettingMsgNotification();

	/** Whether new messages and invitations vibrate. */
	public abstract boolean getSettingMsgVibrate();
}
