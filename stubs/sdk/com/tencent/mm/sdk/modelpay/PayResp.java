// Stand-in for the WeChat SDK's payment answer (com.tencent.mm.sdk.modelpay.PayResp), which no registry
// serves. Its type is 5, as the app's wxapi activities check.
package com.tencent.mm.sdk.modelpay;

import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayResp extends BaseResp {

    public PayResp() {
    }

    public PayResp(Bundle bundle) {
        fromBundle(bundle);
    }

    @Override
    public int getType() {
        return PayReq.TYPE;
    }
}
