/*
 * Stand-in for the Easemob chat SDK: the messages the logged-in account exchanged with one peer,
 * with the count of received messages not read yet.
 */
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {

	public enum EMConversationType {
		Chat
	}

	private final String userName;
	private final List<EMMessage> messages = new ArrayList<EMMessage>();

	EMConversation(String userName) {
		this.userName = userName;
	}

	/** The peer's user name. */
	public String getUserName() {
		return userName;
	}

	/** Adds a message unless one with the same id is already here. */
	public synchronized void addMessage(EMMessage msg) {
		for (EMMessage m : messages) {
			if (m.getMsgId().equals(msg.getMsgId())) {
				return;
			}
		}
		messages.add(msg);
	}

	public synchronized List<EMMessage> getAllMessages() {
		return new ArrayList<EMMessage>(messages);
	}

	public synchronized EMMessage getLastMessage() {
		return messages.isEmpty() ? null : messages.get(messages.size() - 1);
	}

	public synchronized int getUnreadMsgCount() {
		int count = 0;
		for (EMMessage m : messages) {
			if (m.unread) {
				count++;
			}
		}
		return count;
	}

	public synchronized void markAllMessagesAsRead() {
		for (EMMessage m : messages) {
			m.unread = false;
		}
	}
}
