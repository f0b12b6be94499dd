package com.lorvivia.zjh.property.jscall;

import android.text.TextUtils;

import com.lorvivia.zjh.property.activity.reward.SFLDetailCall;
import com.lorvivia.zjh.property.activity.webview.BaseBrowserActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 根据url中的action字段，判断创建相应的JSCall
 * 
 */
public class JsCallFactory {
	
	public static final String SHARE_SHORT_MSG = "sms_qrcode";
	public static final String SHARE_WEIXIN_QRCODE = "weixin_qrcode";
	public static final String COMMENT = "comment";
	public static final String SFL_DETAIL = "sfl_detail";

	private BaseBrowserActivity mBrowserActivity;

	public JsCallFactory(BaseBrowserActivity browserActivity) {
		super();
		this.mBrowserActivity = browserActivity;
	}

	public void call(String url) {
		if (!TextUtils.isEmpty(url) && url.startsWith("zjh://")) {
			int start = url.indexOf("?");
			if (start >= 0) {
				// 取出参数部份
				String params = url.substring(start + 1);
				if (!TextUtils.isEmpty(params)) {
					String[] paramPairs = params.split("&");
					if (paramPairs != null) {
						Map<String, String> paramsMap = new HashMap<String, String>();
						for (String paramPair : paramPairs) {
							if (!TextUtils.isEmpty(paramPair)) {
								String[] pair = paramPair.split("=");// 参数对，array[0]为key，array[1]为value
								if (pair != null && pair.length >= 2) {
									paramsMap.put(pair[0],pair[1]);
								}
							}
						}
						// A missing or unknown action gives null, and then nothing runs.
						IJsCall jscall = createJsCall(paramsMap.get("action"),paramsMap);
						if (jscall != null) {
							jscall.call();
							// call备用类中本地方法
							String fun = jscall.jsCallbackFun();
							String funParams = jscall.jsCallbackParams();
							if (!TextUtils.isEmpty(fun) && !TextUtils.isEmpty(funParams)) {
								// 允许执行完后调用js中的方法
								mBrowserActivity.loadUrl("javascript:"+ fun+"("+ funParams+")");
							}
						}
					}
				}

			}
			
		}
	}

	/**
	 * Matches action by exact, case-sensitive equals against the four constants; a null action
	 * matches none and returns null.
	 */
	public IJsCall createJsCall(String action,Map<String, String> params) {
		IJsCall jscall = null;
		if (SHARE_WEIXIN_QRCODE.equals(action)) {
			jscall = new Share2WX(mBrowserActivity, params);
		}else if (SHARE_SHORT_MSG.equals(action)) {
			jscall = new SmsCall(mBrowserActivity, params);
		}else if (COMMENT.equals(action)) {
			jscall = new CommentCall(mBrowserActivity, params);
		}else if (SFL_DETAIL.equals(action)) {
			jscall = new SFLDetailCall(mBrowserActivity, params);
		}
		return jscall;
	}
}
