/*
 * Client for the Bluetooth key and door-open record endpoints, plus a per-user cache of the key
 * list. Most requests run the blocking HttpHelper calls on the ThreadPoolUtils pool, while
 * fetchBluetoothKeyFromServer uses an AsyncHttpClient; each reports through a Callback whose
 * CallbackInfo is filled from the reply's error code and "data" array. Successful key replies are
 * written to SPUtils by saveBlueKeyList under "bluetooth_keys" plus the logged-in user's id, and
 * getBluekeyList reads that cache and starts a refresh. The lock field serializes those two cache
 * methods.
 */
package com.lorvivia.zjh.property.service;

import com.lorvivia.zjh.property.utils.Constants;

import com.lorvivia.zjh.property.R;
import com.lorvivia.zjh.property.ZJHPropertyApplication;
import com.lorvivia.zjh.property.beans.OpenDoorRecordBean;
import com.lorvivia.zjh.property.bridge.BTKeyApplyRecordBean;
import com.lorvivia.zjh.property.bridge.BluetoothKeyBean;
import com.lorvivia.zjh.property.bridge.LoginJsonBean;
import com.lorvivia.zjh.property.db.dao.OpenRecordDao;
import com.lorvivia.zjh.property.http.HttpHelper;
import com.lorvivia.zjh.property.http.ThreadPoolUtils;
import com.lorvivia.zjh.property.utils.ErrorCodeUtils;
import com.lorvivia.zjh.property.utils.JsonUtils;
import com.lorvivia.zjh.property.utils.LogUtils;
import com.lorvivia.zjh.property.utils.SPUtils;
import com.lorvivia.zjh.property.utils.StringUtils;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;

public class BluetoothKeyService
{
    /**
     * Guards the cached key JSON; saveBlueKeyList runs on response threads while getBluekeyList
     * runs on its caller's thread.
     */
    private Object lock = new Object();

    /**
     * Lazily creates the single instance on the first call and returns the same object afterwards.
     */
    public static BluetoothKeyService getInstance()
    {
        if (me == null)
        {
            me = new BluetoothKeyService();
        }
        return me;
    }

    /**
     * Private so instances come only through getInstance.
     */
    private BluetoothKeyService()
    {

    }

    /**
     * Null until the first getInstance call.
     */
    private static BluetoothKeyService me = null;

    /**
     * 申请蓝牙钥匙
     * 
     * @param userID
     * @param cottageID
     * @param callback
     */
    public void applyBluetoothKey(final Long userID, final Long cottageID, final Callback callback)
    {
        // Applies for a key: POSTs userID and cottageID to APPLY_BLUETOOTHKEY, and on error code 0
        // parses the "data" array into BluetoothKeyBean objects for mts and caches that array. The
        // map and url are final so the Runnable below can read them.
        final Map<String, Object> params = new HashMap<String, Object>();
        params.put("userID", userID);
        params.put("cottageID", cottageID);

        final String url = Constants.URL.APPLY_BLUETOOTHKEY;
        LogUtils.i("http", "http", "request url:" + url);
        LogUtils.i("http", "http", "request method:" + "post");
        LogUtils.i("http", "http", "request params:" + "userID = " + userID + ",cottageID = " + cottageID);

        // Runs on the pool so the blocking post stays off the caller's thread; the callback is
        // then invoked on that pool thread.
        ThreadPoolUtils.execute(new Runnable()
        {
            @Override
            public void run()
            {
                String json = HttpHelper.postRequest(url, params);
                LogUtils.i("http", "request " + url + "'s response:" + json);

                Callback.CallbackInfo<BluetoothKeyBean> cbInfo = new Callback.CallbackInfo<BluetoothKeyBean>();
                // Error code 0 is success; any other value goes to the else branch with the code
                // and a message from ErrorCodeUtils.
                int errorCode = JsonUtils.parseErrorCode(json);
                if (JsonUtils.parseErrorCode(json) == 0)
                {
                    try
                    {
                        // Set before parsing so the catch below can flip it back to true.
                        cbInfo.bError = false;
                        JsonParser parser = new JsonParser();
                        JsonObject joRetValue = parser.parse(json).getAsJsonObject();
                        // Without "data" the reply still counts as success, with mts left null and
                        // nothing cached.
                        if (joRetValue.has("data"))
                        {
                            Gson gson = new Gson();
                            List<BluetoothKeyBean> beans = gson.fromJson(joRetValue.get("data"), new TypeToken<List<BluetoothKeyBean>>()
                            {
                            }.getType());
                            cbInfo.mts = beans;
                            // Caches the array's JSON text for the user returned by getLoginInfo,
                            // which need not be the userID argument.
                            saveBlueKeyList(joRetValue.get("data").toString().trim());
                        }
                    }
                    catch (JsonSyntaxException e)
                    {
                        e.printStackTrace();
                        // A malformed body reports the generic unknown-error text while errorCode
                        // keeps its default of 0.
                        cbInfo.bError = true;
                        cbInfo.errorMsg = StringUtils.getString(R.string.unkown_error);
                    }
                }
                else
                {
                    cbInfo.bError = true;
                    cbInfo.errorCode = errorCode;
                    cbInfo.errorMsg = ErrorCodeUtils.handleCommonError(errorCode);
                }

                // A null callback is allowed; the result is then discarded.
                if (callback != null)
                {
                    callback.callback(cbInfo);
                }

            }
        });
    }

    /**
     * 蓝牙钥匙申请记录
     * 
     * @param userID
     * @param callback
     */
    public void fetchBluetoothApplyRecord(final Long userID, final Callback callback)
    {
        // Fetches the user's key application history with a GET to BLUETOOTH_KEY_APPLY_RECORD on
        // the pool, parsing "data" into BTKeyApplyRecordBean objects for mts. It follows
        // applyBluetoothKey's success and error rules but caches nothing.
        final Map<String, Object> params = new HashMap<String, Object>();
        params.put("userID", userID);

        final String url = Constants.URL.BLUETOOTH_KEY_APPLY_RECORD;
        LogUtils.i("http", "http", "request url:" + url);
        LogUtils.i("http", "http", "request method:" + "get");
        LogUtils.i("http", "http", "request params:" + "userID = " + userID );

        ThreadPoolUtils.execute(new Runnable()
        {
            @Override
            public void run()
            {
                String json = HttpHelper.getRequest(url, params);
                LogUtils.i("http", "request " + url + "'s response:" + json);

                Callback.CallbackInfo<BTKeyApplyRecordBean> cbInfo = new Callback.CallbackInfo<BTKeyApplyRecordBean>();
                int errorCode = JsonUtils.parseErrorCode(json);
                if (JsonUtils.parseErrorCode(json) == 0)
                {
                    try
                    {
                        cbInfo.bError = false;
                        JsonParser parser = new JsonParser();
                        JsonObject joRetValue = parser.parse(json).getAsJsonObject();
                        // A reply without "data" still succeeds with mts null.
                        if (joRetValue.has("data"))
                        {
                            Gson gson = new Gson();
                            List<BTKeyApplyRecordBean> beans = gson.fromJson(joRetValue.get("data"), new TypeToken<List<BTKeyApplyRecordBean>>()
                            {
                            }.getType());
                            cbInfo.mts = beans;
                        }
                    }
                    catch (JsonSyntaxException e)
                    {
                        e.printStackTrace();
                        cbInfo.bError = true;
                        cbInfo.errorMsg = StringUtils.getString(R.string.unkown_error);
                    }
                }
                else
                {
                    cbInfo.bError = true;
                    cbInfo.errorCode = errorCode;
                    cbInfo.errorMsg = ErrorCodeUtils.handleCommonError(errorCode);
                }

                // The callback runs on the pool thread; null is allowed.
                if (callback != null)
                {
                    callback.callback(cbInfo);
                }

            }
        });
    }
    /**
     * 
     * @param userID
     * @param isGet 不为空时作为isGet参数上传
     * @param callback
     */
    public void fetchBluetoothKeyFromServer(final Long userID, Long isGet, final Callback callback)
    {
        // Checked on the caller's thread, so a null userID throws IllegalArgumentException before
        // any request is made.
        if (userID == null)
        {
            throw new IllegalArgumentException("fetchBluetoothKeyFromServer: userID should not be null!");
        }
        Map<String, Object> paramsMap = new HashMap<String, Object>();
        paramsMap.put("userID", userID);
        // isGet is sent only when non-null; getBluekeyList passes null, so its refresh sends only
        // userID.
        if (isGet != null) {
            paramsMap.put("isGet", isGet); 
        }

        // Same endpoint as applyBluetoothKey, but requested with GET and with the params signed
        // first.
        String url = Constants.URL.APPLY_BLUETOOTHKEY;
        LogUtils.i("http", "http", "request url:" + url);
        LogUtils.i("http", "http", "request method:" + "get");
        LogUtils.i("http", "http", "request params:" + "userID = " + userID);
        // The returned map replaces paramsMap and is what gets sent, so every parameter must be
        // added before this call.
        paramsMap = HttpHelper.generateKeysign(paramsMap);
        // A new client per call, with cookies attached by HttpHelper before the request starts.
        AsyncHttpClient client = new AsyncHttpClient();
        HttpHelper.addCookieForHttpClient(client);
        client.get(url, HttpHelper.convert2RequestParams(paramsMap), new AsyncHttpResponseHandler()
        {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody)
            {
                Callback.CallbackInfo<BluetoothKeyBean> cbInfo = new Callback.CallbackInfo<BluetoothKeyBean>();
                // A null body becomes an empty array so new String never sees null; the bytes are
                // decoded with the platform's default charset.
                responseBody = responseBody == null ? new byte[0] : responseBody;
                String json = new String(responseBody);
                LogUtils.i("http", "request " + url + "'s response:" + json);

                int errorCode = JsonUtils.parseErrorCode(json);
                if (JsonUtils.parseErrorCode(json) == 0)
                {
                    try
                    {
                        cbInfo.bError = false;
                        JsonParser parser = new JsonParser();
                        JsonObject joRetValue = parser.parse(json).getAsJsonObject();
                        if (joRetValue.has("data"))
                        {
                            Gson gson = new Gson();
                            JsonElement jeData = joRetValue.get("data");
                            List<BluetoothKeyBean> beans = gson.fromJson(jeData, new TypeToken<List<BluetoothKeyBean>>()
                            {
                            }.getType());
                            cbInfo.mts = beans;
                            // Caches the data array, so a later getBluekeyList returns these keys.
                            saveBlueKeyList(jeData.toString().trim());
                        }
                    }
                    catch (JsonSyntaxException e)
                    {
                        e.printStackTrace();
                        cbInfo.bError = true;
                        cbInfo.errorMsg = StringUtils.getString(R.string.unkown_error);
                    }
                }
                else
                {
                    cbInfo.bError = true;
                    cbInfo.errorCode = errorCode;
                    // Error code 160001 replaces the cached list with an empty string before the
                    // error is reported.
                    if (errorCode == 160001)
                    {
                        //置空本地保存的key
                        saveBlueKeyList("");
                    }
                    cbInfo.errorMsg = ErrorCodeUtils.handleCommonError(errorCode);
                }

                if (callback != null)
                {
                    callback.callback(cbInfo);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error)
            {
                // Transport or HTTP status failures skip JSON parsing; ErrorCodeUtils builds the
                // CallbackInfo from the status code and throwable.
                LogUtils.i("http", "request " + url + " error, errorMsg:" + error.getMessage());

                if (callback != null)
                {
                    callback.callback(ErrorCodeUtils.buildHttpErrorInfo(statusCode, null, error));
                }
            }
        });
    }
    
    /**
     * 上传开门记录
     * @param beans
     * @param callback
     */
    public void uploadOpenDoorRecord(final List<OpenDoorRecordBean> beans, final Callback callback)
    {
    	// A null or empty list returns at once and the callback is never invoked.
    	if (beans ==null || beans.size()<=0) {
    		return ;
		}
    	 // Created on the caller's thread and filled on the pool thread; only bError is ever set.
    	 final Callback.CallbackInfo<BluetoothKeyBean> cbInfo = new Callback.CallbackInfo<BluetoothKeyBean>();
       
        ThreadPoolUtils.execute(new Runnable()
        {
            @Override
            public void run()
            {
				// Builds one map per record with lock_name, userID, villageID and createTime,
				// skipping null records.
				List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
				for (OpenDoorRecordBean openDoorRecordBean : beans) {
					if (openDoorRecordBean != null) {
						Map<String, Object> data = new HashMap<String, Object>();
						data.put("lock_name", openDoorRecordBean.lock_name);
						data.put("userID", openDoorRecordBean.userID);
						data.put("villageID", openDoorRecordBean.villageID);
						data.put("createTime", openDoorRecordBean.createTime);
						list.add(data);
					}
				}
				// Posts the map built from the first non-null record as the request parameters.
				String json = HttpHelper.postRequest(Constants.URL.DOOR_LOCK_RECORD, list.get(0));
				if (JsonUtils.parseErrorCode(json) == 0) {
					// 上传成功
					cbInfo.bError = false;
				} else {
					// On failure the whole input list goes back into the local table through
					// OpenRecordDao; a DAO exception is printed and the callback still runs.
					cbInfo.bError = true;
					// 上传失败，重新添加到开门记录表
					OpenRecordDao dao = new OpenRecordDao();
					try {
						dao.batchInsertOrUpdate(beans);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// The callback is invoked on the pool thread.
				if (callback != null) {
					callback.callback(cbInfo);
				}

			}
        });
    }
    /**
     * 批量上传开门记录
     * @param beans
     */
    public void uploadOpenDoorHistory(final List<OpenDoorRecordBean> beans)
    {
        // Sends the whole list as one JSON array and takes no callback; a null or empty list does
        // nothing.
        if (beans == null || beans.size()<=0) {
			return;
		}
        ThreadPoolUtils.execute(new Runnable()
        {
            public void run()
            {
                Gson gson = new Gson();
                // Gson serializes every record, and the array travels in the single form field
                // "jsonstr".
                String json = gson.toJson(beans, new TypeToken<List<OpenDoorRecordBean>>(){}.getType());
                LogUtils.d("json", json);
                Map<String, Object> params = new HashMap<String, Object>();
                params.put("jsonstr", json);
                // json is reused here to hold the server's reply.
                json = HttpHelper.postRequest(Constants.URL.DOOR_LOCK_RECORD, params);
                // Only error code 0 calls removeAll on the local record table; on any other code
                // this method leaves the local records untouched.
                if (JsonUtils.parseErrorCode(json) == 0) {
					// 上传成功后清空本地记录
					OpenRecordDao dao = new OpenRecordDao();
					try {
						dao.removeAll();
						LogUtils.d("uploadOpenDoorHistory", "remove history success");
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
            };
        });
    }
    /**
     * Returns the cached key list for the logged-in user, or null when there is no user, the
     * userID is null, or the cached JSON fails to parse.
     */
    public List<BluetoothKeyBean> getBluekeyList()
    {
        synchronized (lock)
        {
            LoginJsonBean user = ZJHPropertyApplication.getInstance().getLoginInfo();
            if (user != null)
            {
                Long userID = user.getUserID();
                if (userID == null)
                {
                    return null;
                }
                else
                {
                    try
                    {
                        // Reads key "bluetooth_keys" plus the id, e.g. "bluetooth_keys42" for
                        // userID 42, defaulting to an empty string when nothing is stored.
                        String bluetoothKeysJson = SPUtils.getInstance().getString("bluetooth_keys" + userID, "");
                        Gson gson = new Gson();
                        List<BluetoothKeyBean> beans = gson.fromJson(bluetoothKeysJson, new TypeToken<List<BluetoothKeyBean>>()
                        {
                        }.getType());
                        // Starts a background refresh without a callback; the list returned here
                        // is the earlier cache, and fresh keys reach callers only on a later call.
                        // The refresh's saveBlueKeyList takes the same lock, so it waits if this
                        // block is still running. A parse failure above skips this refresh.
                        fetchBluetoothKeyFromServer(userID,null,null);
                        return beans;
                    }
                    catch (JsonSyntaxException ex)
                    {
                        ex.printStackTrace();
                    }
                }
                
            }
            return null;
        }
    }

    /**
     * Stores json as the cached key list for the logged-in user; with no user or a null userID
     * nothing is written, and an empty string replaces any cached list.
     */
    public void saveBlueKeyList(String json)
    {
        synchronized(lock)
        {
        	LoginJsonBean user = ZJHPropertyApplication.getInstance().getLoginInfo();
        	if (user != null) {
				Long userID = user.getUserID();
				if (userID == null) {
					return;
				}
				try {
					// The key matches the one getBluekeyList reads, so each user keeps a separate
					// cache.
					SPUtils.getInstance().putString("bluetooth_keys" + userID, json);
				} catch (JsonSyntaxException ex) {
					ex.printStackTrace();
				}
			}

        }
    }
}
