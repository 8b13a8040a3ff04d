package cn.brisarex.http.toolbox;

import cn.brisarex.http.AuthFailureError;

/**
 * 基于帐户的身份验证的接口。
 */
public interface Authenticator {
    /**
     * 同步地检索令牌
     */
    public String getAuthToken() throws AuthFailureError;

    /**
     * 使指定的{@code authToken}无效。
     */
    public void invalidateAuthToken(String authToken);
}
