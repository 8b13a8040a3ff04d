// Stand-in for Xiaomi push's client (com.xiaomi.mipush.sdk.MiPushClient), which no registry serves.
// registerPush / unregisterPush are only recorded: no push server is reached, and no command result
// comes. A message reaches the app's PushMessageReceiver only when test code sends one with
// deliverMessage, and only while the app is registered.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;

public class MiPushClient {

    public static final String COMMAND_SUBSCRIBE_TOPIC = "subscribe-topic";
    public static final String COMMAND_UNSUBSCRIBE_TOPIC = "unsubscribe-topic";

    /** The broadcast action the app's receiver is declared for in the manifest. */
    public static final String ACTION_RECEIVE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    static final String EXTRA_MESSAGE = "mipush_message";

    private static String registeredAppId;

    private MiPushClient() {
    }

    /** Registers this app for push under the given id and key (recorded only). */
    public static void registerPush(Context context, String appId, String appKey) {
        registeredAppId = appId;
    }

    /** Stops push for this app: no message is delivered until it registers again. */
    public static void unregisterPush(Context context) {
        registeredAppId = null;
    }

    /** The app id the app last registered with, or null when it is not registered. */
    public static String getRegisteredAppId() {
        return registeredAppId;
    }

    /**
     * For test code: delivers a pushed message to the app's receiver, as the push service would.
     * Returns false, sending nothing, when the app is not registered.
     */
    public static boolean deliverMessage(Context context, MiPushMessage message) {
        if (registeredAppId == null) {
            return false;
        }
        Intent intent = new Intent(ACTION_RECEIVE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_MESSAGE, message);
        context.sendBroadcast(intent);
        return true;
    }
}
