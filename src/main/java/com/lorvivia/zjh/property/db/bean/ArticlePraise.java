/*
 * ORMLite row in t_article_praise that records one user's like of one article, with a
 * database-generated id.
 */
package com.lorvivia.zjh.property.db.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 本地记录：某用户赞过某篇文章
 */
@DatabaseTable(tableName = "t_article_praise")
public class ArticlePraise {

	/**
	 * generatedId lets the database assign id on insert; leave it null for new rows.
	 */
	@DatabaseField(generatedId = true, columnName = "id")
	public Long id;

	@DatabaseField(columnName = "userID")
	public Long userID;

	@DatabaseField(columnName = "articleID")
	public Long articleID;
}
