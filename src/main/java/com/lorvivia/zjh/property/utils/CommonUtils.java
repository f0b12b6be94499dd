/*
 * Static helpers: mapping between app user IDs and chat user names through a fixed prefix, reading
 * version info from PackageManager, phone number checks, dp-to-px conversion, and short display
 * formatting. Each handles null input by returning null, "0", "" or false instead of throwing,
 * except where noted.
 */
package com.lorvivia.zjh.property.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.util.List;

/**
 * 通用工具：环信用户名、版本信息、格式化等
 */
public class CommonUtils {

	/** 应用userID转成环信用户名，如 123 -> zanjiahao123 */
	public static String wrapEaseMobUserName(Long userID) {
		if (userID == null) {
			return null;
		}
		// Prepends Constants.EASEMOB_PREFIX to the decimal ID; cropEaseMobUserName reverses this.
		return Constants.EASEMOB_PREFIX + userID;
	}

	/** 环信用户名转回应用userID，不是应用用户时返回null */
	public static Long cropEaseMobUserName(String emUserName) {
		if (emUserName == null || !emUserName.startsWith(Constants.EASEMOB_PREFIX)) {
			return null;
		}
		try {
			// Whatever follows the prefix must parse as a long; a non-numeric or out-of-range
			// suffix (or an empty one) gives null through the catch below.
			return Long.valueOf(emUserName.substring(Constants.EASEMOB_PREFIX.length()));
		} catch (NumberFormatException e) {
			return null;
		}
	}

	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// Falls back to 0 if the package lookup fails.
			return 0;
		}
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	/** 11位、1开头的手机号 */
	public static boolean isPhoneNumberValid(String phoneNumber) {
		// Exactly 11 digits with a leading 1; spaces, a "+86" prefix or dashes all fail.
		return !TextUtils.isEmpty(phoneNumber) && phoneNumber.matches("^1\\d{10}$");
	}

	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel for positive values: 3dp at
		// density 1.5 gives 4.5 + 0.5 = 5.0, so 5.
		return (int) (dpValue * scale + 0.5f);
	}

	/** 数量显示：万以下原样，以上如 12345 -> 1.2万 */
	public static String formatNumber(Long number) {
		if (number == null) {
			return "0";
		}
		if (number < 10000) {
			return String.valueOf(number);
		}
		// 12345 becomes 1.2345, formatted to one decimal as "1.2万". String.format uses the default
		// locale, so the decimal separator can vary.
		return String.format("%.1f万", number / 10000.0);
	}

	/** 列表拼成 a,b,c (用于日志) */
	public static String getListString(List<String> list) {
		if (list == null) {
			return "";
		}
		// Joins with commas and no spaces; an empty list gives "".
		return TextUtils.join(",", list);
	}
}
