/*
 * Reads the screen width and height in pixels from the context's display metrics, and hands
 * dp-to-px conversion to CommonUtils.dip2px.
 */
package com.lorvivia.zjh.property.utils;

import android.content.Context;

/**
 * 屏幕尺寸相关
 */
public class ScreenUtils {

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static int dip2px(Context context, float dpValue) {
		// Kept here so callers that already use ScreenUtils need not import CommonUtils.
		return CommonUtils.dip2px(context, dpValue);
	}
}
