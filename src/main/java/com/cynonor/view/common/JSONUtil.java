/*
 * Static helpers that read a value from an org.json JSONObject and turn a JSONException, such as a
 * missing key or a wrong type, into a fallback: 0 for ints, 0.0 for doubles, null for arrays and
 * strings, or the caller's default for longs.
 */
package com.cynonor.view.common;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * json工具类
 */
public class JSONUtil {

	public static int getInt(JSONObject jsonObject, String param) {
		int code = 0;
		try {
			code = jsonObject.getInt(param);
		} catch (JSONException e) {
		}

		return code;
	}

	public static Double getDouble(JSONObject jsonObject, String param) {
		Double code = 0.0;
		try {
			code = jsonObject.getDouble(param);
		} catch (JSONException e) {
		}

		return code;
	}

	/**
	 * 从JSONObject中加载JSONArray数据
	 * 
	 * @param jsonObject
	 *            jsonObject
	 * @param param
	 *            参数
	 * @return JSONArray
	 */
	public static JSONArray getJSONArray(JSONObject jsonObject, String param) {
		JSONArray array = null;
		try {
			array = jsonObject.getJSONArray(param);
		} catch (JSONException e) {
		}
		return array;
	}

	public static String convertStandardJSONString(String data_json) {
		// Strips a leading byte-order mark, then removes every space directly before a double
		// quote, even inside string values. It also fills empty values, so "a":,"b":1 becomes
		// "a":"","b":1 and :} becomes :""}.
		if (data_json != null && data_json.startsWith("\uFEFF")) {
			data_json = data_json.substring(1);
		}
		data_json = data_json.replace(" \"", "\"");
		data_json = data_json.replace(":,\"", ":\"\",");
		data_json = data_json.replace(":}", ":\"\"}");
		return data_json;
	}

	public static String getString(JSONObject jsonObject, String key) {
		String value = null;
		try {
			value = jsonObject.getString(key);
		} catch (JSONException e) {
		}

		return value;
	}

	public static long getLong(JSONObject jsonObject, String key,
			long defaultValue) {
		long value = defaultValue;
		try {
			value = jsonObject.getLong(key);
		} catch (JSONException e) {
		}
		return value;
	}
}
