// Stand-in for Xiaomi push's client (com.xiaomi.mipush.sdk.MiPushClient), which no registry serves.
// No push server is reached: registerPush records the id and answers, as the service does, with a
// "register" command result (code 0) to the app's PushMessageReceiver; unregisterPush is recorded
// only. A message reaches the receiver only when test code sends one with deliverMessage, and only
// while the app is registered.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;

import java.io.Serializable;

public class MiPushClient {

    public static final String COMMAND_SUBSCRIBE_TOPIC = "subscribe-topic";
    public static final String COMMAND_UNSUBSCRIBE_TOPIC = "unsubscribe-topic";

    /** The broadcast action the app's receiver is declared for in the manifest. */
    public static final String ACTION_RECEIVE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    static final String EXTRA_MESSAGE = "mipush_message";

    private static String registeredAppId;

    private MiPushClient() {
    }

    /** Registers this app for push under the given id and key; the app's receiver gets the result. */
    public static void registerPush(Context context, String appId, String appKey) {
        registeredAppId = appId;
        send(context, new MiPushCommandMessage("register", null, 0L, null));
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
        send(context, message);
        return true;
    }

    /** Broadcasts a message or command result to the app's receiver, as the push service does. */
    private static void send(Context context, Serializable message) {
        Intent intent = new Intent(ACTION_RECEIVE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(EXTRA_MESSAGE, message);
        context.sendBroadcast(intent);
    }
}
