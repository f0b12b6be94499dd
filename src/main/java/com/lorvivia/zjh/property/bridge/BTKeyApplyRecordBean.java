package com.lorvivia.zjh.property.bridge;

/**
 * 蓝牙钥匙申请记录（/v3/door/index/apply_list 返回的一项）
 */
public class BTKeyApplyRecordBean {

	public Long userID;
	public Long cottageID;// 申请钥匙的房屋
	public Integer status;// 审核状态
	public Long createTime;// 申请时间，秒
}
