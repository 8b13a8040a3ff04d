// Stand-in for the QQ Connect SDK's callback (com.tencent.tauth.IUiListener), which no registry serves.
package com.tencent.tauth;

public interface IUiListener {
    /** Done; response is a JSONObject. */
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
