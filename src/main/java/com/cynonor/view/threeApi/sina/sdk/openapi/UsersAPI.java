/*
 * Builds a users/show GET URL from the app key, the stored token and the uid, and queues it on the
 * application's request queue. The reply goes to the RequestListener as text, or the error goes to
 * it wrapped in WeiboException.
 */
package com.cynonor.view.threeApi.sina.sdk.openapi;

import android.content.Context;

import cn.brisarex.http.Response;
import cn.brisarex.http.VolleyError;
import cn.brisarex.http.toolbox.NewJsonObjectRequest;

import com.cynonor.view.AppContext;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import org.json.JSONObject;

/**
 * 新浪微博用户接口 users/show，结果在主线程交给 RequestListener
 */
public class UsersAPI {

	private static final String SERVER_URL = "http://api.weibo.com/2/users/show.json";

	private final Context context;
	private final String appKey;
	private final Oauth2AccessToken accessToken;

	public UsersAPI(Context context, String appKey, Oauth2AccessToken accessToken) {
		this.context = context;
		this.appKey = appKey;
		this.accessToken = accessToken;
	}

	/**
	 * 根据用户 ID 取用户信息
	 */
	public void show(long uid, final RequestListener listener) {
		// The token is read when show is called, not when the object is built.
		String url = SERVER_URL + "?source=" + appKey + "&access_token=" + accessToken.getToken() + "&uid=" + uid;
		// 0 = GET；回应体按 UTF-8 解码
		NewJsonObjectRequest req = new NewJsonObjectRequest(0, url, "", new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				// The JSON object is turned back into a string because RequestListener.onComplete
				// takes text.
				listener.onComplete(response.toString());
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				listener.onWeiboException(new WeiboException(error));
			}
		});
		((AppContext) context.getApplicationContext()).addRequest(req);
	}
}
