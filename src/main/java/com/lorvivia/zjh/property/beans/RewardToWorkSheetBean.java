/*
 * Carries the data needed to turn a post into a work order: the poster's names and IDs, the post
 * ID, a problem description, picture URLs and a work order type. It is serializable, so it can be
 * passed whole wherever Java serialization is used.
 */
package com.lorvivia.zjh.property.beans;

import java.io.Serializable;
import java.util.List;

public class RewardToWorkSheetBean implements Serializable {
	
	public static enum WorkSheetType {
		Repair,	//报修
		Consult,	//咨询
		Complaint	//投诉
	}

	/**
	 * Leaves out the nickname and the type.
	 */
	@Override
	public String toString() {
		return "RewardToWorkSheetBean [mTrueName=" + mTrueName
				+ ", mUserName=" + mUserName + ", mSenderId=" + mSenderId
				+ ", mVillageId=" + mVillageId + ", mMessageId=" + mMessageId
				+ ", mQuestionDescription=" + mQuestionDescription
				+ ", mPicSrc=" + mPicSrc + "]";
	}
	private String mNickname;
	/**
	 * Uses getmNickname/setmNickname, so bean tools see this property as mNickname.
	 */
	public String getmNickname() {
		return mNickname;
	}
	public void setmNickname(String mNickname) {
		this.mNickname = mNickname;
	}
	private String mTrueName;//	真实姓名
	private String mUserName;//	用户名
	/**
	 * The three IDs are primitive longs, so an unset ID reads as 0 rather than null.
	 */
	private long mSenderId;// 业主ID
	private long mVillageId;// 小区ID
	private long mMessageId;// 帖子ID
	private String mQuestionDescription; //问题描述
	private List<String> mPicSrc; // 图片URL列表
	/**
	 * Defaults to Repair, so a sheet whose type is never set is treated as a repair.
	 */
	private WorkSheetType mTypy = WorkSheetType.Repair; // 工单类型
    public String getTrueName() {
        return mTrueName;
    }
    public void setTrueName(String mTrueName) {
        this.mTrueName = mTrueName;
    }
    public String getUserName() {
        return mUserName;
    }
    public void setUserName(String mUserName) {
        this.mUserName = mUserName;
    }
	public long getMessageId() {
		return mMessageId;
	}
	public void setMessageId(long mMessageId) {
		this.mMessageId = mMessageId;
	}
	public WorkSheetType getTypy() {
		return mTypy;
	}
	public void setTypy(WorkSheetType mTypy) {
		this.mTypy = mTypy;
	}
	public long getmSenderId() {
		return mSenderId;
	}
	public void setmSenderId(long mSenderId) {
		this.mSenderId = mSenderId;
	}

	public long getmVillageId() {
		return mVillageId;
	}
	public void setmVillageId(long mVillageId) {
		this.mVillageId = mVillageId;
	}
	public String getQuestionDescription() {
		return mQuestionDescription;
	}
	public void setQuestionDescription(String mQuestionDescription) {
		this.mQuestionDescription = mQuestionDescription;
	}
	public List<String> getPicSrc() {
		return mPicSrc;
	}
	public void setPicSrc(List<String> mPicSrc) {
		this.mPicSrc = mPicSrc;
	}
	
	
	
	

}
