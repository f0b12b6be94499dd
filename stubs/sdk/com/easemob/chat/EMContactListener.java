/*
 * Stand-in for the Easemob chat SDK: contact events of the logged-in account. Events that happen
 * while the account is logged out wait until its next login (and EMChat.setAppInited()).
 */
package com.easemob.chat;

import java.util.List;

public interface EMContactListener {

	void onContactAdded(List<String> usernames);

	void onContactDeleted(List<String> usernames);

	void onContactInvited(String username, String reason);

	void onContactAgreed(String username);

	void onContactRefused(String username);
}
