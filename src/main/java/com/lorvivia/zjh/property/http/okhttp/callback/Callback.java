/*
 * Contract between RequestCall and its callers: one method turns the raw response into T, and two
 * methods receive either the error or the parsed value.
 */
package com.lorvivia.zjh.property.http.okhttp.callback;

import okhttp3.Request;
import okhttp3.Response;

/**
 * 请求回调：parseNetworkResponse在后台线程解析响应，onResponse/onError在主线程回调
 */
public abstract class Callback<T>
{
    /**
     * 在后台线程中调用，抛出的异常会交给{@link #onError}
     */
    public abstract T parseNetworkResponse(Response response) throws Exception;

    public abstract void onError(Request request, Exception e);

    public abstract void onResponse(T response);
}
