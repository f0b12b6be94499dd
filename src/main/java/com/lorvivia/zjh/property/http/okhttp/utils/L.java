/*
 * Logs error messages under the tag "OkHttp" only while mDebug is true, and mDebug starts false.
 */
package com.lorvivia.zjh.property.http.okhttp.utils;

import android.util.Log;

public class L
{
    private static boolean mDebug = false;
    public static void e(String msg)
    {
        if (mDebug) {
            Log.e("OkHttp", msg);
        }
    }
}
