/*
 * Shows one work order's web page, reached from the work-order list. The title's back button and
 * the device back key both set RESULT_OK before finishing. tel: links are passed to the system
 * through an ACTION_VIEW intent, and every other link loads in the same view. Images are
 * re-enabled after each load, and the bundled error page replaces any page that fails.
 */
package com.lorvivia.zjh.property.activity.user;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lorvivia.zjh.property.R;
import com.lorvivia.zjh.property.activity.webview.WebBrowserActivity;
import com.lorvivia.zjh.property.utils.LogUtils;

/**
 * 工单--》点击列表后
 */

public class WorksheetdetailActivity extends WebBrowserActivity {


    @Override
    protected void initTitle() {
        super.initTitle();
        mTitleBuilder.buildLeftBackTitle(R.string.nullString, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });
    }
    @Override
    public void onBackPressed() {
        // Replaces the default back handling so that this route also reports RESULT_OK.
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void setWebViewClient() {
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtils.d("url",url);
                if (url!=null && url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                } else {
                    loadUrl(url);
                }
                // Both branches return true, so the WebView never follows a link by itself.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                if (!mWebView.getSettings().getLoadsImagesAutomatically()) {
                    mWebView.getSettings().setLoadsImagesAutomatically(true);
                }
            }

            // 加载错误页面
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                mWebView.loadUrl("file:///android_asset/error.html");

            }

        });
    }
}
