// Stand-in for the Baidu auto-update SDK's callback (com.baidu.autoupdatesdk.UICheckUpdateCallback),
// which no registry serves.
package com.baidu.autoupdatesdk;

public interface UICheckUpdateCallback {
    /** Called when the update check has finished. */
    void onCheckComplete();
}
