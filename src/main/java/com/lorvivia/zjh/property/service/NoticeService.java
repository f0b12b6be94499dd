/*
 * Fetches one village's notice list from the server and reports the outcome through a
 * Callback.CallbackInfo. The query parameters are signed and a cookie is attached before a GET is
 * sent. On success, the JSON "data" object is mapped to a VillageNoticeListBean. Server error
 * codes, parse errors and transport failures become error fields instead. The client depends on
 * the calling thread: on a non-main thread the sync client blocks, so the callback has run before
 * getNoticeList returns.
 */
package com.lorvivia.zjh.property.service;

import com.lorvivia.zjh.property.utils.Constants;

import android.os.Looper;

import com.lorvivia.zjh.property.R;
import com.lorvivia.zjh.property.bridge.VillageNoticeListBean;
import com.lorvivia.zjh.property.http.HttpHelper;
import com.lorvivia.zjh.property.utils.ErrorCodeUtils;
import com.lorvivia.zjh.property.utils.JsonUtils;
import com.lorvivia.zjh.property.utils.LogUtils;
import com.lorvivia.zjh.property.utils.StringUtils;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.SyncHttpClient;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;

public class NoticeService {

	/**
	 * 获取小区公告列表
	 * 
	 * @param villageID
	 *            小区ID
	 * @param createTime
	 *            创建时间，可为空，不可为负数
	 * @param limit
	 *            返回数据长度
	 * @param callback
	 *            回调
	 */
	public static void getNoticeList(Long villageID, final Long createTime, Integer limit, final Callback callback) {
		if(villageID == null) {
			throw new IllegalArgumentException("villageID can not be null");
		}
		
		// Zero and null are accepted; only a negative createTime is rejected.
		if(createTime != null && createTime < 0) {
			throw new IllegalArgumentException("createTime wrong");
		}
		
		// 主线程上用异步客户端，其他线程用同步客户端
		AsyncHttpClient client = null;
		// The main thread must not block on network, while the sync client runs the handler on the
		// calling thread itself.
		if(Looper.getMainLooper() == Looper.myLooper()) {
			client = new AsyncHttpClient();
		} else {
			client = new SyncHttpClient();
		}
		
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("villageID", villageID);
		params.put("appid", 2);
		params.put("createTime", createTime);
		params.put("limit", limit);
		
		// The map returned here, not the original, is what gets sent, so every parameter must be
		// put before this call.
		params = HttpHelper.generateKeysign(params);
		
		HttpHelper.addCookieForHttpClient(client);
		
		client.get(Constants.URL.VILLAGE_NOTICE, HttpHelper.convert2RequestParams(params), new AsyncHttpResponseHandler() {
				
				// A new handler, and so a fresh CallbackInfo, is built for each request.
				private Callback.CallbackInfo<VillageNoticeListBean> mCbInfo = new Callback.CallbackInfo<VillageNoticeListBean>();
				
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					// A null body becomes an empty string so logging and parsing never see null;
					// bytes are decoded with the platform default charset.
					String data = new String(responseBody == null ? new byte[0] : responseBody);
					LogUtils.i("http", "request " + Constants.URL.VILLAGE_NOTICE + "'s response:" + data);
					// Only code 0 counts as success.
					int errorCode = JsonUtils.parseErrorCode(data);
					if(errorCode == 0) {
						try {
							mCbInfo.bError = false;
							JsonParser parser = new JsonParser();
							JsonObject joRetValue = parser.parse(data).getAsJsonObject();
							// If "data" is absent, the result is a success with mt left unset.
							if(joRetValue.has("data")) {
								JsonElement jeData = joRetValue.get("data");
								VillageNoticeListBean noticeList = new Gson().fromJson(jeData, VillageNoticeListBean.class);
								mCbInfo.mt = noticeList;
							}
						}catch(JsonSyntaxException e) {
							e.printStackTrace();
							mCbInfo.bError = true;
							mCbInfo.errorMsg = StringUtils.getString(R.string.data_format_error);
						}
					} else {
						mCbInfo.bError = true;
						mCbInfo.errorCode = errorCode;
						mCbInfo.errorMsg = ErrorCodeUtils.handleCommonError(errorCode);
					}
					
					if(callback != null) {
						callback.callback(mCbInfo);
					}
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					LogUtils.i("http", "request " + Constants.URL.VILLAGE_NOTICE + " error, errorMsg:" + error.getMessage());
					if(callback != null) {
						// Transport failures build their own info object instead of filling
						// mCbInfo.
						callback.callback(ErrorCodeUtils.buildHttpErrorInfo(statusCode, null, error));
					}
				}
			});
	}
}
