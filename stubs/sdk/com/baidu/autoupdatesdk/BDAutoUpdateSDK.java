// Stand-in for the Baidu auto-update SDK (com.baidu.autoupdatesdk.BDAutoUpdateSDK), which no registry
// serves. It never finds an update: the check completes at once and shows nothing.
package com.baidu.autoupdatesdk;

import android.content.Context;

public class BDAutoUpdateSDK {

    private BDAutoUpdateSDK() {
    }

    /** Checks the app store for a newer version: there is none, so the callback is told it is done. */
    public static void uiUpdateAction(Context context, UICheckUpdateCallback callback) {
        if (callback != null) {
            callback.onCheckComplete();
        }
    }
}
