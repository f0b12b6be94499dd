/*
 * Serializable record of a posted comment: the article, the text, the author, an optional reply
 * target and a creation time in milliseconds.
 */
package com.lorvivia.zjh.property.beans;

import java.io.Serializable;

/**
 * 发表评论后回传给网页的评论
 */
public class CommentVo implements Serializable {

	private static final long serialVersionUID = 4721730698811367524L;

	public long articleID;// 文章id
	public String content;
	public long createTime;// 毫秒
	/**
	 * Unlike the other ids, userID is boxed, so it can be null.
	 */
	public Long userID;// 评论人
	public String nickname;
	public long touserID;// 回复的人，0 表示没有
	public String toNickname;
}
