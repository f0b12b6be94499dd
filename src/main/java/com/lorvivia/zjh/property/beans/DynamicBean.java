/*
 * Holds one community post as a serializable bean: ids, text, counters, heat values, flags and
 * nested lists of comments, mentioned users and likers. Most fields are public and also have
 * getters and setters, so both routes reach the same state. The raw picture string arrives in
 * attchment_imgs, and convert() must be called to split it into the images list before images is
 * read.
 */
package com.lorvivia.zjh.property.beans;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DynamicBean implements Serializable {

	/**
	 * Fixed stream version id; changing it makes previously serialized instances fail to
	 * deserialize with InvalidClassException.
	 */
	private static final long serialVersionUID = 1241868406537733848L;
	public Long id;// 动态id
	public Long sender_id;// 用户id
	public String content;// 动态内容
	/**
	 * Comma-separated picture URLs held as one string; convert() turns it into the images list.
	 */
	public String attchment_imgs;// 图片URL
	public String to_ids;// 对应业主Id
	public Integer flower_num;// 送花数量
	public Integer knife_num;// 送匕首数量
	public Integer good_num; // 竖大拇指数量
	public Long create_time;// 创建时间
	public Long village_id;// 小区id
	public Long is_workorder;// 是否转工单
	public Long auto_heat;// 自动热度
	public Long manual_heat;// 人工热度
	/**
	 * These three fields are private, so other code reaches them only through their getters and
	 * setters.
	 */
	private String truename;// 真实姓名
	private String username; // 用户名
	private Long repairID; // 工单id
	public Integer praise_negative;//动态点赞 == 0为支持， == 1为反对
	public String nickname;//发贴人的昵称
	public List<DynamicCommentBean> comments; //评论列表
	public List<DynamicToUserBean> to_users; //@的业主列表
	public String userPhoto; //用户头像
	/**
	 * Filled by convert() from attchment_imgs, or set directly; it stays null until one of these
	 * runs and convert() finds at least one split piece.
	 */
	public List<String> images; //用户上传的图片列表
	public List<GoodBean> goods; //点赞用户列表
	/**
	 * Primitive, so it is false unless set, unlike the nullable boxed fields around it.
	 */
	public boolean isPraise; //自己是否点过赞
	public Integer anonymous; //是否匿名

	public Long getRepairID() {
		return repairID;
	}

	public void setRepairID(Long repairID) {
		this.repairID = repairID;
	}

	public String getTruename() {
		return truename;
	}

	public void setTruename(String truename) {
		this.truename = truename;
	}

	public Long getIs_workorder() {
		return is_workorder;
	}

	public void setIs_workorder(Long is_workorder) {
		this.is_workorder = is_workorder;
	}

	public Long getManual_heat() {
		return manual_heat;
	}

	public void setManual_heat(Long manual_heat) {
		this.manual_heat = manual_heat;
	}

	/**
	 * Splits attchment_imgs on commas and appends each non-empty piece to images, creating the
	 * list only when the split yields a piece. Example: a.jpg,,b.jpg splits to [a.jpg, "", b.jpg],
	 * the blank piece is skipped, and images gains a.jpg and b.jpg. String.split drops trailing
	 * empty pieces, so "," gives no pieces and leaves images untouched. Entries are appended, not
	 * replaced, so a second call adds the same URLs again; a null or empty attchment_imgs does
	 * nothing.
	 */
	public void convert() {
		if (!TextUtils.isEmpty(attchment_imgs)) {
			String[] picSrc = attchment_imgs.split(",");
			if (picSrc != null) {
				int length = picSrc.length;
				for (int index = 0; index < length; index++) {
					if(images == null){
						images = new ArrayList<String>();
					}
					String picUrl = picSrc[index];
					if (!TextUtils.isEmpty(picUrl)) {
						images.add(picUrl);
					}
				}
			}
		}
	}

	public Long getAuto_heat() {
		return auto_heat;
	}

	public void setAuto_heat(Long auto_heat) {
		this.auto_heat = auto_heat;
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getSender_id() {
		return sender_id;
	}

	public void setSender_id(Long sender_id) {
		this.sender_id = sender_id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getAttchment_imgs() {
		return attchment_imgs;
	}

	public void setAttchment_imgs(String attchment_imgs) {
		this.attchment_imgs = attchment_imgs;
	}

	public Integer getFlower_num() {
		return flower_num;
	}

	public void setFlower_num(Integer flower_num) {
		this.flower_num = flower_num;
	}

	public Integer getKnife_num() {
		return knife_num;
	}

	public void setKnife_num(Integer knife_num) {
		this.knife_num = knife_num;
	}

	public Integer getGood_num() {
		return good_num;
	}

	public void setGood_num(Integer good_num) {
		this.good_num = good_num;
	}

	public Long getVillage_id() {
		return village_id;
	}

	public void setVillage_id(Long village_id) {
		this.village_id = village_id;
	}

	public String getTo_ids() {
		return to_ids;
	}

	public void setTo_ids(String to_ids) {
		this.to_ids = to_ids;
	}

	public Long getCreate_time() {
		return create_time;
	}

	public void setCreate_time(Long create_time) {
		this.create_time = create_time;
	}
	
	public Integer getPraise_negative() {
		return praise_negative;
	}

	public void setPraise_negative(Integer praise_negative) {
		this.praise_negative = praise_negative;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public List<DynamicCommentBean> getComments() {
		return comments;
	}

	public void setComments(List<DynamicCommentBean> comments) {
		this.comments = comments;
	}

	public List<String> getImages() {
		return images;
	}

	public void setImages(List<String> images) {
		this.images = images;
	}


	public List<DynamicToUserBean> getTo_users() {
		return to_users;
	}

	public void setTo_users(List<DynamicToUserBean> to_users) {
		this.to_users = to_users;
	}

	public String getUserPhoto() {
		return userPhoto;
	}

	public void setUserPhoto(String userPhoto) {
		this.userPhoto = userPhoto;
	}

	public List<GoodBean> getGoods() {
		return goods;
	}

	public void setGoods(List<GoodBean> goods) {
		this.goods = goods;
	}

	/**
	 * The getter and setter are named isPraise/setPraise, so bean tools see this property as
	 * praise.
	 */
	public boolean isPraise() {
		return isPraise;
	}

	public void setPraise(boolean isPraise) {
		this.isPraise = isPraise;
	}

	public Integer getAnonymous() {
		return anonymous;
	}

	public void setAnonymous(Integer anonymous) {
		this.anonymous = anonymous;
	}

	/**
	 * Lists every field, including the private ones and the nested lists, whose elements print
	 * through their own toString.
	 */
	@Override
	public String toString() {
		return "DynamicBean [id=" + id + ", sender_id=" + sender_id + ", content=" + content + ", attchment_imgs=" + attchment_imgs + ", to_ids=" + to_ids
				+ ", flower_num=" + flower_num + ", knife_num=" + knife_num + ", good_num=" + good_num + ", create_time=" + create_time + ", village_id="
				+ village_id + ", is_workorder=" + is_workorder + ", auto_heat=" + auto_heat + ", manual_heat=" + manual_heat + ", truename=" + truename
				+ ", username=" + username + ", repairID=" + repairID + ", praise_negative=" + praise_negative + ", nickname=" + nickname + ", comments="
				+ comments + ", to_users=" + to_users + ", userPhoto=" + userPhoto + ", images=" + images + ", goods=" + goods + ", isPraise=" + isPraise + ", anonymous=" + anonymous + "]";
	}

}
