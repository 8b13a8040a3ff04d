// Stand-in for the QQ Connect SDK's constants (com.tencent.connect.common.Constants), which no registry
// serves: the request and result codes of the QQ sign-in activity result.
package com.tencent.connect.common;

import android.app.Activity;

public final class Constants {
    public static final int REQUEST_LOGIN = 11101;
    public static final int RESULT_LOGIN = Activity.RESULT_OK;

    private Constants() {
    }
}
