// Stand-in for Xiaomi push's receiver base (com.xiaomi.mipush.sdk.PushMessageReceiver), which no
// registry serves. The app's receiver (declared in the manifest for MiPushClient.ACTION_RECEIVE)
// extends it; MiPushClient.deliverMessage sends the broadcast it turns into onReceiveMessage, and
// MiPushClient.registerPush the one it turns into onCommandResult.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class PushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Object message = intent.getSerializableExtra(MiPushClient.EXTRA_MESSAGE);
        if (message instanceof MiPushMessage) {
            onReceiveMessage(context, (MiPushMessage) message);
        } else if (message instanceof MiPushCommandMessage) {
            onCommandResult(context, (MiPushCommandMessage) message);
        }
    }

    /** A pushed message arrived. */
    public void onReceiveMessage(Context context, MiPushMessage message) {
    }

    /** A command (register, set-alias, subscribe-topic ...) has a result. */
    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }
}
