/*
 * An owner's property in one village: the city, the village id and name, and the houses there,
 * each holding only an address.
 */
package com.lorvivia.zjh.property.bridge;

import java.util.List;

/**
 * 业主在某个小区的房产（/v3/user/cottage 返回的一项）
 */
public class PropertyBean {

	public String cityName;
	public Long villageID;
	public String name;// 小区名
	/**
	 * Read as parsed and may be null; callers should check before iterating.
	 */
	public List<Cottage> cottage;

	public String getCityName() {
		return cityName;
	}

	public Long getVillageID() {
		return villageID;
	}

	public String getName() {
		return name;
	}

	public List<Cottage> getCottage() {
		return cottage;
	}

	/**
	 * 房屋
	 */
	public static class Cottage {
		public String address;// 楼栋门牌

		public String getAddress() {
			return address;
		}
	}
}
