/*
 * Stand-in for the Easemob chat SDK: login/logout, conversations, sending messages, unread counts
 * and the event and connection listeners. Everything runs at once on the calling thread, callbacks
 * included. A message to the logged-in account raises EventNewMessage (EventNewCMDMessage for a
 * command); to any other account it waits, unread, and comes as EventOfflineMessage at its next
 * login.
 */
package com.easemob.chat;

import android.text.TextUtils;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EMChatManager {

	private static final int ERROR_INVALID_USER = 101;
	private static final int ERROR_NOT_LOGGED_IN = 201;
	private static final int ERROR_NO_RECEIVER = 202;

	private static final EMChatManager sInstance = new EMChatManager();

	public static EMChatManager getInstance() {
		return sInstance;
	}

	/** Logs in; the first login of a user name registers it. Any password is accepted. */
	public void login(String username, String password, EMCallBack callback) {
		if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
			if (callback != null) {
				callback.onError(ERROR_INVALID_USER, "username or password is empty");
			}
			return;
		}
		List<EMMessage> offline;
		synchronized (ChatServer.LOCK) {
			ChatServer.Account account = ChatServer.account(username);
			ChatServer.sCurrentUser = username;
			offline = new ArrayList<EMMessage>(account.offline);
			account.offline.clear();
		}
		if (callback != null) {
			callback.onSuccess();
		}
		for (EMConnectionListener listener : ChatServer.sConnectionListeners) {
			listener.onConnected();
		}
		List<EMMessage> messages = new ArrayList<EMMessage>();
		for (EMMessage msg : offline) {
			if (msg.getType() == EMMessage.Type.CMD) {
				fireEvent(new EMNotifierEvent(EMNotifierEvent.Event.EventNewCMDMessage, msg));
			} else {
				messages.add(msg);
			}
		}
		if (!messages.isEmpty()) {
			fireEvent(new EMNotifierEvent(EMNotifierEvent.Event.EventOfflineMessage, messages));
		}
		EMContactManager.getInstance().deliverPendingEvents();
	}

	public void logout() {
		ChatServer.sCurrentUser = null;
	}

	public void registerEventListener(EMEventListener listener) {
		if (listener != null && !ChatServer.sEventListeners.contains(listener)) {
			ChatServer.sEventListeners.add(listener);
		}
	}

	public void unregisterEventListener(EMEventListener listener) {
		ChatServer.sEventListeners.remove(listener);
	}

	/** A listener added while logged in is told onConnected at once. */
	public void addConnectionListener(EMConnectionListener listener) {
		if (listener != null && !ChatServer.sConnectionListeners.contains(listener)) {
			ChatServer.sConnectionListeners.add(listener);
			if (ChatServer.sCurrentUser != null) {
				listener.onConnected();
			}
		}
	}

	public void removeConnectionListener(EMConnectionListener listener) {
		ChatServer.sConnectionListeners.remove(listener);
	}

	public void acceptInvitation(String username) throws EaseMobException {
		EMContactManager.getInstance().acceptInvitation(username);
	}

	public void refuseInvitation(String username) throws EaseMobException {
		EMContactManager.getInstance().refuseInvitation(username);
	}

	/**
	 * The logged-in account's conversation with that peer, made if new. Logged out, an empty one
	 * that is kept nowhere.
	 */
	public EMConversation getConversation(String username) {
		synchronized (ChatServer.LOCK) {
			String me = ChatServer.sCurrentUser;
			if (me == null) {
				return new EMConversation(username);
			}
			return ChatServer.account(me).conversation(username);
		}
	}

	public EMConversation getConversationByType(String username, EMConversation.EMConversationType type) {
		return getConversation(username);
	}

	/** The logged-in account's conversations by peer name (empty when logged out). */
	public Map<String, EMConversation> getAllConversations() {
		synchronized (ChatServer.LOCK) {
			String me = ChatServer.sCurrentUser;
			if (me == null) {
				return new LinkedHashMap<String, EMConversation>();
			}
			return new LinkedHashMap<String, EMConversation>(ChatServer.account(me).conversations);
		}
	}

	public int getUnreadMsgsCount() {
		int count = 0;
		for (EMConversation conversation : getAllConversations().values()) {
			count += conversation.getUnreadMsgCount();
		}
		return count;
	}

	/**
	 * Sends from the logged-in account to message.getTo(): the message goes into the sender's
	 * conversation (commands excepted) and an unread copy into the receiver's.
	 */
	public void sendMessage(EMMessage message, EMCallBack callback) {
		String me = ChatServer.sCurrentUser;
		if (me == null) {
			if (callback != null) {
				callback.onError(ERROR_NOT_LOGGED_IN, "not logged in");
			}
			return;
		}
		String to = message.getTo();
		if (TextUtils.isEmpty(to)) {
			if (callback != null) {
				callback.onError(ERROR_NO_RECEIVER, "no receiver");
			}
			return;
		}
		message.from = me;
		boolean cmd = message.getType() == EMMessage.Type.CMD;
		EMMessage copy = message.copyForReceiver();
		boolean online;
		synchronized (ChatServer.LOCK) {
			if (!cmd) {
				ChatServer.account(me).conversation(to).addMessage(message);
			}
			ChatServer.Account receiver = ChatServer.account(to);
			if (!cmd) {
				receiver.conversation(me).addMessage(copy);
			}
			online = to.equals(ChatServer.sCurrentUser);
			if (!online) {
				receiver.offline.add(copy);
			}
		}
		if (callback != null) {
			callback.onSuccess();
		}
		if (online) {
			fireEvent(new EMNotifierEvent(cmd ? EMNotifierEvent.Event.EventNewCMDMessage
					: EMNotifierEvent.Event.EventNewMessage, copy));
		}
	}

	private void fireEvent(EMNotifierEvent event) {
		for (EMEventListener listener : ChatServer.sEventListeners) {
			listener.onEvent(event);
		}
	}
}
