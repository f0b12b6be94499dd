/*
 * Stand-in for the Easemob demo's applib: sets up the chat SDK for the app. The app subclasses it,
 * creates one instance at start-up and calls onInit(Context); the hooks below let the subclass
 * give the model, the notification texts and react to the connection.
 */
package com.easemob.applib.controller;

import android.content.Context;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.applib.model.HXNotifier;
import com.easemob.applib.model.HXSDKModel;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;

public abstract class HXSDKHelper {

	private static HXSDKHelper me;

	protected Context mAppContext;
	/** Set while a voice call is on (this stand-in has no calls). */
	protected boolean isVoiceCalling;

	private HXSDKModel hxModel;
	private HXNotifier notifier;

	public HXSDKHelper() {
		me = this;
	}

	public static HXSDKHelper getInstance() {
		return me;
	}

	public synchronized void onInit(Context context) {
		mAppContext = context;
		EMChat.getInstance().init(context);
		hxModel = createModel();
		notifier = new HXNotifier(context, hxModel);
		notifier.setNotificationInfoProvider(getNotificationListener());
		initListener();
	}

	public HXNotifier getNotifier() {
		return notifier;
	}

	/** Logs the chat account out, then tells callback. */
	public void logout(EMCallBack callback) {
		EMChatManager.getInstance().logout();
		if (callback != null) {
			callback.onSuccess();
		}
	}

	/** Registers the connection listener that calls the onConnection* hooks. */
	protected void initListener() {
		EMChatManager.getInstance().addConnectionListener(new EMConnectionListener() {
			@Override
			public void onConnected() {
				onConnectionConnected();
			}

			@Override
			public void onDisconnected(int error) {
				if (error == -1014) {
					onConnectionConflict();
				} else if (error == -1023) {
					onCurrentAccountRemoved();
				} else {
					onConnectionDisconnected(error);
				}
			}
		});
	}

	protected abstract HXSDKModel createModel();

	/** The app's notification texts; null keeps the defaults. */
	protected HXNotifier.HXNotificationInfoProvider getNotificationListener() {
		return null;
	}

	/** The account logged in on another device. */
	protected void onConnectionConflict() {
	}

	protected void onCurrentAccountRemoved() {
	}

	protected void onConnectionDisconnected(int error) {
	}

	protected void onConnectionConnected() {
	}
}
