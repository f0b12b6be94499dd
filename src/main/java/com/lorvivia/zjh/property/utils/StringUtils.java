/*
 * String helpers: one checks whether the first space-separated word is made only of ASCII letters
 * and dots, and one looks up string resources through the application instance.
 */
package com.lorvivia.zjh.property.utils;

import android.text.TextUtils;

import com.lorvivia.zjh.property.ZJHPropertyApplication;

public class StringUtils {
    private static final String LETTER_REGEXP = "^[A-Za-z.]+$";

    /**
     * Returns false for null or empty input. "Hello world" gives false. "1st day" and " Hello"
     * give true, the second because the leading space makes the first word empty.
     */
    public static boolean isNotContainEnglish(String source) {
        boolean result = false;
        if (!TextUtils.isEmpty(source)) {
            String[] sourseStr = source.split(" ");
            // only the first word is checked
            if (0 < sourseStr.length) {
                if (!sourseStr[0].matches(LETTER_REGEXP)) {
                    result = true;
                }
            } else {
                result = true;
            }
        }

        return result;
    }

    public static String getString(int resID) {
        return ZJHPropertyApplication.getInstance().getString(resID);
    }
}
