/*
 * Reads the errorCode and msg fields from a JSON response string. It falls back to -1 or an empty
 * string when the input is empty, malformed, not an object, or lacks the field.
 */
package com.lorvivia.zjh.property.utils;

import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

public class JsonUtils {

	/**
	 * response error code parser.
	 */
	public static int parseErrorCode(String data) {

		int retValue = -1;
		if (TextUtils.isEmpty(data)) {
			return retValue;
		}
		try {
			// A top-level array or primitive makes getAsJsonObject throw, and the generic catch
			// then keeps the -1 default.
			JsonObject joRetValue = new JsonParser().parse(data).getAsJsonObject();
			if (joRetValue.has("errorCode")) {
				// Gson also converts numeric strings, so "errorCode":"3" yields 3. A non-numeric
				// value throws and leaves -1.
				retValue = joRetValue.get("errorCode").getAsInt();
			}
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return retValue;
	}

	/**
	 * response message parser.
	 */
	public static String parseMsg(String data) {

		String retValue = "";
		if (TextUtils.isEmpty(data)) {
			return retValue;
		}
		try {
			JsonObject joRetValue = new JsonParser().parse(data).getAsJsonObject();
			if (joRetValue.has("msg")) {
				// A number comes back as its text. A JSON null or object value throws, and the
				// empty default is kept.
				retValue = joRetValue.get("msg").getAsString();
			}
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return retValue;
	}

}
