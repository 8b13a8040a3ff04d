// Stand-in for the Weibo SDK's app credentials (com.sina.weibo.sdk.auth.AuthInfo), which no registry
// serves. No Weibo server is reached, so nothing reads the key, redirect address and scope.
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {

    public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
    }
}
