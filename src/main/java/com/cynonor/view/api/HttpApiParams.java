/*
 * Renders the ordered parameters as a query string.
 */
package com.cynonor.view.api;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 请求参数，按加入的顺序保存；同名参数后加入的替换先加入的
 */
public class HttpApiParams {

	private Map<String, String> params = new LinkedHashMap<String, String>();

	public void addParams(String key, String value) {
		params.put(key, value);
	}

	public Map<String, String> getParams() {
		// This returns the live map, so changes made through it also change what toString renders.
		return params;
	}

	public String getParamsValue(String key) {
		return params.get(key);
	}

	/**
	 * k1=v1&k2=v2, each value URL-encoded as UTF-8; a null value is sent empty.
	 */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			// Puts '&' only between entries, so an empty map renders as "".
			if (sb.length() > 0) {
				sb.append('&');
			}
			String value = entry.getValue() == null ? "" : entry.getValue();
			try {
				// Keys are left as they are. For example, {"q":"a b","n":null} renders as
				// "q=a+b&n=".
				value = URLEncoder.encode(value, "UTF-8");
			} catch (UnsupportedEncodingException e) {
			}
			sb.append(entry.getKey()).append('=').append(value);
		}
		return sb.toString();
	}
}
