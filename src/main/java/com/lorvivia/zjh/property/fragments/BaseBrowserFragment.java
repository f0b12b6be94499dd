/*
 * Fragment that shows a WebView and loads the url from its "extra_url" argument, with JavaScript
 * and DOM storage enabled. The view is built and the page loaded in onCreateView. reload only acts
 * while a view exists. onDestroyView stops loading, detaches and destroys the WebView, then clears
 * the field, so reload does nothing until a new view is created.
 */
package com.lorvivia.zjh.property.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorvivia.zjh.property.R;

/**
 * 网页Fragment，加载参数 "extra_url" 指定的页面（如签到、通行历史）
 */
public class BaseBrowserFragment extends Fragment {

	private static final String EXTRA_URL = "extra_url";

	private WebView mWebView;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_browser, container, false);
		mWebView = (WebView) view.findViewById(R.id.webview);
		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		// 页面内的链接仍在本WebView中打开
		mWebView.setWebViewClient(new WebViewClient());

		Bundle args = getArguments();
		// With no arguments or no such key the url is null, and nothing is loaded.
		String url = args == null ? null : args.getString(EXTRA_URL);
		if (!TextUtils.isEmpty(url)) {
			mWebView.loadUrl(url);
		}
		return view;
	}

	/**
	 * 刷新页面
	 */
	public void reload() {
		// mWebView is null before onCreateView and after onDestroyView, and the call is skipped
		// then.
		if (mWebView != null) {
			mWebView.reload();
		}
	}

	@Override
	public void onDestroyView() {
		if (mWebView != null) {
			mWebView.stopLoading();
			if (mWebView.getParent() instanceof ViewGroup) {
				((ViewGroup) mWebView.getParent()).removeView(mWebView);
			}
			mWebView.destroy();
			// Clearing the reference turns later reload calls into no-ops instead of touching a
			// destroyed view.
			mWebView = null;
		}
		super.onDestroyView();
	}

}
