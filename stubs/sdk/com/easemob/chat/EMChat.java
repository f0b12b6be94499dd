/*
 * Stand-in for the Easemob chat SDK: the SDK entry (init, login state, auto login flag).
 */
package com.easemob.chat;

import android.content.Context;

public class EMChat {

	private static final EMChat sInstance = new EMChat();

	public static EMChat getInstance() {
		return sInstance;
	}

	/**
	 * Starts this app's chat session: logged out, no listeners. The accounts and their data stay
	 * (they live on the chat service).
	 */
	public void init(Context context) {
		ChatServer.sCurrentUser = null;
		ChatServer.sAppInited = false;
		ChatServer.sContactListener = null;
		ChatServer.sEventListeners.clear();
		ChatServer.sConnectionListeners.clear();
	}

	public boolean isLoggedIn() {
		return ChatServer.sCurrentUser != null;
	}

	public void setAutoLogin(boolean autoLogin) {
		ChatServer.sAutoLogin = autoLogin;
	}

	/** The app is ready for contact events: the ones waiting are delivered from now on. */
	public void setAppInited() {
		ChatServer.sAppInited = true;
		EMContactManager.getInstance().deliverPendingEvents();
	}
}
