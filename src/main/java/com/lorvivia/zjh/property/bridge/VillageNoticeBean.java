/*
 * Village notice with article id, author, title, content, a relative thumbnail path and a creation
 * time in seconds.
 */
package com.lorvivia.zjh.property.bridge;

/**
 * 小区公告
 */
public class VillageNoticeBean {

	public Long articleID;
	public String author;
	public String title;
	public String content;
	public String thumbPic;// 相对路径，显示前加上服务器地址
	public Long createTime;// 秒

	public Long getArticleID() {
		return articleID;
	}

	public String getAuthor() {
		return author;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getThumbPic() {
		return thumbPic;
	}

	/**
	 * This is the only setter; it lets callers swap the relative thumbPic for a full address, as
	 * the field comment requires.
	 */
	public void setThumbPic(String thumbPic) {
		this.thumbPic = thumbPic;
	}

	public Long getCreateTime() {
		return createTime;
	}
}
