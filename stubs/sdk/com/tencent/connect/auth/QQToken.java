// Stand-in for the QQ Connect SDK's session token (com.tencent.connect.auth.QQToken), which no registry
// serves. It holds the access token and open id of the signed-in user.
package com.tencent.connect.auth;

public class QQToken {
    private String accessToken;
    private String openId;

    public String getOpenId() {
        return openId;
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        this.accessToken = accessToken;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public boolean isSessionValid() {
        return accessToken != null && openId != null;
    }
}
