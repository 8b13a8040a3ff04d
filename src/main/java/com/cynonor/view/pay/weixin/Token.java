/*
 * Parses a token reply. accessToken stays null and the code stays ERR_OTHER when the content is
 * empty, is not JSON, or has no access_token.
 */
package com.cynonor.view.pay.weixin;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付用的 access_token，由 cgi-bin/token 的返回 JSON 解析
 */
public class Token {

	public String accessToken;
	public LocalRetCode localRetCode = LocalRetCode.ERR_OTHER;

	public Token(String content) {
		if (TextUtils.isEmpty(content)) {
			return;
		}
		try {
			JSONObject json = new JSONObject(content);
			accessToken = json.optString("access_token", null);
			if (!TextUtils.isEmpty(accessToken)) {
				localRetCode = LocalRetCode.ERR_OK;
			}
		} catch (JSONException e) {
			// A parse failure is printed and does not reach the caller.
			e.printStackTrace();
		}
	}
}
