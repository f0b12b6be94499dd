/*
 * About screen that shows the app's version name and opens the service and privacy terms in the
 * in-app web browser. onCreate binds the views before filling them, because initData writes into
 * the TextView that initView finds.
 */
package com.lorvivia.zjh.property.activity.settings;

import com.lorvivia.zjh.property.utils.Constants;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lorvivia.zjh.property.BaseActivity;
import com.lorvivia.zjh.property.R;
import com.lorvivia.zjh.property.activity.webview.WebBrowserActivity;
import com.lorvivia.zjh.property.utils.CommonTools;

/**
 * 关于界面
 * 
 */
public class AboutZJHActivity extends BaseActivity {
	private TextView aboutText;
	private TextView mService;

	@Override
	protected int getContentRes() {
		return R.layout.activity_about_zjh;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		initData();
	}
	@Override
	protected void initTitle() {
		super.initTitle();
		mTitleBuilder.buildLeftBackTitle(R.string.about_zjh);
	}

	protected void initView() {
		aboutText = (TextView) findViewById(R.id.tv_about_zjh);
		mService = (TextView) findViewById(R.id.tv_service_and_privacy);
		mService.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AboutZJHActivity.this, WebBrowserActivity.class);
				String url = Constants.URL.SERVICE_ITEM;
				// WebBrowserActivity reads the page address from the "extra_url" extra.
				intent.putExtra("extra_url", url);
				startActivity(intent);
			}
		});
	}

	protected void initData() {
		// The text is the package's version name, as returned by CommonTools.getVersionName.
		aboutText.setText(CommonTools.getVersionName(this));
	}
}
