/*
 * Thin wrappers over CommonUtils for size conversion and version info, plus an intent that opens
 * the system installer for an APK file.
 */
package com.lorvivia.zjh.property.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * 常用工具：尺寸转换、版本信息、安装APK
 */
public class CommonTools {

	public static int dip2px(Context context, float dpValue) {
		return CommonUtils.dip2px(context, dpValue);
	}

	public static int getVersionCode(Context context) {
		return CommonUtils.getVersionCode(context);
	}

	public static String getVersionName(Context context) {
		return CommonUtils.getVersionName(context);
	}

	/** 调起系统安装界面 */
	public static void installApk(Context context, String apkPath) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
		// NEW_TASK lets this start from a Context that is not an Activity, such as the application
		// context.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
