package com.cynonor.view.api;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接口返回的状态头：{"Header":{"Code":0,"Message":"..."}}
 */
public class HttpApiHeader {

	/** 正常返回 */
	public static final Integer CODE_NORMAL = 0;

	private Integer code;

	private String message;

	/**
	 * Reads the nested "Header" object. A missing Header or Code, or no object at all, throws
	 * JSONException.
	 */
	public static HttpApiHeader parseObject(JSONObject jsonObject) throws JSONException {
		if (jsonObject == null) {
			throw new JSONException("no reply");
		}
		JSONObject header = jsonObject.getJSONObject("Header");
		HttpApiHeader httpApiHeader = new HttpApiHeader();
		// Integer.valueOf keeps small codes cached, so callers may compare them with == and !=.
		httpApiHeader.code = Integer.valueOf(header.getInt("Code"));
		httpApiHeader.message = header.optString("Message", "");
		return httpApiHeader;
	}

	public Integer getCode() {
		return code;
	}

	public String getMessage() {
		return message;
	}

	public boolean isSuccess() {
		return CODE_NORMAL.equals(code);
	}
}
