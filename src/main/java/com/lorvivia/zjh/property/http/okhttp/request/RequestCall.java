/*
 * Wraps one built Request and runs it asynchronously on the shared client from OkHttpUtils. The
 * client's worker thread first calls Callback.parseNetworkResponse, then posts either onResponse
 * or onError to the main thread through a Handler. The stored request is never modified, so the
 * same RequestCall can be executed again, each time with its own optional cache policy.
 */
package com.lorvivia.zjh.property.http.okhttp.request;

import android.os.Handler;
import android.os.Looper;

import com.lorvivia.zjh.property.http.okhttp.OkHttpUtils;
import com.lorvivia.zjh.property.http.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.CacheControl;
import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 一次构建好的请求：异步执行，结果通过主线程回调给{@link Callback}
 */
public class RequestCall
{
    private final Request mRequest;

    public RequestCall(Request request)
    {
        mRequest = request;
    }

    public <T> void execute(Callback<T> callback)
    {
        execute(callback, null);
    }

    /**
     * @param cacheControl 为null时不设置，如CacheControl.FORCE_NETWORK只走网络
     */
    public <T> void execute(final Callback<T> callback, CacheControl cacheControl)
    {
        // A cache policy is applied to a rebuilt copy, so mRequest stays unchanged for later
        // execute() calls.
        Request request = mRequest;
        if (cacheControl != null)
        {
            request = request.newBuilder().cacheControl(cacheControl).build();
        }
        OkHttpUtils.getInstance().getOkHttpClient().newCall(request).enqueue(new okhttp3.Callback()
        {
            @Override
            public void onFailure(Call call, IOException e)
            {
                // 被cancelTag取消的请求不再回调
                if (!call.isCanceled())
                {
                    sendFailResult(call.request(), e, callback);
                }
            }

            @Override
            public void onResponse(Call call, Response response)
            {
                try
                {
                    // Parsing runs on the client's worker thread, so blocking work in
                    // parseNetworkResponse (decoding, writing a file) stays off the main thread.
                    T result = callback.parseNetworkResponse(response);
                    sendSuccessResult(result, callback);
                } catch (Exception e)
                {
                    // Any exception from parsing, including the IOExceptions thrown for non-2xx
                    // status in the shown callbacks, reaches onError.
                    sendFailResult(call.request(), e, callback);
                } finally
                {
                    // Always closing the response releases the connection, even when parsing threw
                    // or returned without reading the whole body.
                    response.close();
                }
            }
        });
    }

    private static <T> void sendFailResult(final Request request, final Exception e, final Callback<T> callback)
    {
        // A Handler bound to the main Looper lets callers touch UI in onError without switching
        // threads themselves.
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                callback.onError(request, e);
            }
        });
    }

    private static <T> void sendSuccessResult(final T result, final Callback<T> callback)
    {
        // Success is delivered the same way, on the main thread after parsing has finished.
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                callback.onResponse(result);
            }
        });
    }
}
