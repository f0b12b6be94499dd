/*
 * Describes a village member offered when picking a person in charge. It adds two local fields: a
 * selection flag and a sort letter for grouped alphabetical lists. Equality and hash depend on
 * userID alone, so repeated server entries collapse in sets and in contains checks, whatever their
 * selection state. toString prints only userID and truename.
 */
package com.lorvivia.zjh.property.bridge;

import java.io.Serializable;

/**
 * 小区人员（/v3/user/index/serachByVillage 返回的一项），用于选择负责人
 */
public class PersonInfoBean implements Serializable {

	private static final long serialVersionUID = 6023158471265430182L;

	public Long userID;
	public Long starID;
	public Long userType;// 0 业主，1 员工
	public String truename;
	public String nickname;
	public String roleName;
	public String userPhoto;
	/** 本地字段：是否已选中 */
	public boolean isSelected;
	/** 本地字段：拼音首字母，用于排序和分组 */
	private String sortLetter;

	public Long getUserID() {
		return userID;
	}

	/**
	 * @return 星级 id，没有时为 0
	 */
	public long getStarID() {
		// A null starID is returned as 0, and a starID of 5 as 5, so callers never unbox null.
		return starID == null ? 0 : starID;
	}

	public Long getUserType() {
		return userType;
	}

	public String getTruename() {
		return truename;
	}

	public String getNickname() {
		return nickname;
	}

	public boolean isSelected() {
		return isSelected;
	}

	public void setSelected(boolean isSelected) {
		this.isSelected = isSelected;
	}

	public String getSortLetter() {
		return sortLetter;
	}

	public void setSortLetter(String sortLetter) {
		this.sortLetter = sortLetter;
	}

	/**
	 * 同一个 userID 即同一个人（服务端返回的列表可能有重复）
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o)
			return true;
		if (!(o instanceof PersonInfoBean))
			return false;
		PersonInfoBean other = (PersonInfoBean) o;
		// Two beans that both have a null userID count as equal; userID 12 equals userID 12
		// whatever the other fields hold.
		return userID == null ? other.userID == null : userID.equals(other.userID);
	}

	@Override
	public int hashCode() {
		// Matches equals: a null userID hashes to 0, and equal ids give equal hashes.
		return userID == null ? 0 : userID.hashCode();
	}

	/**
	 * 调用方用 toString 比较是否同一人，所以不含选中状态等本地字段
	 */
	@Override
	public String toString() {
		return "PersonInfoBean [userID=" + userID + ", truename=" + truename + "]";
	}
}
