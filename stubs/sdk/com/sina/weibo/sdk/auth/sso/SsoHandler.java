// Stand-in for the Weibo SDK's sign-in (com.sina.weibo.sdk.auth.sso.SsoHandler), which no registry
// serves, and for the Weibo app behind it. authorize answers onCancel unless test code handed it a
// user with setSignedInUser; then it answers onComplete with that user's uid, token and expiry. The
// answer comes on the main thread, after the call returns.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {
    private static final String EXPIRES_IN = "3600";
    private static volatile String signedInUid;
    private static volatile String signedInToken;

    private final Activity activity;
    private final AuthInfo authInfo;

    public SsoHandler(Activity activity, AuthInfo authInfo) {
        this.activity = activity;
        this.authInfo = authInfo;
    }

    /** For test code only: the Weibo user the stand-in signs in (null uid: cancelled, the default). */
    public static void setSignedInUser(String uid, String accessToken) {
        signedInUid = uid;
        signedInToken = accessToken;
    }

    public void authorize(final WeiboAuthListener listener) {
        final String uid = signedInUid;
        final String token = signedInToken;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (uid == null) {
                    listener.onCancel();
                    return;
                }
                Bundle values = new Bundle();
                values.putString(Oauth2AccessToken.KEY_UID, uid);
                values.putString(Oauth2AccessToken.KEY_ACCESS_TOKEN, token);
                values.putString(Oauth2AccessToken.KEY_EXPIRES_IN, EXPIRES_IN);
                listener.onComplete(values);
            }
        });
    }

    /** The stand-in answers authorize directly, never through an activity result: nothing to do. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
