/*
 * Wraps Weibo login: the constructor builds the SDK AuthInfo from the app key, redirect URL and
 * scope, and login starts SSO authorization that reports to the given listener. The hosting
 * Activity must pass its onActivityResult through so the handler can finish the flow. getUserInfo
 * then reads the stored token and requests that user's profile.
 */
package com.cynonor.view.threeApi.sina.sdk;

import android.app.Activity;
import android.content.Intent;

import com.cynonor.view.threeApi.sina.sdk.openapi.UsersAPI;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.net.RequestListener;

public class SinaApi {

	private static final String APP_KEY = "YOUR_WEIBO_APP_KEY";
	public static final String REDIRECT_URL = "http://www.shop.example/";
	public static final String SCOPE = "email," + "direct_messages_read,direct_messages_write,"
			+ "friendships_groups_read,friendships_groups_write," + "statuses_to_me_read,"
			+ "follow_app_official_microblog," + "invitation_write";

	private SsoHandler ssoHandler;
	private AuthInfo mAuthInfo;
	private WeiboAuthListener weiboAuthListener;
	private Activity activity;

	public SinaApi(Activity activity, WeiboAuthListener weiboAuthListener) {
		this.activity = activity;
		mAuthInfo = new AuthInfo(this.activity, APP_KEY, REDIRECT_URL, SCOPE);
		this.weiboAuthListener = weiboAuthListener;
	}

	public void login() {
		// The handler is created once and reused by later logins; onActivityResult does nothing
		// until it exists.
		if (ssoHandler == null && mAuthInfo != null) {
			ssoHandler = new SsoHandler(activity, mAuthInfo);
		}

		if (ssoHandler != null) {
			ssoHandler.authorize(weiboAuthListener);
		}
	}

	public void getUserInfo(RequestListener mListener) {
		Oauth2AccessToken mAccessToken = AccessTokenKeeper.readAccessToken(activity);
		UsersAPI usersAPI = new UsersAPI(activity, APP_KEY, mAccessToken);
		// The stored uid string is parsed to a long, so a non-numeric uid throws
		// NumberFormatException.
		usersAPI.show(Long.parseLong(mAccessToken.getUid()), mListener);
	}

	/**
	 * 将 Activity 收到的授权回调结果转交给 SsoHandler
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (ssoHandler != null)
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
	}

}
