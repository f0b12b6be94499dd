/*
 * Shows an error message to the user as a toast.
 */
package com.lorvivia.zjh.property.utils;

import android.content.Context;

/**
 * 界面相关的通用操作
 */
public class AndroidUtils {

	/** 以Toast提示错误信息 */
	public static void showErrorInfo(Context context, String errorMsg) {
		ToastUtils.show(context, errorMsg);
	}
}
