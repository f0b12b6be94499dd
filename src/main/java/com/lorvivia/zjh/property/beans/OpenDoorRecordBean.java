/*
 * Maps one door-opening record to the ORMLite table tb_open_door_record, with the table and column
 * names kept in Constants so queries can reuse the same strings.
 */
package com.lorvivia.zjh.property.beans;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = OpenDoorRecordBean.Constants.TABLE_NAME)
public class OpenDoorRecordBean {
	
	public static final class Constants {

		public static final String TABLE_NAME = "tb_open_door_record";
		public static final String ID = "id";
		public static final String USER_ID = "userID";
		public static final String LOCK_NAME = "lock_name";
		public static final String VILLAGE_ID = "villageID";
		public static final String CREATETIME = "createTime";
	}

	/**
	 * Assigned by the database on insert, so leave it null when creating a record; it has no
	 * getter, so read it through the public field.
	 */
	@DatabaseField(generatedId = true, columnName = Constants.ID)
	public Long id;
	/**
	 * canBeNull = false makes the created column NOT NULL, so inserting a record with this or any
	 * of the next three fields null fails.
	 */
	@DatabaseField(canBeNull = false, columnName = Constants.USER_ID)
	public Long userID;
	@DatabaseField(canBeNull = false, columnName = Constants.LOCK_NAME)
	public String lock_name;
	@DatabaseField(canBeNull = false, columnName = Constants.VILLAGE_ID)
	public Long villageID;
	/**
	 * Creation time is stored as text, in whatever format the caller writes.
	 */
	@DatabaseField(canBeNull = false, columnName = Constants.CREATETIME)
	public String createTime;
	public Long getUserID() {
		return userID;
	}
	public void setUserID(Long userID) {
		this.userID = userID;
	}
	public String getLock_name() {
		return lock_name;
	}
	public void setLock_name(String lock_name) {
		this.lock_name = lock_name;
	}
	public Long getVillageID() {
		return villageID;
	}
	public void setVillageID(Long villageID) {
		this.villageID = villageID;
	}
	public String getCreateTime() {
		return createTime;
	}
	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
	@Override
	public String toString() {
		return "OpenDoorRecordBean [id=" + id + ", userID=" + userID
				+ ", lock_name=" + lock_name + ", villageID=" + villageID
				+ ", createTime=" + createTime + "]";
	}
	
}
