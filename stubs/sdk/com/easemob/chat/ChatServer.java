/*
 * Stand-in for the Easemob chat SDK: the chat service itself, kept in memory in this JVM. It holds
 * every account (made on first use: any user name and password are accepted), their contacts,
 * invitations, conversations and the events waiting for their next login, plus this app's session
 * (the logged-in account and the registered listeners).
 */
package com.easemob.chat;

import com.easemob.EMConnectionListener;
import com.easemob.EMEventListener;
import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.CopyOnWriteArrayList;

final class ChatServer {

	static final Object LOCK = new Object();

	/** A contact event waiting to reach the account's EMContactListener. */
	static final class ContactEvent {
		static final int INVITED = 1, AGREED = 2, REFUSED = 3, ADDED = 4, DELETED = 5;
		final int kind;
		final String username;
		final String reason;

		ContactEvent(int kind, String username, String reason) {
			this.kind = kind;
			this.username = username;
			this.reason = reason;
		}
	}

	static final class Account {
		final Set<String> contacts = new TreeSet<String>();
		/** inviter -> reason, until accepted or refused */
		final Map<String, String> invitations = new LinkedHashMap<String, String>();
		/** peer -> conversation */
		final Map<String, EMConversation> conversations = new LinkedHashMap<String, EMConversation>();
		final List<ContactEvent> contactEvents = new ArrayList<ContactEvent>();
		/** messages received while logged out */
		final List<EMMessage> offline = new ArrayList<EMMessage>();

		EMConversation conversation(String peer) {
			EMConversation conversation = conversations.get(peer);
			if (conversation == null) {
				conversation = new EMConversation(peer);
				conversations.put(peer, conversation);
			}
			return conversation;
		}
	}

	private static final Map<String, Account> sAccounts = new HashMap<String, Account>();

	// this app's session
	static volatile String sCurrentUser;
	static volatile boolean sAppInited;
	static volatile boolean sAutoLogin;
	static volatile EMContactListener sContactListener;
	static final List<EMEventListener> sEventListeners = new CopyOnWriteArrayList<EMEventListener>();
	static final List<EMConnectionListener> sConnectionListeners = new CopyOnWriteArrayList<EMConnectionListener>();

	private ChatServer() {
	}

	/** The account of that name, made on first use. Call with LOCK held. */
	static Account account(String name) {
		Account account = sAccounts.get(name);
		if (account == null) {
			account = new Account();
			sAccounts.put(name, account);
		}
		return account;
	}

	/** The logged-in user name, or an EaseMobException. */
	static String requireLogin() throws EaseMobException {
		String me = sCurrentUser;
		if (me == null) {
			throw new EaseMobException("not logged in");
		}
		return me;
	}
}
