/*
 * Handles a call from a web page by sending the page's "qrcode" parameter as plain text to the
 * package in WEIXIN_PACKAGE through a share intent. If no activity in that package can receive the
 * intent, it shows a failure toast. Neither jsCallbackFun nor jsCallbackParams returns a value, so
 * nothing is passed back to the page.
 */
package com.lorvivia.zjh.property.jscall;

import android.content.ActivityNotFoundException;
import android.content.Intent;

import com.lorvivia.zjh.property.R;
import com.lorvivia.zjh.property.activity.webview.BaseBrowserActivity;
import com.lorvivia.zjh.property.utils.ToastUtils;

import java.util.Map;

/**
 * 分享到微信
 * @ClassName: Share2WX
 */
public class Share2WX extends JsCall{

	/** 微信的包名 */
	private static final String WEIXIN_PACKAGE = "com.tencent.mm";

	public Share2WX(BaseBrowserActivity webActivity, Map<String, String> params) {
		super(webActivity, params);
	}

	@Override
	public void call() {
		// A missing parameter becomes an empty string, so the share intent is still sent, just
		// with empty text.
		String qrcode =  mParams.get("qrcode");
		if (qrcode ==null){
			qrcode = "";
		}
		shareText(qrcode);
	}

	@Override
	public String jsCallbackFun() {
		// Returns null: no JavaScript function is named for a result.
		return null;
	}

	@Override
	public String jsCallbackParams() {
		return null;
	}

	/**
	 * 以文字形式分享给微信好友
	 * @param text
	 */
	public void shareText(String text){
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setType("text/plain");
		sendIntent.putExtra(Intent.EXTRA_TEXT, text);
		// Limiting the intent to that package skips the system chooser. When the package is not
		// installed, startActivity throws ActivityNotFoundException, which the catch turns into a
		// toast.
		sendIntent.setPackage(WEIXIN_PACKAGE);
		try {
			mWebActivity.startActivity(sendIntent);
		} catch (ActivityNotFoundException e) {
			// 未安装微信
			ToastUtils.show(mWebActivity, R.string.action_failure);
		}
	}

}
