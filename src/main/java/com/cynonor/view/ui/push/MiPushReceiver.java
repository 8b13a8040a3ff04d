/*
 * Handles Xiaomi push callbacks. A received message is logged and then opens the AppStart
 * activity. Each command result becomes one debug log line: registration logs a fixed success or
 * failure text, other known commands log their arguments when the result code is 0, and otherwise
 * the reported reason.
 */
package com.cynonor.view.ui.push;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.cynonor.view.AppStart;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

public class MiPushReceiver extends PushMessageReceiver {
	
	private static final String TAG="MiPushReceiver";

	/**
	 * Only the message content is logged; whatever the message holds, the same AppStart screen is
	 * opened.
	 */
	@Override
	public void onReceiveMessage(Context context, MiPushMessage miPushMessage) {
		Log.d(TAG, "接收的消息："+miPushMessage.getContent());
		
		// A receiver's Context is not an Activity, so NEW_TASK is needed for startActivity to
		// launch from here.
		Intent intent = new Intent(context,AppStart.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
	
	@Override
	public void onCommandResult(Context context, MiPushCommandMessage message) {
		String command = message.getCommand();
		List<String> arguments = message.getCommandArguments();
		// A null or short argument list leaves the missing arguments as null rather than failing.
		String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
		String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
		String log;
		if ("register".equals(command)) {
			// Result code 0 means success for every command handled here.
			if (message.getResultCode() == 0L) {
				log = "小米推送注册成功";
			} else {
				log = "小米推送注册失败";
			}
		} else if ("set-alias".equals(command)) {
			if (message.getResultCode() == 0L) {
				log = cmdArg1;
			} else {
				log = message.getReason();
			}
		} else if ("unset-alias".equals(command)) {
			if (message.getResultCode() == 0L) {
				log = cmdArg1;
			} else {
				log = message.getReason();
			}
		} else if (MiPushClient.COMMAND_SUBSCRIBE_TOPIC.equals(command)) {
			if (message.getResultCode() == 0L) {
				log = cmdArg1;
			} else {
				log = message.getReason();
			}
		} else if (MiPushClient.COMMAND_UNSUBSCRIBE_TOPIC.equals(command)) {
			if (message.getResultCode() == 0L) {
				log = cmdArg1;
			} else {
				log = message.getReason();
			}
		} else if ("accept-time".equals(command)) {
			if (message.getResultCode() == 0L) {
				log = cmdArg1 + "  " + cmdArg2;
			} else {
				log = message.getReason();
			}
		} else {
			// An unrecognised command always logs the reason, whatever its result code.
			log = message.getReason();
		}
		Log.d(TAG, log);
	}
}
