/*
 * Stand-in for the Easemob chat SDK: the body of a command (CMD) message; the receiver gets it as
 * EventNewCMDMessage and reads its action.
 */
package com.easemob.chat;

public class CmdMessageBody extends MessageBody {

	public String action;

	public CmdMessageBody(String action) {
		this.action = action;
	}

	@Override
	public String toString() {
		return "cmd:\"" + action + "\"";
	}
}
