package com.google.gson.util;

/**
 * 只被 ZJHPropertyApplication 提前加载，没有取值。
 */
public class N {
	public static String HOST_NAME;
}
