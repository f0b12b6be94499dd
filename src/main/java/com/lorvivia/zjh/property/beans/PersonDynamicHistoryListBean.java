/*
 * One page of the dynamics a person has published; getRows returns the parsed rows directly, which
 * may be null.
 */
package com.lorvivia.zjh.property.beans;

import java.util.List;

/**
 * 个人发布的赏罚令分页列表
 */
public class PersonDynamicHistoryListBean {

	public List<PersonDynamicHistoryBean> rows;

	public List<PersonDynamicHistoryBean> getRows() {
		return rows;
	}
}
