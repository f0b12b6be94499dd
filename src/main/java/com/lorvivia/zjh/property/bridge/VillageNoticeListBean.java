/*
 * One page of village notices; getRows returns the parsed list, which may be null.
 */
package com.lorvivia.zjh.property.bridge;

import java.util.List;

/**
 * 小区公告分页列表
 */
public class VillageNoticeListBean {

	public List<VillageNoticeBean> rows;

	public List<VillageNoticeBean> getRows() {
		return rows;
	}
}
