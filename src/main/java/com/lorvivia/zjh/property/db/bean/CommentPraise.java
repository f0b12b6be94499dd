/*
 * ORMLite row in t_comment_praise that records one user's like of one comment, with a
 * database-generated id.
 */
package com.lorvivia.zjh.property.db.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 本地记录：某用户赞过某条评论
 */
@DatabaseTable(tableName = "t_comment_praise")
public class CommentPraise {

	/**
	 * generatedId lets the database assign id on insert; leave it null for new rows.
	 */
	@DatabaseField(generatedId = true, columnName = "id")
	public Long id;

	@DatabaseField(columnName = "userID")
	public Long userID;

	@DatabaseField(columnName = "commentID")
	public Long commentID;
}
