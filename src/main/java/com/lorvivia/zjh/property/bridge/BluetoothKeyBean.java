/*
 * Holds the eight values of one key record as public fields, each with a getter and setter that
 * read or write the same field. Every field is a boxed type, so a value never set stays null
 * rather than zero.
 */
package com.lorvivia.zjh.property.bridge;

public class BluetoothKeyBean {

	public Long userID;
	public String userName;
	public String pid;
	public String lock_name;
	public String lock_id;
	public Long validity;
	/**
	 * community is an Integer while villageID is a Long, so Integer.equals on a Long of the same
	 * number returns false; convert before comparing the two.
	 */
	public Integer community;
	public Long villageID;

	public Long getVillageID() {
		return villageID;
	}

	public void setVillageID(Long villageID) {
		this.villageID = villageID;
	}

	public Long getUserID() {
		return userID;
	}

	public void setUserID(Long userID) {
		this.userID = userID;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getLock_name() {
		return lock_name;
	}

	public void setLock_name(String lock_name) {
		this.lock_name = lock_name;
	}

	public String getLock_id() {
		return lock_id;
	}

	public void setLock_id(String lock_id) {
		this.lock_id = lock_id;
	}

	public Long getValidity() {
		return validity;
	}

	public void setValidity(Long validity) {
		this.validity = validity;
	}

	public Integer getCommunity() {
		return community;
	}

	public void setCommunity(Integer community) {
		this.community = community;
	}

	/**
	 * Concatenates every field in declaration order, printing unset ones as "null"; for example, a
	 * bean with only userID 5 gives "BluetoothKeyBean [userID=5, userName=null, pid=null, ..."
	 * through "villageID=null]".
	 */
	@Override
	public String toString() {
		return "BluetoothKeyBean [userID=" + userID + ", userName=" + userName
				+ ", pid=" + pid + ", lock_name=" + lock_name + ", lock_id="
				+ lock_id + ", validity=" + validity + ", community="
				+ community + ", villageID=" + villageID + "]";
	}

}
