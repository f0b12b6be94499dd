/*
 * Base for the web-page actions, holding the browser activity and a private copy of the page's
 * parameters.
 */
package com.lorvivia.zjh.property.jscall;

import com.lorvivia.zjh.property.activity.webview.BaseBrowserActivity;

import java.util.HashMap;
import java.util.Map;

public abstract class JsCall implements IJsCall{
	/**
	 * Activity
	 */
	protected BaseBrowserActivity mWebActivity;
	
	/**
	 * JS传递的参数
	 */
	protected Map<String, String> mParams = new HashMap<String, String>();

	public JsCall(BaseBrowserActivity webActivity,Map<String, String> params) {
		super();
		mWebActivity = webActivity;
		// A null map leaves mParams empty; otherwise entries are copied, so later changes to the
		// caller's map are not seen.
		if (params != null) {
			mParams.putAll(params);
		}
	}

}
