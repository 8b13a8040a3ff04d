// Stand-in for the QQ Connect SDK's user-info call (com.tencent.connect.UserInfo), which no registry
// serves. It answers onComplete with the nickname and avatar of the user test code handed to
// Tencent.setSignedInUser, when the token is that user's; otherwise onCancel. It answers on the main
// thread, after the call returns.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    public void getUserInfo(final IUiListener listener) {
        final JSONObject user = Tencent.getSignedInUser();
        final String openId = token == null ? null : token.getOpenId();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (user == null || !user.optString("openid").equals(openId)) {
                    listener.onCancel();
                    return;
                }
                JSONObject answer = new JSONObject();
                try {
                    answer.put("ret", 0);
                    answer.put("nickname", user.getString("nickname"));
                    answer.put("figureurl_qq_2", user.getString("figureurl_qq_2"));
                } catch (JSONException e) {
                    listener.onError(new UiError(-1, e.getMessage(), e.toString()));
                    return;
                }
                listener.onComplete(answer);
            }
        });
    }
}
