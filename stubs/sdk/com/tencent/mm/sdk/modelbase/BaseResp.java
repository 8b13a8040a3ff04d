// Stand-in for the WeChat SDK's answer base (com.tencent.mm.sdk.modelbase.BaseResp), which no
// registry serves. An answer travels to the app's wxapi activity in the extras of an Intent.
package com.tencent.mm.sdk.modelbase;

import android.os.Bundle;

public abstract class BaseResp {
    /** Where an answer's kind is kept in the Intent's extras. */
    public static final String KEY_TYPE = "wx_resp_type";
    static final String KEY_ERR_CODE = "wx_resp_err_code";
    static final String KEY_TRANSACTION = "wx_resp_transaction";

    /** 0 when the request was done; a negative number when it was not. */
    public int errCode;
    /** The transaction of the request this answers. */
    public String transaction;

    /** The kind of request this answers. */
    public abstract int getType();

    /** Writes this answer into the extras of the Intent that carries it. */
    public void toBundle(Bundle bundle) {
        bundle.putInt(KEY_TYPE, getType());
        bundle.putInt(KEY_ERR_CODE, errCode);
        bundle.putString(KEY_TRANSACTION, transaction);
    }

    /** Reads an answer from an Intent's extras (nothing when there are none). */
    public void fromBundle(Bundle bundle) {
        if (bundle != null) {
            errCode = bundle.getInt(KEY_ERR_CODE);
            transaction = bundle.getString(KEY_TRANSACTION);
        }
    }
}
