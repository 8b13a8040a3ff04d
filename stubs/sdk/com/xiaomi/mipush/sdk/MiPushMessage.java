// Stand-in for Xiaomi push's message (com.xiaomi.mipush.sdk.MiPushMessage), which no registry serves.
// Only test code makes one, and hands it to MiPushClient.deliverMessage.
package com.xiaomi.mipush.sdk;

import java.io.Serializable;

public class MiPushMessage implements Serializable {
    private static final long serialVersionUID = 1L;

    private String content;

    public MiPushMessage(String content) {
        this.content = content;
    }

    public String getContent() {
        return content;
    }
}
