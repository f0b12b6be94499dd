/*
 * One staff activity for the ticker: a true name, a type code, flower and knife counts, and a time
 * in seconds.
 */
package com.lorvivia.zjh.property.bridge;

/**
 * 工单首页跑马灯的一条员工动态（/v3/employee/signin/evaluateList 返回的一项）
 */
public class SubtitlingBean {

	public String truename;
	public int type;// 0、4 完成工单，2 开门，其余为赏罚令
	/**
	 * The counts are primitive ints and default to 0 when not set, while create_time is boxed and
	 * may be null.
	 */
	public int flower_num;
	public int knife_num;
	public Long create_time;// 秒

	public String getTruename() {
		return truename;
	}

	public int getType() {
		return type;
	}

	public int getFlower_num() {
		return flower_num;
	}

	public int getKnife_num() {
		return knife_num;
	}

	public Long getCreate_time() {
		return create_time;
	}
}
