/*
 * Carries one employee's profile as twenty public fields with matching getters and setters, the
 * last a list of village entries whose type is nested in LoginJsonBean. Values are only stored and
 * returned, and no method checks, converts or copies them. Every numeric field is boxed (Long, or
 * Float for starLevel), so a missing value stays null, and unboxing such a value into a primitive
 * throws NullPointerException.
 */
package com.lorvivia.zjh.property.bridge;

import java.util.List;

/**
 * 员工详细个人信息的json
 */
public class EmployeeInfoBean {

	public Long userID;
	public Long starID;
	public String truename;
	public String nickname;
	/**
	 * A Long keeps no leading zeros, so text with a leading zero cannot be rebuilt exactly from
	 * this value.
	 */
	public Long userMobile;
	public String sex;
	public String userPhoto;
	public String sign;
	/**
	 * The name starts with two capitals, so under the JavaBeans naming rule getIDPhoto maps to a
	 * property named "IDPhoto", not "iDPhoto", which matters to any tool that binds by property
	 * name.
	 */
	public String IDPhoto;
	public String description;
	public Long commentNums;
	public Long roleID;// 当前角色的角色id
	public String rolename;// 已登录的角色名字
	public Long flower_num;
	public Long knife_num;
	public String invite_code;
	public Long orderNum;
	public Float starLevel;
	public Long evaluteNum;
	public List<LoginJsonBean.Village> village;

	public Long getUserID() {
		return userID;
	}

	public void setUserID(Long userID) {
		this.userID = userID;
	}

	public Long getStarID() {
		return starID;
	}

	public void setStarID(Long starID) {
		this.starID = starID;
	}

	public String getTruename() {
		return truename;
	}

	public void setTruename(String truename) {
		this.truename = truename;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public Long getUserMobile() {
		return userMobile;
	}

	public void setUserMobile(Long userMobile) {
		this.userMobile = userMobile;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getUserPhoto() {
		return userPhoto;
	}

	public void setUserPhoto(String userPhoto) {
		this.userPhoto = userPhoto;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getIDPhoto() {
		return IDPhoto;
	}

	/**
	 * The parameter differs from the field only in the case of its first letter, so this plain
	 * assignment reaches the field without needing this.
	 */
	public void setIDPhoto(String iDPhoto) {
		IDPhoto = iDPhoto;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Long getCommentNums() {
		return commentNums;
	}

	public void setCommentNums(Long commentNums) {
		this.commentNums = commentNums;
	}

	public Long getRoleID() {
		return roleID;
	}

	public void setRoleID(Long roleID) {
		this.roleID = roleID;
	}

	public String getRolename() {
		return rolename;
	}

	public void setRolename(String rolename) {
		this.rolename = rolename;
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

	public String getInvite_code() {
		return invite_code;
	}

	public void setInvite_code(String invite_code) {
		this.invite_code = invite_code;
	}

	public Long getOrderNum() {
		return orderNum;
	}

	public void setOrderNum(Long orderNum) {
		this.orderNum = orderNum;
	}

	public Float getStarLevel() {
		return starLevel;
	}

	public void setStarLevel(Float starLevel) {
		this.starLevel = starLevel;
	}

	public Long getEvaluteNum() {
		return evaluteNum;
	}

	public void setEvaluteNum(Long evaluteNum) {
		this.evaluteNum = evaluteNum;
	}

	public List<LoginJsonBean.Village> getVillage() {
		return village;
	}

	/**
	 * Stores the given list itself rather than a copy, so later changes to that list are also seen
	 * through getVillage.
	 */
	public void setVillage(List<LoginJsonBean.Village> village) {
		this.village = village;
	}

}
