// Stand-in for Umeng update (com.umeng.update.UmengUpdateAgent), which no registry serves. There is
// never an update, so there is nothing to download.
package com.umeng.update;

import android.content.Context;

public final class UmengUpdateAgent {
    private UmengUpdateAgent() {
    }

    /** Downloads the update an answer offers: no answer offers one, so nothing is downloaded. */
    public static void startDownload(Context context, UpdateResponse updateResponse) {
    }
}
