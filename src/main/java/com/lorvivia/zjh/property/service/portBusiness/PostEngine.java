/*
 * Turns a RequestEntity into an OkHttp call. pushRequst, downloadFile and downloadImage first
 * replace the entity's parameters with the map returned by HttpHelper.generateKeysign and log it.
 * pushRequst then routes GET to httpGet and any other method to httpPost. Both copy the parameters
 * into a builder, tag it with the business handle so cancelRequest can find it later, and pass it
 * to commit, which chooses network or cache from the entity's CacheType and executes with a
 * ResponseCallback. The two download methods skip commit and execute directly, with the handle
 * cast to a file or bitmap callback.
 */
package com.lorvivia.zjh.property.service.portBusiness;

import com.lorvivia.zjh.property.http.HttpHelper;
import com.lorvivia.zjh.property.http.okhttp.OkHttpUtils;
import com.lorvivia.zjh.property.http.okhttp.builder.GetBuilder;
import com.lorvivia.zjh.property.http.okhttp.builder.OkHttpRequestBuilder;
import com.lorvivia.zjh.property.http.okhttp.builder.PostFormBuilder;
import com.lorvivia.zjh.property.http.okhttp.callback.BitmapCallback;
import com.lorvivia.zjh.property.http.okhttp.callback.Callback;
import com.lorvivia.zjh.property.http.okhttp.callback.FileCallBack;
import com.lorvivia.zjh.property.utils.LogUtils;

import java.io.File;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.CacheControl;

public class PostEngine {
    private static final String TAG = PostEngine.class.getSimpleName();
    /**
     * Multipart field name for POSTed files. Files taken from a list get their index appended,
     * giving image0, image1 and so on.
     */
    private static final String FILE_PREFIX = "image";

    /**
     * Holder idiom: the instance is created when the holder class is first loaded on the first
     * getInstance call. JVM class initialisation guarantees a single instance even when the first
     * calls happen concurrently.
     */
    private static class SingletonFactory {
        static private PostEngine sEngine = new PostEngine();
    }
    
    public static PostEngine getInstance() {
        return SingletonFactory.sEngine;
    }

    /**用于业务层拿包*/
    public interface IRequestData {
        /**
         * commit implements this interface and passes the instance to every ResponseCallback it
         * creates, together with the cache type.
         */
        public void requestFromNetwork();
        public void requestFromCached();
    }
    
    public <T> void pushRequst(final RequestEntity<T> entity) {
        Map<String, Object> params = entity.getRequestParam();
        
        // The signed map must be stored back on the entity (next step), because httpGet and
        // httpPost read their parameters from entity.getRequestParam(), not from this local
        // variable.
        params = HttpHelper.generateKeysign(params);
        // 加密参数放回Request
        entity.setRequestParam(params);
        LogUtils.i(TAG, LogUtils.getThreadName() + "request "
                + entity.getCurrentUrl() + "'s params:" + params.toString());
        RequestEntity.Method method = entity.getMethod();
        // Only GET takes the query-string path. POST, and any other method value, is sent as a
        // form through httpPost.
        if (method.equals(RequestEntity.Method.GET)) {
            httpGet(entity);
        } else {
            httpPost(entity);
        }
    }
    
    public <T> void cancelRequest(Callback<T> callback) {
        // Matches the tag set by builder.tag(handle), so the caller must pass the very handle
        // object the request was built with.
        OkHttpUtils.getInstance().cancelTag(callback);
    }
    
    /**
     * 下载文件
     * 
     * @param entity
     */
    public <T> void downloadFile(final RequestEntity<T> entity) {
        Map<String, Object> params = entity.getRequestParam();
        
        // Signing happens here as well, so downloads carry the same signed parameters as ordinary
        // requests.
        params = HttpHelper.generateKeysign(params);
        // 加密参数放回Request
        entity.setRequestParam(params);
        LogUtils.i(TAG, LogUtils.getThreadName() + "request "
                + entity.getCurrentUrl() + "'s params:" + params.toString());
        GetBuilder builder = OkHttpUtils.get();
        builder.url(entity.getCurrentUrl());
        Iterator<Map.Entry<String, Object>> iterator = entity.getRequestParam()
                .entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Object> entry = iterator.next();
            // Every value is sent as its toString() form; a null value in the signed map would
            // throw NullPointerException here.
            builder.addParams(entry.getKey(), entry.getValue().toString());
        }
        // Downloads bypass commit, so the entity's cache type is ignored and the handle itself
        // serves as OkHttp's callback. It must therefore be a FileCallBack.
        FileCallBack call = (FileCallBack) entity.getBusinessHandle();
        builder.tag(call);
        builder.build().execute(call);
    }
    
    /**
     * 下载图片
     * @param entity 请求参数
     * @param <T>
     */
    public <T> void downloadImage(final RequestEntity<T> entity) {
        Map<String, Object> params = entity.getRequestParam();
        
        params = HttpHelper.generateKeysign(params);
        // 加密参数放回Request
        entity.setRequestParam(params);
        LogUtils.i(TAG, LogUtils.getThreadName() + "request "
                + entity.getCurrentUrl() + "'s params:" + params.toString());
        GetBuilder builder = OkHttpUtils.get();
        builder.url(entity.getCurrentUrl());
        Iterator<Map.Entry<String, Object>> iterator = entity.getRequestParam()
                .entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Object> entry = iterator.next();
            builder.addParams(entry.getKey(), entry.getValue().toString());
        }
        // Same bypass as downloadFile; the handle must be a BitmapCallback or the cast fails.
        BitmapCallback call = (BitmapCallback) entity.getBusinessHandle();
        builder.tag(call);
        builder.build().execute(call);
    }
    
    private <T> void httpGet(final RequestEntity<T> entity) {
        GetBuilder builder = OkHttpUtils.get();
        builder.url(entity.getCurrentUrl());
        Iterator<Map.Entry<String, Object>> iterator = entity.getRequestParam()
                .entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Object> entry = iterator.next();
            // TODO: 数组、数字、枚举、boolean都有处理？
            builder.addParams(entry.getKey(), entry.getValue().toString());
        }
        IBusinessHandle<T> handle = entity.getBusinessHandle();
        // Tagging with the handle is what lets cancelRequest(handle) find this call.
        builder.tag(handle);
        commit(entity, builder, handle);
    }

    private <T> void commit(final RequestEntity<T> entity,
            OkHttpRequestBuilder builder, IBusinessHandle<T> handle) {
        // Captured once so that both fetch paths hand the same cache type to their
        // ResponseCallback.
        final RequestEntity.CacheType type = entity.getCacheType();
        final OkHttpRequestBuilder builderFinal = builder;
        final IBusinessHandle<T> handleFinal = handle;
        
        final IRequestData requestData = new IRequestData() {
            @Override
            public void requestFromNetwork() {
                // Builds a fresh request from the shared builder on each call, so the same data
                // object can fetch more than once. FORCE_NETWORK bypasses OkHttp's cache.
                builderFinal.build().execute(
                        new ResponseCallback<T>(handleFinal, this, type),
                        CacheControl.FORCE_NETWORK);
            }

            @Override
            public void requestFromCached() {
                // FORCE_CACHE answers from OkHttp's cache only; on a cache miss OkHttp returns a
                // 504 response instead of going to the network.
                builderFinal.build()
                        .execute(
                                new ResponseCallback<T>(handleFinal, this, type),
                                CacheControl.FORCE_CACHE);
            }
        };

        // Each "else" type starts with its preferred source. Whether the other source is tried
        // afterwards depends on ResponseCallback, which receives both the type and this data
        // object.
        switch (entity.getCacheType()) {
            // 只取网络数据
            // 优先网络获取数据
            case ONLY_NETWORK:
            case NETWORK_ELSE_CACHED:
                requestData.requestFromNetwork();
                break;
            // 只取缓存数据
            // 优先缓存获取数据
            case ONLY_CACHED:
            case CACHED_ELSE_NETWORK:
                requestData.requestFromCached();
                break;
            // Any other cache type sends nothing, so the handle never receives a callback.
            default:
                break;
        }
    }

    private <T> void httpPost(final RequestEntity<T> entity) {
        PostFormBuilder builder = OkHttpUtils.post();
        builder.url(entity.getCurrentUrl());
        Iterator<Map.Entry<String, Object>> iterator = entity.getRequestParam()
                .entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, Object> entry = iterator.next();
            Object value = entry.getValue();
            // For a list value the entry key is dropped. Each File element becomes a part named by
            // its index, and non-File elements are skipped, e.g. [a.jpg, "x", b.jpg] yields parts
            // image0 and image2.
            if (value instanceof List<?>) {
                List<?> pathList = (List<?>) value;
                for (int i = 0; i < pathList.size(); i++) {
                    Object o = pathList.get(i);
                    if (o instanceof File) {
                        File file = (File) o;
                        builder.addFile(FILE_PREFIX + i, file.getName(), file);
                    }
                }
            } else if (value instanceof File) {
                // A single File is always sent under the bare name "image", so two File entries
                // under different keys would share that part name.
                File file = (File) value;
                builder.addFile(FILE_PREFIX, file.getName(), file);
            } else {
                // Every other value is sent as a plain form field in its toString() form.
                builder.addParams(entry.getKey(), entry.getValue().toString());
            }
        }
        IBusinessHandle<T> handle = entity.getBusinessHandle();
        // 标记什么请求，用于后续cancel
        builder.tag(handle);
        commit(entity, builder, handle);
    }
}
