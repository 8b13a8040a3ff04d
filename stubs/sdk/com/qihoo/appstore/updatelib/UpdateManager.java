// Stand-in for the Qihoo 360 app-store update library (com.qihoo.appstore.updatelib.UpdateManager),
// which no registry serves. It never finds an update, so it shows nothing.
package com.qihoo.appstore.updatelib;

import android.app.Activity;

public class UpdateManager {

    private UpdateManager() {
    }

    /** Checks the 360 app store for a newer version: there is none. */
    public static void checkUpdate(Activity activity) {
    }
}
