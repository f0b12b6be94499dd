/*
 * Base class for fragments that make HTTP calls: onCreate builds an AsyncHttpClient and a
 * LoadingDialog from the host activity, so the send and dialog methods depend on onCreate having
 * run. Requests pass this fragment as the HttpCallback; httpCallback and cacheCallback move to the
 * UI thread and forward to the overridable OnUiThread hooks, dropping results once the fragment is
 * no longer added. Subclasses also get a shared Gson and JsonParser and helpers that read the
 * error code and message from server JSON.
 */
package com.lorvivia.zjh.property.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.lorvivia.zjh.property.http.AsyncHttpClient;
import com.lorvivia.zjh.property.http.HttpCallback;
import com.lorvivia.zjh.property.utils.JsonUtils;
import com.lorvivia.zjh.property.views.LoadingDialog;
import com.google.gson.Gson;
import com.google.gson.JsonParser;

import java.util.Map;

public abstract class BaseFragment extends Fragment implements HttpCallback {

	protected AsyncHttpClient mAsyncHttpClient;
	protected JsonParser mJsonParser = new JsonParser();
	protected Gson mGson = new Gson();

	private LoadingDialog mLoadingDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mAsyncHttpClient = new AsyncHttpClient(getActivity());
		mLoadingDialog = new LoadingDialog(getActivity());
	}

	public void sendRequestByPost(final int reqCode, final String url,
			Map<String, Object> params, boolean showDialog, boolean isCache) {
		// The cache flag is set on the shared client just before the send.
		mAsyncHttpClient.setmIsCache(isCache);
		mAsyncHttpClient.sendRequestByPost(reqCode, url, params, this);
	}

	public void sendRequestByPost(final int reqCode, final String url,
			Map<String, Object> params) {
		// Short form: showDialog true, cache off.
		sendRequestByPost(reqCode, url, params, true, false);
	}

	public void sendRequestByGet(final int reqCode, final String url,
			Map<String, Object> params, boolean showDialog, boolean isCache) {
		mAsyncHttpClient.setmIsCache(isCache);
		mAsyncHttpClient.sendRequestByGet(reqCode, url, params, this);
	}

	public void sendRequestByGet(final int reqCode, final String url,
			Map<String, Object> params) {
		// Short form: showDialog true, cache off.
		sendRequestByGet(reqCode, url, params, true, false);
	}

	@Override
	public void httpCallback(final int reqCode, final String url,
			final String data) {
		// Skips delivery when the fragment is not added, where getActivity() may return null;
		// otherwise the result is posted to the UI thread.
		if (isAdded()) {
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					httpCallbackOnUiThread(reqCode, url, data);
				}
			});
		}
	}

	@Override
	public void cacheCallback(final int reqCode, final String data) {
		// Same UI-thread hand-off as httpCallback, for cached data.
		if (isAdded()) {
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					cacheCallbackOnUiThread(reqCode, data);
				}
			});
		}
	}

	/**
	 * 重写此方法返回缓存的数据（运行在主线程）
	 */
	public void cacheCallbackOnUiThread(int requestCode, String data) {
	}

	/**
	 * 重写此方法返回http请求的数据（运行在主线程）
	 */
	public void httpCallbackOnUiThread(int requestCode, String url, String data) {
	}

	/**
	 * 解析服务器返回的错误码
	 */
	public int parseErrorCode(String json) {
		return JsonUtils.parseErrorCode(json);
	}

	/**
	 * 解析服务器返回的信息
	 */
	public String parseMsg(String json) {
		return JsonUtils.parseMsg(json);
	}

	public void showLoadingDialog() {
		mLoadingDialog.show();
	}

	public void dismissLoadingDialog() {
		mLoadingDialog.dismiss();
	}

	public Activity getContext() {
		return getActivity();
	}
}
