/*
 * Stand-in for the Easemob chat SDK: receives chat events (new messages, offline messages,
 * command messages) from EMChatManager.
 */
package com.easemob;

public interface EMEventListener {

	void onEvent(EMNotifierEvent event);
}
