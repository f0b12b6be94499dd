/*
 * Connects the HTTP library's callback to the app's IBusinessHandle. parseNetworkResponse records
 * the status code, reads the body, and either returns the "data" field converted to the handler's
 * generic type or throws a ResphonseException built from the server's error code and message.
 * onResponse passes a parsed value straight to the handler. onError either hands the request to
 * the cache through IRequestData, when the cache policy allows it, or maps the exception to a
 * user-facing message, shows it and forwards it. The status code written in parseNetworkResponse
 * is the state that onError later reads to choose between these paths.
 */
package com.lorvivia.zjh.property.service.portBusiness;

import android.text.TextUtils;

import com.lorvivia.zjh.property.R;
import com.lorvivia.zjh.property.ZJHPropertyApplication;
import com.lorvivia.zjh.property.http.okhttp.callback.Callback;
import com.lorvivia.zjh.property.utils.AndroidUtils;
import com.lorvivia.zjh.property.utils.ErrorCodeUtils;
import com.lorvivia.zjh.property.utils.JsonUtils;
import com.lorvivia.zjh.property.utils.LogUtils;
import com.lorvivia.zjh.property.utils.StringUtils;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

public class ResponseCallback<T> extends Callback<T> {

	public static final String TAG = "ResponseCallback";

	private RequestEntity.CacheType mCacheType;

	private IBusinessHandle<T> mCallback;

	private PostEngine.IRequestData mRequestData;

	/**
	 * Last HTTP status seen. It stays 0 until parseNetworkResponse runs, and onError's cache test
	 * counts 0 as "not 200", so an error with no recorded status always falls back to the cache
	 * under the two cache-first or cache-fallback policies.
	 */
	private int mResponseCode;

	public ResponseCallback(IBusinessHandle<T> callback, PostEngine.IRequestData data, RequestEntity.CacheType cacheType) {
		this.mCallback = callback;
		this.mRequestData = data;
		this.mCacheType = cacheType;
	}

	@Override
	public void onResponse(T response) {
		mCallback.onSuccess(response);

	}

	@Override
	public void onError(Request request, Exception e) {
		LogUtils.d(TAG, LogUtils.getThreadName());
		ResphonseException res = null;
		// A missing exception gets the generic load-failure message, with no cache fallback and no
		// on-screen error.
		if (e == null) {
			LogUtils.d(TAG, LogUtils.getThreadName() + " exception == null");
			mCallback.onError(request, new ResphonseException(StringUtils.getString(R.string.failed_to_load_data)));
			return;
		}

		// 网络请求发生异常从缓存中获数据
		if (mCacheType == RequestEntity.CacheType.NETWORK_ELSE_CACHED && (mResponseCode != 200 || e instanceof IOException)) {
			// Example: status 500 makes parsing throw, so the request is sent to the cache. A 200
			// reply whose error code is non-zero throws a ResphonseException, which is not an
			// IOException, so it is reported normally.
			mRequestData.requestFromCached();
			return;
		}

		// CACHED_ELSE_NETWORK uses the same test, sending a failed network attempt back to the
		// cache.
		if (mCacheType == RequestEntity.CacheType.CACHED_ELSE_NETWORK && (mResponseCode != 200 || e instanceof IOException)) {
			mRequestData.requestFromCached();
			return;
		}

		// Only exceptions that reach this point get a user-facing message: host lookup failure,
		// timeouts, connection failures and JSON syntax errors map to fixed string resources.
		if (e instanceof UnknownHostException) {
			res = new ResphonseException(StringUtils.getString(R.string.network_error));
		} else if (e instanceof SocketTimeoutException) {
			res = new ResphonseException(StringUtils.getString(R.string.connect_server_timeout));
		} else if (e instanceof ConnectException) {
			res = new ResphonseException(StringUtils.getString(R.string.connect_server_timeout));
		} else if (e instanceof ConnectException) {
			res = new ResphonseException(StringUtils.getString(R.string.internal_server_error));
		} else if (e instanceof JsonSyntaxException) {
			res = new ResphonseException(StringUtils.getString(R.string.data_format_error));
		} else {
			// Any other exception keeps its own message. This includes a ResphonseException thrown
			// by parseNetworkResponse, so the server's message reaches the user.
			res = new ResphonseException(e.getMessage());
		}

		// The error is shown on screen through the application context before the handler is
		// called, so the user sees it even if the handler shows nothing.
		AndroidUtils.showErrorInfo(ZJHPropertyApplication.getInstance().getApplicationContext(), res.getMessage());

		LogUtils.i(TAG, request.url().toString() + "'response: error message: " + res.getMessage());
		mCallback.onError(request, res);
	}

	@SuppressWarnings("unchecked")
	@Override
	public T parseNetworkResponse(Response response) throws Exception {
		// The status is stored before the success check so that onError can see it when the check
		// throws.
		mResponseCode = response.code();

		// OkHttp's isSuccessful is true only for status 200 to 299. Any other status throws the
		// generic unknown-error message.
		if (!response.isSuccessful()) {
			LogUtils.d(TAG, LogUtils.getThreadName() + "response isn't Successful");
			throw new Exception(StringUtils.getString(R.string.unkown_error));
		}
		// body 只能读取一次，之后无法再获得
		String jsonString = response.body().string();

		LogUtils.i(TAG, jsonString);

		// 返回结果为空处理
		if (TextUtils.isEmpty(jsonString)) {
			LogUtils.d(TAG, LogUtils.getThreadName() + "json string may be null");
			throw new Exception(StringUtils.getString(R.string.data_format_error));
		}

		// 获得errorcode
		int errorCode = JsonUtils.parseErrorCode(jsonString);

		// A reply whose parsed error code is 0 counts as success. A reply that has no "data" key
		// gives the handler null.
		if (JsonUtils.parseErrorCode(jsonString) == 0) {
			// 类型生成
			T data = null;
			JsonParser jsonParser = new JsonParser();
			JsonObject joRetValue = null;
			JsonElement jeData = null;

			try {
				joRetValue = jsonParser.parse(jsonString).getAsJsonObject();

				if (!joRetValue.has("data")) { // 没有返回data 那么传一个null给回调
					return data;
				}

				// The target type comes from the handler's class, not from this class's own type
				// parameter.
				Type type = getType();

                /* 如果T是一个String的话，直接取data字段的字符串，一般老接口返回的不规范的时候使用
				*/
				if (type.toString().equals("class java.lang.String")) {
					// When T is String, the "data" value is taken as text through org.json, so an
					// object or number under "data" arrives as its JSON text instead of being
					// converted by Gson.
					data = (T) new JSONObject(jsonString).optString("data");
				} else {
					jeData = joRetValue.get("data");
					if (jeData != null) {
						data = new Gson().fromJson(jeData, type);
					}
				}
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
				LogUtils.e(TAG, LogUtils.getThreadName() + " json string parse error :" + e.toString());
				// Malformed JSON is rethrown as a ResphonseException with the data-format message,
				// which onError then shows as is.
				throw new ResphonseException(StringUtils.getString(R.string.data_format_error));
			}
			return data;

		} else {// errorCode != 0

			// Common error codes get a local message. Only when the lookup returns the
			// unknown-error text does the code read the server's own "msg" and "data".
			String errorMsg = ErrorCodeUtils.handleCommonError(errorCode);

			String dataBean = null;
			// 没有找到适合的错误信息就，直接读取服务器的error info
			if (errorMsg.equals(StringUtils.getString(R.string.unkown_error))) {
				JsonParser jsonParser = new JsonParser();
				JsonObject joRetValue = null;
				JsonElement jeData = null;
				try {
					joRetValue = jsonParser.parse(jsonString).getAsJsonObject();

					if (joRetValue.has("msg")) {
						String msg = joRetValue.get("msg").getAsString();
						if (!TextUtils.isEmpty(msg)) {
							// An empty or absent "msg" keeps the unknown-error text.
							errorMsg = msg;
						}
					}
					if (joRetValue.has("data")) {
						jeData = joRetValue.get("data");

						if (jeData != null) {
							// The data element is kept as raw JSON text in the exception so the
							// caller can read extra error details.
							dataBean = jeData.toString();
						}
					}

				} catch (JsonSyntaxException e) {
					e.printStackTrace();
					LogUtils.e(TAG, LogUtils.getThreadName() + " json string parse error :" + e.toString());
					throw new ResphonseException(StringUtils.getString(R.string.data_format_error));
				}
			}
			LogUtils.d(TAG, LogUtils.getThreadName() + " errorcode = " + errorCode + "error msg = " + errorMsg);
			// Every non-zero error code ends here with a thrown exception, so such replies always
			// reach onError and never onResponse.
			throw new ResphonseException(errorCode, errorMsg, dataBean);
		}

	}

	/**
	 * Reads the first interface that the handler's class directly implements. A handler written as
	 * an anonymous IBusinessHandle<List<Foo>> therefore yields List<Foo>. If that first interface
	 * is not parameterized, the cast on the next line throws a ClassCastException.
	 */
	private Type getType() {
		Type genType = mCallback.getClass().getGenericInterfaces()[0];
		Type[] types = ((ParameterizedType) genType).getActualTypeArguments();
		// 得到泛型里的class类型对象
		Type type = types[0];
		LogUtils.d(TAG, LogUtils.getThreadName() + " type = " + type);
		return type;
	}
}
