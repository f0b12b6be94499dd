/*
 * Stand-in for the Easemob chat SDK: a chat message. The sender is the account logged in when the
 * message is created (or sent); the receiver gets its own copy, unread.
 */
package com.easemob.chat;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

public class EMMessage {

	public enum Type {
		TXT, IMAGE, VOICE, LOCATION, VIDEO, FILE, CMD
	}

	public enum ChatType {
		Chat, GroupChat
	}

	private static final AtomicLong sNextId = new AtomicLong(System.currentTimeMillis());

	private String msgId;
	private Type type;
	private ChatType chatType = ChatType.Chat;
	String from;
	private String to;
	private MessageBody body;
	private final Map<String, String> attributes = new HashMap<String, String>();
	private long msgTime;
	/** only set on a receiver's copy until its conversation is read */
	boolean unread;
	private boolean delivered;
	private boolean acked;

	private EMMessage() {
	}

	public static EMMessage createSendMessage(Type type) {
		EMMessage msg = new EMMessage();
		msg.msgId = String.valueOf(sNextId.incrementAndGet());
		msg.type = type;
		msg.from = ChatServer.sCurrentUser;
		msg.msgTime = System.currentTimeMillis();
		return msg;
	}

	/** The copy the receiver keeps: same id, text and attributes, unread. */
	EMMessage copyForReceiver() {
		EMMessage copy = new EMMessage();
		copy.msgId = msgId;
		copy.type = type;
		copy.chatType = chatType;
		copy.from = from;
		copy.to = to;
		copy.body = body;
		copy.attributes.putAll(attributes);
		copy.msgTime = msgTime;
		copy.unread = type != Type.CMD;
		return copy;
	}

	public void addBody(MessageBody body) {
		this.body = body;
	}

	public MessageBody getBody() {
		return body;
	}

	public void setAttribute(String name, String value) {
		attributes.put(name, value);
	}

	public String getStringAttribute(String name, String defaultValue) {
		String value = attributes.get(name);
		return value == null ? defaultValue : value;
	}

	/** Sets the receiver's user name. */
	public void setReceipt(String username) {
		this.to = username;
	}

	public String getMsgId() {
		return msgId;
	}

	public Type getType() {
		return type;
	}

	public ChatType getChatType() {
		return chatType;
	}

	public String getFrom() {
		return from;
	}

	public String getTo() {
		return to;
	}

	public long getMsgTime() {
		return msgTime;
	}

	public void setDelivered(boolean delivered) {
		this.delivered = delivered;
	}

	public void setAcked(boolean acked) {
		this.acked = acked;
	}

	@Override
	public String toString() {
		return "msg{id:" + msgId + " type:" + type + " from:" + from + " to:" + to + " body:" + body
				+ " delivered:" + delivered + " acked:" + acked + "}";
	}
}
