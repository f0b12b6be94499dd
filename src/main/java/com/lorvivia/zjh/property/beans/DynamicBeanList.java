/*
 * One page of dynamics; getRows returns the parsed list as it is, possibly null.
 */
package com.lorvivia.zjh.property.beans;

import java.util.List;

/**
 * 赏罚令动态分页列表
 */
public class DynamicBeanList {

	public List<DynamicBean> rows;

	public List<DynamicBean> getRows() {
		return rows;
	}
}
