/*
 * Parses a Weibo user JSON string into a User holding only the nickname and the large avatar URL,
 * and returns null for empty or malformed text.
 */
package com.cynonor.view.threeApi.sina.sdk.models;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 新浪微博用户信息（users/show 的返回）
 */
public class User {

	/** 昵称 */
	public String screen_name;
	/** 大尺寸头像地址 */
	public String avatar_large;

	/**
	 * 解析 JSON，无法解析时返回 null
	 */
	public static User parse(String jsonString) {
		if (TextUtils.isEmpty(jsonString)) {
			return null;
		}
		try {
			JSONObject json = new JSONObject(jsonString);
			User user = new User();
			// Absent fields become empty strings, not null.
			user.screen_name = json.optString("screen_name", "");
			user.avatar_large = json.optString("avatar_large", "");
			return user;
		} catch (JSONException e) {
			return null;
		}
	}
}
