/*
 * Describes one HTTP request: its URL, HTTP method, cache policy, result callback and parameter
 * map. The two shorter constructors chain into the five-argument one, which supplies ONLY_NETWORK
 * where no policy is given and a new empty HashMap, so the parameter map is not null unless a
 * caller passes null or later sets it to null. Setters can replace any field after construction,
 * and no value is checked.
 */
package com.lorvivia.zjh.property.service.portBusiness;

import java.util.HashMap;
import java.util.Map;

public class RequestEntity<T> {
	public enum Method {
		/**
		 * Each method carries a string code that getValue returns: "0" for POST and "1" for GET.
		 */
		POST("0"), GET("1");

		private String mValue;

		private Method(String value) {
			this.mValue = value;
		}

		public String getValue() {
			return mValue;
		}
	}

	// 请求方式
	private Method mMethod;

	// 请求的url
	private String mCurrentUrl;

	// 请求结果回调
	private IBusinessHandle<T> mBusinessHandle;

	// 请求参数
	private Map<String, Object> mRequestParam;

	// cache方式
	private CacheType mCacheType;

	public enum CacheType {
		ONLY_NETWORK, // 只从网络请求，默认不缓存
		ONLY_CACHED, // 只从缓存中请求，用于离线操作
		CACHED_ELSE_NETWORK, // 先从缓存中请求，缓存中没有数据再从网络请求
		NETWORK_ELSE_CACHED, // 先从网络中请求，网络发生异常从缓存中请求
	}

	/**
	 * The constructors are protected, so instances come only from subclasses or from classes in
	 * this package.
	 */
	protected RequestEntity(String url, Method method, IBusinessHandle<T> callback) {
		this(url, method, CacheType.ONLY_NETWORK, callback, new HashMap<String, Object>());
	}

	protected RequestEntity(String url, Method method, CacheType cacheType, IBusinessHandle<T> callback) {
		this(url, method, cacheType, callback, new HashMap<String, Object>());
	}

	protected RequestEntity(String url, Method method, CacheType cacheType, IBusinessHandle<T> callback,
							Map<String, Object> requestParam) {
		mCurrentUrl = url;
		mMethod = method;
		mCacheType = cacheType;
		mBusinessHandle = callback;
		mRequestParam = requestParam;
	}

	/**
	 * Returns the stored map itself rather than a copy, so entries added through the result become
	 * parameters of this request.
	 */
	public Map<String, Object> getRequestParam() {
		return mRequestParam;
	}

	public void setRequestParam(Map<String, Object> mRequestParam) {
		this.mRequestParam = mRequestParam;
	}

	public String getCurrentUrl() {
		return mCurrentUrl;
	}

	public void setmCurrentUrl(String mCurrentUrl) {
		this.mCurrentUrl = mCurrentUrl;
	}

	public IBusinessHandle<T> getBusinessHandle() {
		return mBusinessHandle;
	}

	public void setBusinessHandle(IBusinessHandle<T> businessHandle) {
		mBusinessHandle = businessHandle;
	}

	public Method getMethod() {
		return mMethod;
	}

	public void setMethod(Method mMethod) {
		this.mMethod = mMethod;
	}

	public CacheType getCacheType() {
		return mCacheType;
	}

	public void setCacheType(CacheType mCacheType) {
		this.mCacheType = mCacheType;
	}

}
