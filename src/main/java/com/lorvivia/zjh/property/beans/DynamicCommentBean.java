/*
 * Serializable comment on a dynamic, carrying the author's display name and photo, an anonymity
 * flag, flower and knife counts, the text and a creation time.
 */
package com.lorvivia.zjh.property.beans;

import java.io.Serializable;

/**
 * 赏罚令动态的一条评论
 */
public class DynamicCommentBean implements Serializable {

	private static final long serialVersionUID = -2319466025837137811L;

	public Integer anonymous;// 1 匿名，0 实名
	public String nickname;
	public String userPhoto;
	public Integer flower_num;// 送花数量
	public Integer knife_num;// 打刀数量
	public String content;
	/**
	 * Seconds, not milliseconds: multiply by 1000 before building a java.util.Date. Like the
	 * counts above, it is boxed and may be null.
	 */
	public Long create_time;// 秒

	public String getNickname() {
		return nickname;
	}

	public String getUserPhoto() {
		return userPhoto;
	}

	public String getContent() {
		return content;
	}

	public Long getCreate_time() {
		return create_time;
	}
}
