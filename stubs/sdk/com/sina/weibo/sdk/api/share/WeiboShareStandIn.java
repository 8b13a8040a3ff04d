// Stand-in for the Weibo app behind the Weibo SDK's IWeiboShareAPI, which no registry serves. A share
// is done: the answer (errCode 0 and the request's transaction) goes back to the sharing activity in a
// new Intent (SINGLE_TOP, so it arrives through onNewIntent), and handleWeiboResponse passes it to the
// IWeiboHandler.Response.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

class WeiboShareStandIn implements IWeiboShareAPI {
    private static final String KEY_ERR_CODE = "weibo_resp_err_code";
    private static final String KEY_TRANSACTION = "weibo_resp_transaction";
    private static final int ERR_OK = 0;

    private final String appKey;

    WeiboShareStandIn(String appKey) {
        this.appKey = appKey;
    }

    @Override
    public boolean registerApp() {
        return true;
    }

    @Override
    public boolean sendRequest(Activity activity, SendMultiMessageToWeiboRequest request) {
        Intent answer = new Intent(activity, activity.getClass());
        answer.putExtra(KEY_ERR_CODE, ERR_OK);
        answer.putExtra(KEY_TRANSACTION, request.transaction);
        answer.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        activity.startActivity(answer);
        return true;
    }

    @Override
    public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras == null || !extras.containsKey(KEY_ERR_CODE) || handler == null) {
            return false;
        }
        handler.onResponse(new BaseResponse(extras.getInt(KEY_ERR_CODE), extras.getString(KEY_TRANSACTION)));
        return true;
    }
}
