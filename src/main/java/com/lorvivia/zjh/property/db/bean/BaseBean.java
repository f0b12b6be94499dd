/*
 * Serializable base for per-user ORMLite rows: a database-generated id plus an ownerID column for
 * the owning account.
 */
package com.lorvivia.zjh.property.db.bean;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

/**
 * 按登录用户区分的本地表的基类：自增 id，ownerID 为所属登录用户的 userID
 */
public class BaseBean implements Serializable {

	private static final long serialVersionUID = 3126709833481722016L;

	/**
	 * The database fills this in on insert; leave it null when creating a new row.
	 */
	@DatabaseField(generatedId = true, columnName = "id")
	public Long id;

	@DatabaseField(columnName = "ownerID")
	public Long ownerID;
}
