/*
 * Holds the login response: user and star ids, session token, profile fields, role and the
 * villages the user belongs to. Account, token, nickname, photo, sex, sign and tags have setters.
 * Ids, true name, role, village name, invite code, chat password and the village list have only
 * getters. The nested Village pairs a village id with its name.
 */
package com.lorvivia.zjh.property.bridge;

import java.util.List;

/**
 * 登录返回的 data（Gson 解析），登录后整体保存在 SP "user_login_info_v2" 中
 */
public class LoginJsonBean {

	public Long userID;
	public Long starID;
	public String account;// 登录手机号
	public String token;
	public String truename;
	public String nickname;
	public String userPhoto;
	public String sex;// GG 男，MM 女
	public String sign;
	/**
	 * Kept as raw JSON text; nothing in this class parses it.
	 */
	public String tags;// 标签，JSON 数组字符串
	public Long roleID;// 角色 id
	public String villageName;
	public String invite_code;
	public String hxpassword;// 环信密码
	public List<Village> village;

	public Long getUserID() {
		return userID;
	}

	public Long getStarID() {
		return starID;
	}

	public String getAccount() {
		return account;
	}

	public void setAccount(String account) {
		this.account = account;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getTruename() {
		return truename;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getUserPhoto() {
		return userPhoto;
	}

	public void setUserPhoto(String userPhoto) {
		this.userPhoto = userPhoto;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getTags() {
		return tags;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}

	public Long getRoleID() {
		return roleID;
	}

	public String getVillageName() {
		return villageName;
	}

	public String getInvite_code() {
		return invite_code;
	}

	public String getHxpassword() {
		return hxpassword;
	}

	public List<Village> getVillage() {
		return village;
	}

	@Override
	public String toString() {
		// Only ids, account, names, role and village name are printed; token, hxpassword,
		// invite_code and the village list are left out of the text.
		return "LoginJsonBean [userID=" + userID + ", account=" + account + ", nickname=" + nickname
				+ ", truename=" + truename + ", roleID=" + roleID + ", villageName=" + villageName + "]";
	}

	/**
	 * 员工所属的小区
	 */
	public static class Village {
		public Long villageID;
		public String name;

		public Long getVillageID() {
			return villageID;
		}

		public String getName() {
			return name;
		}
	}
}
