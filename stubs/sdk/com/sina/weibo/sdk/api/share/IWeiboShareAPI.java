// Stand-in for the Weibo SDK's share entry point (com.sina.weibo.sdk.api.share.IWeiboShareAPI), which no
// registry serves. WeiboShareSDK hands out the one implementation (WeiboShareStandIn).
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Intent;

public interface IWeiboShareAPI {
    boolean registerApp();

    /** Hands a share to the Weibo app; its answer comes back to the activity in a new Intent. */
    boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request);

    /** Passes the answer an Intent carries to the handler; false when it carries none. */
    boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler);
}
