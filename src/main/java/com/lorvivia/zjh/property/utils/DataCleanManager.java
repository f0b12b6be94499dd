/*
 * Works with directories for cache cleanup: it sums the bytes in a file tree, deletes a tree
 * recursively, and formats byte counts with binary units.
 */
package com.lorvivia.zjh.property.utils;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 缓存清理：目录大小统计、删除及大小格式化
 */
public class DataCleanManager {

	/** 目录(或文件)的总字节数 */
	public static long getFolderSize(File file) {
		// A null or missing path counts as 0 bytes.
		if (file == null || !file.exists()) {
			return 0;
		}
		if (file.isFile()) {
			return file.length();
		}
		long size = 0;
		// listFiles returns null when the directory cannot be read, and that subtree then adds
		// nothing.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				size += getFolderSize(child);
			}
		}
		return size;
	}

	/**
	 * 删除目录下的所有文件和子目录
	 * @param deleteThisPath 是否连同该目录本身一起删除
	 */
	public static void deleteFolderFile(String filePath, boolean deleteThisPath) {
		if (filePath == null || filePath.length() == 0) {
			return;
		}
		File file = new File(filePath);
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					// Children are always deleted themselves (true), so each directory is already
					// empty when its own delete() runs.
					deleteFolderFile(child.getAbsolutePath(), true);
				}
			}
		}
		// With deleteThisPath false the top directory stays, only emptied; a failed delete() is
		// ignored.
		if (deleteThisPath && file.exists()) {
			file.delete();
		}
	}

	/** 字节数格式化，如 1536 -> 1.50KB */
	public static String getFormatSize(double size) {
		String[] units = {"B", "KB", "MB", "GB", "TB"};
		int unit = 0;
		// Divides by 1024 while the value is at least 1024, stopping at TB: 1536 becomes 1.5 at
		// index 1, formatted as "1.50KB".
		while (size >= 1024 && unit < units.length - 1) {
			size /= 1024;
			unit++;
		}
		if (unit == 0) {
			// Below 1024 the value is truncated to whole bytes, such as 1023.9 becoming "1023B".
			return (long) size + units[0];
		}
		return new BigDecimal(size).setScale(2, RoundingMode.HALF_UP).toPlainString() + units[unit];
	}
}
