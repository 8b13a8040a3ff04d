// Stand-in for the Weibo SDK's helpers (com.sina.weibo.sdk.utils.Utility), which no registry serves.
package com.sina.weibo.sdk.utils;

import java.util.UUID;

public final class Utility {
    private Utility() {
    }

    /** A new unique id. */
    public static String generateGUID() {
        return UUID.randomUUID().toString();
    }
}
