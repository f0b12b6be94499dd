/*
 * Holds one post from a user's own post history as a serializable bean. It has the same core
 * fields as DynamicBean, plus payment data: reward amount, payment status, order number and update
 * time. Fields are public and are mirrored by getters and setters. The raw comma-separated
 * attchment_imgs string must be run through convert() to fill images.
 */
package com.lorvivia.zjh.property.beans;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PersonDynamicHistoryBean implements Serializable {
	/**
	 * Fixed stream version id; changing it makes previously serialized instances fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = -7770850862001202850L;
	public Long id;// 动态id
    public Long sender_id;// 用户id
    public String content;// 动态内容
    /**
     * Comma-separated picture URLs in one string, split into images by convert().
     */
    public String attchment_imgs;// 图片URL
    public String to_ids;// 对应业主Id
    public Integer flower_num;// 送花数量
    public Integer knife_num;// 送匕首数量
    public Integer good_num; // 竖大拇指数量
    public Long create_time;// 创建时间
    public Long village_id;// 小区id
    public Integer praise_negative;//动态点赞 == 0为支持， == 1为反对
    /**
     * Boxed, so it can be null when never set, unlike a primitive double.
     */
    public Double money;//打赏金额
    public Integer haspayed;//是否需要支付 == 0需要支付  == 1支付成功 == 2支付失败
    public Long orderNo;//订单ID
    /**
     * Boxed like create_time, so it is null until set.
     */
    public Long update_time;
    public String nickname;//发贴人的昵称
    /**
     * Declared as Long here, whereas DynamicBean keeps username as a String.
     */
    public Long username; //用户名
    public String userPhoto; //用户头像
    public List<DynamicCommentBean> comments; //评论列表
    public List<GoodBean> goods; //点赞列表
    public List<DynamicToUserBean> to_users; //@的业主列表
    /**
     * Null until convert() finds at least one split piece or setImages is called.
     */
    public List<String> images; //图片列表
    public Integer anonymous; //是否匿名
    /**
     * Primitive, so it is false unless set.
     */
    public boolean isPraise; //自己是否点过赞

    /**
     * Splits attchment_imgs on commas and appends each non-empty piece to images, creating the
     * list on the first piece. Example: ,x.png splits to ["", x.png]; the list is created on the
     * blank first piece, which is then skipped, so images ends as [x.png]. An empty or null
     * attchment_imgs leaves images as it was, and repeated calls append the same URLs again.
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
                    String imageUrl = picSrc[index];
                    if (!TextUtils.isEmpty(imageUrl)) {
                        images.add(imageUrl);
                    }
                }
            }
        }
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

    public String getTo_ids() {
        return to_ids;
    }

    public void setTo_ids(String to_ids) {
        this.to_ids = to_ids;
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

    public Long getCreate_time() {
        return create_time;
    }

    public void setCreate_time(Long create_time) {
        this.create_time = create_time;
    }

    public Long getVillage_id() {
        return village_id;
    }

    public void setVillage_id(Long village_id) {
        this.village_id = village_id;
    }

    public Integer getPraise_negative() {
        return praise_negative;
    }

    public void setPraise_negative(Integer praise_negative) {
        this.praise_negative = praise_negative;
    }

    /**
     * Returns the reward amount as a Double, which is null when never set.
     */
    public Double getMoney() {
        return money;
    }

    public void setMoney(Double money) {
        this.money = money;
    }

    public Integer getHaspayed() {
        return haspayed;
    }

    /**
     * Stores the value as given; nothing here checks it against the 0, 1 and 2 codes.
     */
    public void setHaspayed(Integer haspayed) {
        this.haspayed = haspayed;
    }

    public Long getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(Long orderNo) {
        this.orderNo = orderNo;
    }

    public Long getUpdate_time() {
        return update_time;
    }

    public void setUpdate_time(Long update_time) {
        this.update_time = update_time;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public Long getUsername() {
        return username;
    }

    public void setUsername(Long username) {
        this.username = username;
    }

    public String getUserPhoto() {
        return userPhoto;
    }

    public void setUserPhoto(String userPhoto) {
        this.userPhoto = userPhoto;
    }

    public List<DynamicCommentBean> getComments() {
        return comments;
    }

    public void setComments(List<DynamicCommentBean> comments) {
        this.comments = comments;
    }

    public List<GoodBean> getGoods() {
		return goods;
	}

	public void setGoods(List<GoodBean> goods) {
		this.goods = goods;
	}

	public List<DynamicToUserBean> getTo_users() {
        return to_users;
    }

    public void setTo_users(List<DynamicToUserBean> to_users) {
        this.to_users = to_users;
    }

    public List<String> getImages() {
        return images;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }

    public Integer getAnonymous() {
		return anonymous;
	}

	public void setAnonymous(Integer anonymous) {
		this.anonymous = anonymous;
	}

	/**
	 * Named isPraise/setPraise, so bean tools see this property as praise.
	 */
	public boolean isPraise() {
		return isPraise;
	}

	public void setPraise(boolean isPraise) {
		this.isPraise = isPraise;
	}

	/**
	 * Prints most fields, but leaves out anonymous and isPraise.
	 */
	@Override
    public String toString() {
        return "PersonDynamicHistoryBean [id=" + id + ", sender_id=" + sender_id + ", content=" + content + ", attchment_imgs=" + attchment_imgs + ", to_ids=" + to_ids
                + ", flower_num=" + flower_num + ", knife_num=" + knife_num + ", good_num=" + good_num + ", create_time=" + create_time + ", village_id=" + village_id
                + ", praise_negative=" + praise_negative + ", money=" + money + ", haspayed=" + haspayed + ", orderNo=" + orderNo + ", update_time=" + update_time
                + ", nickname=" + nickname + ", username=" + username + ", userPhoto=" + userPhoto + ", comments=" + comments + ", goods=" + goods + ", to_users=" + to_users + ", images=" + images + "]";
    }

}
