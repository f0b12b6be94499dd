/*
 * Holds one OkHttpClient, created on the first getInstance call, with connect and read timeouts in
 * milliseconds taken from Constants and an interceptor that adds the saved login cookie. get() and
 * post() return fresh request builders. cancelTag cancels the queued and running calls on this
 * client whose request tag equals the given object.
 */
package com.lorvivia.zjh.property.http.okhttp;

import android.text.TextUtils;

import com.lorvivia.zjh.property.http.HttpHelper;
import com.lorvivia.zjh.property.http.okhttp.builder.GetBuilder;
import com.lorvivia.zjh.property.http.okhttp.builder.PostFormBuilder;
import com.lorvivia.zjh.property.utils.Constants;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * OkHttp入口：共享的OkHttpClient，以及GET/POST请求的构建
 */
public class OkHttpUtils
{
    /**
     * The JVM loads this holder class only on first access, so the instance is built lazily and
     * only once without explicit locking.
     */
    private static class SingletonFactory
    {
        private static final OkHttpUtils sInstance = new OkHttpUtils();
    }

    private final OkHttpClient mOkHttpClient;

    private OkHttpUtils()
    {
        mOkHttpClient = new OkHttpClient.Builder()
                .connectTimeout(Constants.HTTP_CONN_TIME_OUT, TimeUnit.MILLISECONDS)
                .readTimeout(Constants.HTTP_READ_TIME_OUT, TimeUnit.MILLISECONDS)
                .addInterceptor(new CookieInterceptor())
                .build();
    }

    public static OkHttpUtils getInstance()
    {
        return SingletonFactory.sInstance;
    }

    public static GetBuilder get()
    {
        return new GetBuilder();
    }

    public static PostFormBuilder post()
    {
        return new PostFormBuilder();
    }

    public OkHttpClient getOkHttpClient()
    {
        return mOkHttpClient;
    }

    /**
     * 取消tag相同的请求(等待中和进行中的)
     */
    public void cancelTag(Object tag)
    {
        // A null tag returns at once and cancels nothing.
        if (tag == null)
        {
            return;
        }
        // Queued calls are checked first, then running ones; a call matches when
        // tag.equals(call.request().tag()).
        for (Call call : mOkHttpClient.dispatcher().queuedCalls())
        {
            if (tag.equals(call.request().tag()))
            {
                call.cancel();
            }
        }
        for (Call call : mOkHttpClient.dispatcher().runningCalls())
        {
            if (tag.equals(call.request().tag()))
            {
                call.cancel();
            }
        }
    }

    /**
     * 和HttpURLConnection通道一样，每个请求都带上登录时保存的Cookie(会话靠它识别用户)
     */
    private static class CookieInterceptor implements Interceptor
    {
        @Override
        public Response intercept(Chain chain) throws IOException
        {
            Request request = chain.request();
            String cookie = HttpHelper.getCookie();
            // A Cookie header the caller already set is kept, and an empty saved cookie adds
            // nothing.
            if (!TextUtils.isEmpty(cookie) && request.header("Cookie") == null)
            {
                // Requests are immutable, so a copy with the header is built and passed on in
                // place of the original.
                request = request.newBuilder().header("Cookie", cookie).build();
            }
            return chain.proceed(request);
        }
    }
}
