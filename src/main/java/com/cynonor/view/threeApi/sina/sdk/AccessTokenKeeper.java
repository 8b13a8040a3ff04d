/*
 * Stores a Weibo OAuth2 token's uid, token string and expiry under private preferences, and
 * rebuilds a token from the same file and keys.
 */
package com.cynonor.view.threeApi.sina.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * 把新浪微博的授权 token 保存在 SharedPreferences 中
 */
public class AccessTokenKeeper {

	private static final String PREFERENCES_NAME = "sina_weibo_token";
	private static final String KEY_EXPIRES_TIME = "expires_time";

	public static void writeAccessToken(Context context, Oauth2AccessToken token) {
		SharedPreferences.Editor editor = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)
				.edit();
		editor.putString(Oauth2AccessToken.KEY_UID, token.getUid());
		editor.putString(Oauth2AccessToken.KEY_ACCESS_TOKEN, token.getToken());
		editor.putLong(KEY_EXPIRES_TIME, token.getExpiresTime());
		// commit writes synchronously, so a read right after this call sees the new values.
		editor.commit();
	}

	public static Oauth2AccessToken readAccessToken(Context context) {
		Oauth2AccessToken token = new Oauth2AccessToken();
		SharedPreferences pref = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		// With nothing saved, the token has an empty uid, an empty token and expiry 0; a token
		// object is always returned, never null.
		token.setUid(pref.getString(Oauth2AccessToken.KEY_UID, ""));
		token.setToken(pref.getString(Oauth2AccessToken.KEY_ACCESS_TOKEN, ""));
		token.setExpiresTime(pref.getLong(KEY_EXPIRES_TIME, 0));
		return token;
	}
}
