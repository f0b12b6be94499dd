/*
 * Computes the MD5 digest of a string's UTF-8 bytes and returns it as 32 lowercase hex characters.
 */
package com.lorvivia.zjh.property.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5摘要
 */
public class MD5Utils {

	/** 字符串(UTF-8)的MD5，32位小写十六进制 */
	public static String getMD5Str(String str) {
		try {
			// A null str throws NullPointerException here.
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes(Charset.forName("UTF-8")));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff makes a negative byte unsigned before formatting: -1 becomes
				// 255 and prints "ff", and 10 prints "0a".
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			// MD5 is required on every Java platform, so this only wraps a checked exception that
			// should not occur.
			throw new IllegalStateException(e);
		}
	}
}
