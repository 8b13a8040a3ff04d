package com.cynonor.view.ui.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.cynonor.view.AppContext;
import com.cynonor.view.AppRun;
import com.cynonor.view.AppStart;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushMessage;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Xiaomi push: the app's start registers for push and its receiver logs the result; a message that
 * arrives while the app runs opens it (MiPushReceiver -> AppStart).
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	/** Ends the home page's carousel, which Robolectric leaves running after a test (see AddressTest). */
	@After
	public void stopCarousel() {
		AppRun.stopCarousel();
	}

	@Test
	public void startRegistersForPushAndLogsTheResult() {
		AppRun.start();
		assertTrue(ShadowLog.getLogsForTag("MiPushReceiver").stream().anyMatch(l -> "小米推送注册成功".equals(l.msg)));
	}

	@Test
	public void pushMessageOpensTheApp() {
		AppContext.getAppContext().setFirstStart();
		AppRun.start();
		assertTrue(MiPushClient.deliverMessage(RuntimeEnvironment.getApplication(), new MiPushMessage("今日特价")));
		shadowOf(Looper.getMainLooper()).idle();
		Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(AppStart.class.getName(), opened.getComponent().getClassName());
		assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
	}
}
