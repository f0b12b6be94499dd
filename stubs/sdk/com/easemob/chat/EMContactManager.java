/*
 * Stand-in for the Easemob chat SDK: contact lists and friend invitations of the logged-in account.
 * An invitation, answer or deletion reaches the other account's EMContactListener at once when it
 * is the logged-in account, else after its next login (once EMChat.setAppInited() was called and
 * a listener is set), on the thread that makes the event deliverable.
 */
package com.easemob.chat;

import android.text.TextUtils;

import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EMContactManager {

	private static final EMContactManager sInstance = new EMContactManager();

	public static EMContactManager getInstance() {
		return sInstance;
	}

	public void setContactListener(EMContactListener listener) {
		ChatServer.sContactListener = listener;
		deliverPendingEvents();
	}

	public void removeContactListener() {
		ChatServer.sContactListener = null;
	}

	/** Sends a friend invitation to username. */
	public void addContact(String username, String reason) throws EaseMobException {
		String me = ChatServer.requireLogin();
		if (TextUtils.isEmpty(username)) {
			throw new EaseMobException("no user name");
		}
		if (username.equals(me)) {
			throw new EaseMobException("can not add yourself");
		}
		synchronized (ChatServer.LOCK) {
			ChatServer.Account other = ChatServer.account(username);
			other.invitations.put(me, reason);
			other.contactEvents.add(new ChatServer.ContactEvent(ChatServer.ContactEvent.INVITED, me, reason));
		}
		deliverPendingEvents();
	}

	public List<String> getContactUserNames() throws EaseMobException {
		String me = ChatServer.requireLogin();
		synchronized (ChatServer.LOCK) {
			return new ArrayList<String>(ChatServer.account(me).contacts);
		}
	}

	public void deleteContact(String username) throws EaseMobException {
		String me = ChatServer.requireLogin();
		if (TextUtils.isEmpty(username)) {
			throw new EaseMobException("no user name");
		}
		synchronized (ChatServer.LOCK) {
			ChatServer.account(me).contacts.remove(username);
			ChatServer.Account other = ChatServer.account(username);
			if (other.contacts.remove(me)) {
				other.contactEvents.add(new ChatServer.ContactEvent(ChatServer.ContactEvent.DELETED, me, null));
			}
		}
		deliverPendingEvents();
	}

	/** Accepts username's invitation: both become contacts; the inviter is told. */
	void acceptInvitation(String username) throws EaseMobException {
		String me = ChatServer.requireLogin();
		synchronized (ChatServer.LOCK) {
			ChatServer.Account mine = ChatServer.account(me);
			if (username == null || !mine.invitations.containsKey(username)) {
				throw new EaseMobException("no invitation from " + username);
			}
			mine.invitations.remove(username);
			mine.contacts.add(username);
			mine.contactEvents.add(new ChatServer.ContactEvent(ChatServer.ContactEvent.ADDED, username, null));
			ChatServer.Account other = ChatServer.account(username);
			other.contacts.add(me);
			other.contactEvents.add(new ChatServer.ContactEvent(ChatServer.ContactEvent.AGREED, me, null));
			other.contactEvents.add(new ChatServer.ContactEvent(ChatServer.ContactEvent.ADDED, me, null));
		}
		deliverPendingEvents();
	}

	/** Refuses username's invitation; the inviter is told. */
	void refuseInvitation(String username) throws EaseMobException {
		String me = ChatServer.requireLogin();
		synchronized (ChatServer.LOCK) {
			ChatServer.Account mine = ChatServer.account(me);
			if (username == null || !mine.invitations.containsKey(username)) {
				throw new EaseMobException("no invitation from " + username);
			}
			mine.invitations.remove(username);
			ChatServer.account(username).contactEvents
					.add(new ChatServer.ContactEvent(ChatServer.ContactEvent.REFUSED, me, null));
		}
		deliverPendingEvents();
	}

	/** Hands the logged-in account's waiting contact events to the listener, if it can take them. */
	void deliverPendingEvents() {
		List<ChatServer.ContactEvent> events;
		EMContactListener listener;
		synchronized (ChatServer.LOCK) {
			String me = ChatServer.sCurrentUser;
			listener = ChatServer.sContactListener;
			if (me == null || !ChatServer.sAppInited || listener == null) {
				return;
			}
			ChatServer.Account mine = ChatServer.account(me);
			events = new ArrayList<ChatServer.ContactEvent>(mine.contactEvents);
			mine.contactEvents.clear();
		}
		for (ChatServer.ContactEvent event : events) {
			switch (event.kind) {
				case ChatServer.ContactEvent.INVITED:
					listener.onContactInvited(event.username, event.reason);
					break;
				case ChatServer.ContactEvent.AGREED:
					listener.onContactAgreed(event.username);
					break;
				case ChatServer.ContactEvent.REFUSED:
					listener.onContactRefused(event.username);
					break;
				case ChatServer.ContactEvent.ADDED:
					listener.onContactAdded(Collections.singletonList(event.username));
					break;
				case ChatServer.ContactEvent.DELETED:
					listener.onContactDeleted(Collections.singletonList(event.username));
					break;
				default:
					break;
			}
		}
	}
}
