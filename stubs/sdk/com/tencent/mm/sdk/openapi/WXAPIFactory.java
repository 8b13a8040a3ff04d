// Stand-in for the WeChat SDK's factory (com.tencent.mm.sdk.openapi.WXAPIFactory), which no registry
// serves. What the stand-in WeChat app answers is set here: by default a sign-in is cancelled and a
// payment is not made; only test code may call the two setters below.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public final class WXAPIFactory {

    static volatile String signInCode;
    static volatile boolean paymentPaid;

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new WXAPIStandIn(context, appId);
    }

    /** For test code only: a sign-in answers with this code (null: it is cancelled, the default). */
    public static void setSignInCode(String code) {
        signInCode = code;
    }

    /** For test code only: true makes a payment answer as paid (false: unpaid, the default). */
    public static void setPaymentPaid(boolean paid) {
        paymentPaid = paid;
    }
}
