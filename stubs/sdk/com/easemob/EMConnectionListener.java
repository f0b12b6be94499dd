/*
 * Stand-in for the Easemob chat SDK: told when the chat connection comes up (login) or goes down.
 */
package com.easemob;

public interface EMConnectionListener {

	void onConnected();

	/** error: -1014 the account logged in on another device, -1023 the account was removed */
	void onDisconnected(int error);
}
