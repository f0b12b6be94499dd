/*
 * Opens CreateCommentActivity for a comment requested by the web page, passing the article id, the
 * replied-to user's id and that user's nickname as extras. It starts the activity for a result
 * with request code 0 and returns no JavaScript callback, so no script runs afterwards.
 */
package com.lorvivia.zjh.property.jscall;

import android.content.Intent;
import android.net.Uri;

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
		// 页面给出的文章及回复对象
		if (mParams.containsKey("articleID")) {
			// Ids arrive as URL text; a non-numeric value makes Long.parseLong throw
			// NumberFormatException.
			intent.putExtra(CreateCommentActivity.EXTRA_ARTICLE_ID, Long.parseLong(mParams.get("articleID")));
		}
		if (mParams.containsKey("touserID")) {
			intent.putExtra(CreateCommentActivity.EXTRA_TO_USER_ID, Long.parseLong(mParams.get("touserID")));
		}
		// Put even when absent; Uri.decode turns escapes such as %20 back into characters.
		intent.putExtra(CreateCommentActivity.EXTRA_TO_NICK_NAME, Uri.decode(mParams.get("toNickname")));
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
