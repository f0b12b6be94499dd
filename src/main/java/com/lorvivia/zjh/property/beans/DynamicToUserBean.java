/*
 * Serializable holder for the photo of a user mentioned in a dynamic.
 */
package com.lorvivia.zjh.property.beans;

import java.io.Serializable;

/**
 * 赏罚令动态 @ 的人
 */
public class DynamicToUserBean implements Serializable {

	private static final long serialVersionUID = 5630927145832064105L;

	public String userPhoto;
}
