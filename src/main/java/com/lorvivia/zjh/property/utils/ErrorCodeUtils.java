/*
 * Maps request failures to user-facing messages. Negative local codes stand for server error,
 * connection failure and timeout; they can be turned into a JSON error body or into a message
 * string. buildHttpErrorInfo sorts an HTTP failure by exception type first, then by status, then
 * by a message the server returned, and puts the result into a CallbackInfo.
 */
package com.lorvivia.zjh.property.utils;

import android.text.TextUtils;

import com.lorvivia.zjh.property.R;
import com.lorvivia.zjh.property.service.Callback;
import com.google.gson.JsonObject;

import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.UnknownHostException;

/**
 * 错误码处理：本地生成的错误响应，以及错误码到提示语的转换
 */
public class ErrorCodeUtils {

	// 本地错误码，负数以免和服务器的错误码冲突
	public static final int ERROR_INTERNAL_SERVER = -500;
	/**
	 * Negative values for the local errors listed below.
	 */
	public static final int ERROR_CONNECT = -1001;
	public static final int ERROR_SOCKET_TIMEOUT = -1002;

	/** HTTP 500 */
	public static String buildInternalServerErrorJson() {
		return buildErrorJson(ERROR_INTERNAL_SERVER);
	}

	/** 无法连接服务器(域名解析失败、连接被拒) */
	public static String buildConnectExceptionJson() {
		return buildErrorJson(ERROR_CONNECT);
	}

	/** 连接或读取超时 */
	public static String buildSoketTimeOutJson() {
		return buildErrorJson(ERROR_SOCKET_TIMEOUT);
	}

	/**
	 * The JSON holds two fields, "errorCode" with the number and "msg" with the matching localized
	 * text.
	 */
	private static String buildErrorJson(int errorCode) {
		JsonObject jo = new JsonObject();
		jo.addProperty("errorCode", errorCode);
		jo.addProperty("msg", handleCommonError(errorCode));
		return jo.toString();
	}

	/** 错误码对应的提示语，不认识的错误码返回unkown_error */
	public static String handleCommonError(int errorCode) {
		// Only the three local codes have their own text; any other value, including HTTP status
		// codes, maps to unkown_error.
		switch (errorCode) {
			case ERROR_INTERNAL_SERVER:
				return StringUtils.getString(R.string.internal_server_error);
			case ERROR_CONNECT:
				return StringUtils.getString(R.string.network_error);
			case ERROR_SOCKET_TIMEOUT:
				return StringUtils.getString(R.string.connect_server_timeout);
			default:
				return StringUtils.getString(R.string.unkown_error);
		}
	}

	/**
	 * HTTP请求失败(loopj onFailure)时的回调信息；响应体里有msg时用它
	 */
	public static Callback.CallbackInfo<Void> buildHttpErrorInfo(int statusCode, byte[] responseBody, Throwable error) {
		Callback.CallbackInfo<Void> cbInfo = new Callback.CallbackInfo<Void>();
		cbInfo.bError = true;
		cbInfo.errorCode = statusCode;
		// Exception type is checked before status code, so a connection failure reports a network
		// error whatever statusCode is.
		if (error instanceof UnknownHostException || error instanceof ConnectException) {
			cbInfo.errorMsg = handleCommonError(ERROR_CONNECT);
		} else if (error instanceof InterruptedIOException) { // 含SocketTimeoutException和ConnectTimeoutException
			cbInfo.errorMsg = handleCommonError(ERROR_SOCKET_TIMEOUT);
		} else if (statusCode == HttpURLConnection.HTTP_INTERNAL_ERROR) {
			cbInfo.errorMsg = handleCommonError(ERROR_INTERNAL_SERVER);
		} else {
			// Decodes the body with the platform default charset. When JsonUtils.parseMsg finds no
			// message, the text comes from the status code, which falls into the unkown_error
			// default because it matches none of the negative local codes.
			String msg = responseBody == null ? null : JsonUtils.parseMsg(new String(responseBody));
			cbInfo.errorMsg = TextUtils.isEmpty(msg) ? handleCommonError(statusCode) : msg;
		}
		return cbInfo;
	}
}
