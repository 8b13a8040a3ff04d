// Stand-in for the WeChat app behind the WeChat SDK's IWXAPI, which no registry serves. It says WeChat
// is installed and supports pay, and answers each request as the WeChat app would: it starts the
// app's own <package>.wxapi.WXEntryActivity (WXPayEntryActivity for a payment) with the answer in the
// Intent, and that activity's handleIntent passes it to onResp. A share is done; a sign-in is
// cancelled and a payment is not made, unless test code set otherwise on WXAPIFactory.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

class WXAPIStandIn implements IWXAPI {
    private static final int ERR_OK = 0;
    private static final int ERR_USER_CANCEL = -2;
    private static final int PAY_SUPPORTED_API = 0x22000001;

    private final Context context;
    private String appId;

    WXAPIStandIn(Context context, String appId) {
        this.context = context;
        this.appId = appId;
    }

    @Override
    public boolean registerApp(String appId) {
        this.appId = appId;
        return true;
    }

    @Override
    public boolean isWXAppInstalled() {
        return true;
    }

    @Override
    public int getWXAppSupportAPI() {
        return PAY_SUPPORTED_API;
    }

    @Override
    public boolean sendReq(BaseReq req) {
        BaseResp resp;
        String activity;
        if (req instanceof SendAuth.Req) {
            SendAuth.Resp auth = new SendAuth.Resp();
            auth.state = ((SendAuth.Req) req).state;
            auth.code = WXAPIFactory.signInCode;
            auth.errCode = auth.code != null ? ERR_OK : ERR_USER_CANCEL;
            resp = auth;
            activity = ".wxapi.WXEntryActivity";
        } else if (req instanceof SendMessageToWX.Req) {
            resp = new SendMessageToWX.Resp();
            resp.errCode = ERR_OK;
            activity = ".wxapi.WXEntryActivity";
        } else if (req instanceof PayReq) {
            resp = new PayResp();
            resp.errCode = WXAPIFactory.paymentPaid ? ERR_OK : ERR_USER_CANCEL;
            activity = ".wxapi.WXPayEntryActivity";
        } else {
            return false;
        }
        resp.transaction = req.transaction;
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        String pkg = context.getPackageName();
        Intent intent = new Intent();
        intent.setClassName(pkg, pkg + activity);
        intent.putExtras(extras);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
        return true;
    }

    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        Bundle extras = intent == null ? null : intent.getExtras();
        if (extras == null || handler == null) {
            return false;
        }
        BaseResp resp;
        switch (extras.getInt(BaseResp.KEY_TYPE, 0)) {
        case SendAuth.TYPE:
            resp = new SendAuth.Resp(extras);
            break;
        case SendMessageToWX.TYPE:
            resp = new SendMessageToWX.Resp(extras);
            break;
        case PayReq.TYPE:
            resp = new PayResp(extras);
            break;
        default:
            return false;
        }
        handler.onResp(resp);
        return true;
    }
}
