// Stand-in for the Alipay SDK's log helper (com.alipay.sdk.util.LogUtils), which no registry serves:
// it writes to the Android log.
package com.alipay.sdk.util;

import android.util.Log;

public final class LogUtils {
    private LogUtils() {
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }
}
