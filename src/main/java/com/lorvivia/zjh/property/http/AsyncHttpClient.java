/*
 * Sends HTTP requests as tasks handed to ThreadPoolUtils, with one method per verb plus a form
 * upload. Each task calls the matching HttpHelper method. Then, from inside that task, it passes
 * the request code, a URL and the reply text to the callback if one was given. GET, DELETE and the
 * upload report the URL rebuilt with params; POST and PUT report the bare URL. The loading text
 * and cache flag are only stored and read back through their accessors here.
 */
package com.lorvivia.zjh.property.http;

import android.content.Context;

import com.lorvivia.zjh.property.R;

import java.util.AbstractMap;
import java.util.List;
import java.util.Map;

public class AsyncHttpClient {

    public static final int MSG_SHOW_DIALOG = 0x36C;

    public static final int MSG_DISMISS_DIALOG = 0x378;

    /**
     * Starts as the isloading string from the constructor's context.
     */
    private CharSequence mLoadingTipText;

    // 是否开启缓存
    private boolean mIsCache = false;

    public AsyncHttpClient(Context context) {
        mLoadingTipText = context.getString(R.string.isloading);
    }

    /**
     * A null callback is accepted: the request still runs, but its reply is dropped.
     */
    public void sendRequestByPost(final int reqCode, final String url, final Map<String, Object> params, final HttpCallback callback) {
        Runnable requestRunnable = new Runnable() {
            @Override
            public void run() {
                String retValue = HttpHelper.postRequest(url, params);
                if (callback != null) {
                    callback.httpCallback(reqCode, url, retValue);
                }
            }
        };

        ThreadPoolUtils.execute(requestRunnable);
    }

    public void sendRequestByPut(final int reqCode, final String url, final Map<String, Object> params, final HttpCallback callback) {
        Runnable requestRunnable = new Runnable() {
            @Override
            public void run() {
                String retValue = HttpHelper.putRequest(url, params);
                if (callback != null) {
                    callback.httpCallback(reqCode, url, retValue);
                }
            }
        };

        ThreadPoolUtils.execute(requestRunnable);
    }

    public void sendRequestByGet(final int reqCode, final String url, final Map<String, Object> params, final HttpCallback callback) {

        Runnable requestRunnable = new Runnable() {
            @Override
            public void run() {
                // Built only for the callback; getRequest itself receives url and params
                // separately.
                String paramsUrl = HttpHelper.buildUrl(url, params);
                String retValue = HttpHelper.getRequest(url, params);
                if (callback != null) {
                    callback.httpCallback(reqCode, paramsUrl, retValue);
                }
            }
        };

        ThreadPoolUtils.execute(requestRunnable);
    }

    public void sendRequestByDelete(final int reqCode, final String url, final Map<String, Object> params, final HttpCallback callback) {
        Runnable requestRunnable = new Runnable() {
            @Override
            public void run() {
                String paramsUrl = HttpHelper.buildUrl(url, params);
                String retValue = HttpHelper.deleteRequest(url, params);

                if (callback != null) {
                    callback.httpCallback(reqCode, paramsUrl, retValue);
                }
            }
        };

        ThreadPoolUtils.execute(requestRunnable);
    }

    public CharSequence getmLoadingTipText() {
        return mLoadingTipText;
    }

    public void setmLoadingTipText(CharSequence mLoadingTipText) {
        this.mLoadingTipText = mLoadingTipText;
    }

    /**
     * Only stored here; no method in this class reads it.
     */
    public boolean ismIsCache() {
        return mIsCache;
    }

    public void setmIsCache(boolean mIsCache) {
        this.mIsCache = mIsCache;
    }

    /**
     * image is a single key paired with a list of strings, passed unchanged to
     * HttpHelper.uploadForm along with params.
     */
    public void submitForm(final int reqCode, final String url, final AbstractMap.SimpleEntry<String, List<String>> image, final Map<String, Object> params, final HttpCallback callback) {
        Runnable requestRunnable = new Runnable() {
            @Override
            public void run() {
                String retValue = HttpHelper.uploadForm(url, image, params);
                if (callback != null) {
                    // Unlike GET and DELETE, the URL is built only when a callback exists.
                    String paramsUrl = HttpHelper.buildUrl(url, params);
                    callback.httpCallback(reqCode, paramsUrl, retValue);
                }
            }
        };

        ThreadPoolUtils.execute(requestRunnable);
    }

}
