package com.lorvivia.zjh.property.activity.webview;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.lorvivia.zjh.property.BaseActivity;
import com.lorvivia.zjh.property.R;
import com.lorvivia.zjh.property.jscall.JsCallFactory;

/**
 * 网页容器
 * <ul>
 * <li>加载 intent 中 "extra_url" 指定的页面</li>
 * <li>页面中 zjh:// 开头的链接交给 {@link JsCallFactory} 处理</li>
 * <li>子类可重写 {@link #setWebViewClient()} 自定义链接处理</li>
 * </ul>
 */
public abstract class BaseBrowserActivity extends BaseActivity {

	private static final String EXTRA_URL = "extra_url";

	/** JS 调用的 scheme */
	private static final String JS_CALL_SCHEME = "zjh://";

	/** CommentCall 启动评论页时使用的请求码 */
	private static final int REQUEST_COMMENT = 0;

	protected WebView mWebView;

	private JsCallFactory mJsCallFactory;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mJsCallFactory = new JsCallFactory(this);
		mWebView = (WebView) findViewById(R.id.webview);
		initWebView();
		// Subclass overrides run at this point, after the settings are applied and before the
		// first page load.
		setWebViewClient();

		String url = getIntent().getStringExtra(EXTRA_URL);
		// A missing or empty url leaves the view blank; loadUrl can still be called later.
		if (!TextUtils.isEmpty(url)) {
			loadUrl(url);
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);

		// 标题栏显示网页标题
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				// The title view may be absent from a layout, so null is checked; an empty title
				// leaves the current text in place.
				TextView titleView = (TextView) findViewById(R.id.title_center_text);
				if (titleView != null && !TextUtils.isEmpty(title)) {
					titleView.setText(title);
				}
			}
		});
	}

	/**
	 * 设置 WebViewClient，子类可重写
	 */
	public void setWebViewClient() {
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url != null && url.startsWith(JS_CALL_SCHEME)) {
					mJsCallFactory.call(url);
					return true;
				}
				return false;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// No dialog is shown once the activity is finishing, because its window may
				// already be going away.
				if (!isFinishing()) {
					showLoadingDialog();
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				dismissLoadingDialog();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description,
					String failingUrl) {
				// The dialog is also closed on errors, so a failed load does not leave it on
				// screen.
				dismissLoadingDialog();
			}
		});
	}

	/**
	 * 加载页面，也可执行 "javascript:" 脚本
	 * 
	 * @param url
	 */
	public void loadUrl(String url) {
		mWebView.loadUrl(url);
	}

	/**
	 * 重新加载当前页面
	 */
	public void reload() {
		mWebView.reload();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 评论成功后刷新页面，显示新评论
		if (requestCode == REQUEST_COMMENT && resultCode == RESULT_OK) {
			reload();
		}
	}

	@Override
	protected void onDestroy() {
		// The dialog is closed first so it is not left attached to a window that is being
		// destroyed.
		dismissLoadingDialog();
		if (mWebView != null) {
			mWebView.stopLoading();
			// The WebView is removed from its parent before destroy(), so the hierarchy does not
			// keep a destroyed view.
			if (mWebView.getParent() instanceof ViewGroup) {
				((ViewGroup) mWebView.getParent()).removeView(mWebView);
			}
			mWebView.destroy();
		}
		super.onDestroy();
	}

}
