/*
 * Holds a user's balances as four boxed Long public fields with accessors. toString prints them in
 * declaration order and shows "null" for any field not set.
 */
package com.lorvivia.zjh.property.bridge;

public class WalletBean {

	public Long userID;
	public Long flower_num;
	public Long knife_num;
	/**
	 * Reading an unset value into a primitive long throws NullPointerException on unboxing.
	 */
	public Long money_amount;

	public Long getUserID() {
		return userID;
	}

	public void setUserID(Long userID) {
		this.userID = userID;
	}

	public Long getFlower_num() {
		return flower_num;
	}

	public void setFlower_num(Long flower_num) {
		this.flower_num = flower_num;
	}

	public Long getKnife_num() {
		return knife_num;
	}

	public void setKnife_num(Long knife_num) {
		this.knife_num = knife_num;
	}

	public Long getMoney_amount() {
		return money_amount;
	}

	public void setMoney_amount(Long money_amount) {
		this.money_amount = money_amount;
	}

	@Override
	public String toString() {
		return "WalletBean [userID=" + userID + ", flower_num=" + flower_num
				+ ", knife_num=" + knife_num + ", money_amount=" + money_amount
				+ "]";
	}

}
