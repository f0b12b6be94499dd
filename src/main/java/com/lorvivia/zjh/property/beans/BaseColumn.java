/*
 * Empty serializable base for server data beans; the fixed serialVersionUID keeps the serialized
 * form stable.
 */
package com.lorvivia.zjh.property.beans;

import java.io.Serializable;

/**
 * 服务端数据 bean 的公共基类
 */
public class BaseColumn implements Serializable {

	private static final long serialVersionUID = -3261795068617414519L;
}
