/*
 * Serializable courier company record with an id, a name and a logo, read through plain getters.
 */
package com.lorvivia.zjh.property.beans;

import java.io.Serializable;

/**
 * 快递公司
 */
public class ExpressCompanyBean implements Serializable {

	private static final long serialVersionUID = 2873561193430681757L;

	/**
	 * The id is a boxed Long, so a missing id reads as null rather than 0.
	 */
	public Long company_id;
	public String express_name;
	public String express_logo;

	public Long getCompany_id() {
		return company_id;
	}

	public String getExpress_name() {
		return express_name;
	}

	public String getExpress_logo() {
		return express_logo;
	}
}
