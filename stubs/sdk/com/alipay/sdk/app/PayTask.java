// Stand-in for the Alipay SDK's payment call (com.alipay.sdk.app.PayTask), which no registry serves,
// and for the Alipay app behind it. Every payment answers unpaid: resultStatus 6001, the status of a
// payment the user cancelled. Only test code may make it answer paid (9000), with setPaid(true).
// The answer has the form resultStatus={...};memo={...};result={...}.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
    private static final String STATUS_PAID = "9000";
    private static final String STATUS_CANCELLED = "6001";

    private static volatile boolean paid;

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /** For test code only: true makes each payment answer paid (false: unpaid, the default). */
    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    /** Pays the signed order; blocks until the user is done, so call it off the main thread. */
    public String pay(String orderInfo) {
        if (paid) {
            return "resultStatus={" + STATUS_PAID + "};memo={};result={" + orderInfo + "}";
        }
        return "resultStatus={" + STATUS_CANCELLED + "};memo={用户取消};result={}";
    }
}
