// Stand-in for the QQ Connect SDK (com.tencent.tauth.Tencent), which no registry serves, and for the
// QQ app behind it. Sign-in answers onCancel unless test code handed it a user with setSignedInUser;
// then it answers onComplete with that user's access_token, expires_in and openid. A share to QQ or
// Qzone completes. Answers come on the main thread, after the call returns.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

    private static final String EXPIRES_IN = "3600";
    private static volatile JSONObject signedInUser;

    private final QQToken token;

    private Tencent() {
        token = new QQToken();
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    /**
     * For test code only: the QQ account the stand-in QQ app signs in (null: sign-in is cancelled, the
     * default). UserInfo.getUserInfo answers with its nickname and avatar.
     */
    public static void setSignedInUser(String openId, String accessToken, String nickname, String avatarUrl) {
        if (openId == null) {
            signedInUser = null;
            return;
        }
        try {
            JSONObject user = new JSONObject();
            user.put("openid", openId);
            user.put("access_token", accessToken);
            user.put("nickname", nickname);
            user.put("figureurl_qq_2", avatarUrl);
            signedInUser = user;
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The user test code handed in, or null. */
    public static JSONObject getSignedInUser() {
        return signedInUser;
    }

    public int login(Activity activity, String scope, final IUiListener listener) {
        final JSONObject user = signedInUser;
        post(new Runnable() {
            @Override
            public void run() {
                if (user == null) {
                    listener.onCancel();
                    return;
                }
                JSONObject answer = new JSONObject();
                try {
                    answer.put("ret", 0);
                    answer.put("openid", user.getString("openid"));
                    answer.put("access_token", user.getString("access_token"));
                    answer.put("expires_in", EXPIRES_IN);
                } catch (JSONException e) {
                    listener.onError(new UiError(-1, e.getMessage(), e.toString()));
                    return;
                }
                listener.onComplete(answer);
            }
        });
        return 0;
    }

    public void logout(Context context) {
        token.setAccessToken(null, null);
        token.setOpenId(null);
    }

    public boolean isSessionValid() {
        return token.isSessionValid();
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken, expiresIn);
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public QQToken getQQToken() {
        return token;
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        completeShare(listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        completeShare(listener);
    }

    /** The stand-in never answers through an activity result, so there is nothing to hand on. */
    public static boolean handleResultData(Intent data, IUiListener listener) {
        return false;
    }

    public void releaseResource() {
    }

    private static void completeShare(final IUiListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                JSONObject answer = new JSONObject();
                try {
                    answer.put("ret", 0);
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
                listener.onComplete(answer);
            }
        });
    }

    /** Runs an answer on the main thread, after the caller has returned. */
    private static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }
}
