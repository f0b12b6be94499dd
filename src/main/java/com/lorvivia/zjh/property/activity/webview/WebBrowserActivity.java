/*
 * Shows web content through the inherited browser screen; its title bar back button steps back
 * through the WebView's history and closes the screen only when no earlier page remains.
 */
package com.lorvivia.zjh.property.activity.webview;

import android.view.View;

import com.lorvivia.zjh.property.R;

public class WebBrowserActivity extends BaseBrowserActivity {
    @Override
    protected int getContentRes() {
       return R.layout.activity_browser;
    }

    @Override
    protected void initTitle() {
        super.initTitle();
        mTitleBuilder.buildLeftBackTitle(R.string.nullString, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(mWebView.canGoBack()){
                    mWebView.goBack();
                }else{
                    finish();
                }

            }
        });
    }
}
