/*
 * Serializable record of the name and photo of a user who liked a dynamic, read through getters.
 */
package com.lorvivia.zjh.property.beans;

import java.io.Serializable;

/**
 * 给赏罚令动态点赞的人
 */
public class GoodBean implements Serializable {

	private static final long serialVersionUID = -8093361642217452836L;

	public String nickname;
	public String userPhoto;

	public String getNickname() {
		return nickname;
	}

	public String getUserPhoto() {
		return userPhoto;
	}
}
