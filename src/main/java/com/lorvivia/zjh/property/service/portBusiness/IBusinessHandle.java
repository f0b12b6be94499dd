package com.lorvivia.zjh.property.service.portBusiness;

import okhttp3.Request;

/**
 * 请求处理回调接口
 */
public interface IBusinessHandle<T> {
    /**
     * 请求成功
     */
    void onSuccess(T result);

    /**
     * 请求失败
     */
    void onError(Request request, ResphonseException e);
}
