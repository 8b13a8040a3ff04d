// Stand-in for the WeChat SDK's entry point (com.tencent.mm.sdk.openapi.IWXAPI), which no registry
// serves. WXAPIFactory hands out the one implementation (WXAPIStandIn).
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;

public interface IWXAPI {
    boolean registerApp(String appId);

    boolean isWXAppInstalled();

    /** The API level of the installed WeChat app (pay needs 0x22000001 or more). */
    int getWXAppSupportAPI();

    /** Hands a request to the WeChat app; its answer comes back to the app's wxapi activity. */
    boolean sendReq(BaseReq req);

    /** Passes the answer an Intent carries to the handler's onResp; false when it carries none. */
    boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
