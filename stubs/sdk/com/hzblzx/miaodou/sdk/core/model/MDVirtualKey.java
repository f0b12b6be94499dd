/*
 * Stand-in for the Miaodou Bluetooth door-lock SDK: a virtual key for one lock.
 */
package com.hzblzx.miaodou.sdk.core.model;

public class MDVirtualKey {

	public String userID;
	/** the lock's name */
	public String name;
	public String community;
	public String keyID;

	public MDVirtualKey(String userID, String name, String community, String keyID) {
		this.userID = userID;
		this.name = name;
		this.community = community;
		this.keyID = keyID;
	}
}
