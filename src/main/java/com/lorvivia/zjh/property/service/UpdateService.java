/*
 * Checks for app updates in two ways. checkUpdate queries the app's own server inside a pooled
 * task, caches the parsed UpdateJsonBean on the application object and passes a CallbackInfo to
 * the callback on that task's thread. checkPgyUpdate instead registers a PgyUpdateListener with
 * the Pgyer SDK for the given activity.
 */
package com.lorvivia.zjh.property.service;

import com.lorvivia.zjh.property.utils.Constants;

import android.app.Activity;

import com.pgyersdk.update.PgyUpdateManager;

import com.lorvivia.zjh.property.R;
import com.lorvivia.zjh.property.ZJHPropertyApplication;
import com.lorvivia.zjh.property.bridge.UpdateJsonBean;
import com.lorvivia.zjh.property.http.HttpHelper;
import com.lorvivia.zjh.property.http.ThreadPoolUtils;
import com.lorvivia.zjh.property.utils.CommonUtils;
import com.lorvivia.zjh.property.utils.JsonUtils;
import com.lorvivia.zjh.property.utils.StringUtils;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;

public class UpdateService {
	private static UpdateService me;
	
	public static UpdateService getInstance() {
		// Created lazily on the first call and then reused.
		if(me == null) {
			me = new UpdateService();
		}
		
		return me;
	}
	
	public void checkUpdate(final Callback callback) {
		ThreadPoolUtils.execute(new Runnable() {
			@Override
			public void run() {
				Callback.CallbackInfo<UpdateJsonBean> cbInfo = new Callback.CallbackInfo<UpdateJsonBean>();
				
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("appid", 2);
				params.put("pd", "android");
				// Sends the installed version code so the server can judge whether a newer build
				// exists.
				params.put("vcode", CommonUtils.getVersionCode(ZJHPropertyApplication.getInstance()));
				
				// This is a blocking request, which is why it runs inside the pooled task.
				String updateResult = HttpHelper.getRequest(Constants.URL.API_CHECKUPDATE, params);
				
				if(JsonUtils.parseErrorCode(updateResult) == 0) {
				
					try {
						JsonParser parser = new JsonParser();
						JsonObject joRetValue = parser.parse(updateResult).getAsJsonObject();
						if(joRetValue.has("data")) {
							JsonObject joUpdateInfo = joRetValue.get("data").getAsJsonObject();
							UpdateJsonBean updateBean = new Gson().fromJson(joUpdateInfo, UpdateJsonBean.class);
							// Cached before the callback fires, so code reached from the callback
							// can already read it.
							ZJHPropertyApplication.getInstance().setUpdateInfo(updateBean);
							cbInfo.bError = false;
							cbInfo.mt = updateBean;
						}
					} catch (Exception e) {
						e.printStackTrace();
						cbInfo.bError = true;
						cbInfo.errorMsg = StringUtils.getString(R.string.data_format_error);
					}
				} else {
					cbInfo.bError = true;
					// A non-zero code yields the server's own message but no errorCode.
					cbInfo.errorMsg = JsonUtils.parseMsg(updateResult);
				}
				
				if(callback != null) {
					callback.callback(cbInfo);
				}
			}
		});
	}
	
	public void checkPgyUpdate(Activity context) {
		PgyUpdateManager.register(context, new PgyUpdateListener(this, context));
		
	}
}
