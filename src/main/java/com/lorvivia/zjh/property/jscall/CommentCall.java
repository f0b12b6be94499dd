package com.lorvivia.zjh.property.jscall;

import android.content.Intent;

import com.lorvivia.zjh.property.activity.user.CreateCommentActivity;
import com.lorvivia.zjh.property.activity.webview.BaseBrowserActivity;

import java.util.Map;

/**
 * 评论
 *
 */
public class CommentCall extends JsCall{

	public CommentCall(BaseBrowserActivity webActivity, Map<String, String> params) {
		super(webActivity, params);
	}

	@Override
	public void call() {
		Intent intent = new Intent(mWebActivity,CreateCommentActivity.class);
        mWebActivity.startActivityForResult(intent,0);
	}

	@Override
	public String jsCallbackFun() {
		return null;
	}

	@Override
	public String jsCallbackParams() {
		return null;
	}

}
