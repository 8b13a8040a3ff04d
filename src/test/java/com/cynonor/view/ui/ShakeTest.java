/*
 * Exercises the shake-for-prizes screen and the share window. openShake registers a fake
 * accelerometer and logs in as the seeded customer on the way to the screen. shakePhone feeds two
 * accelerometer samples 100 ms apart, checks that the phone vibrates, and waits for a new dialog.
 * It returns that dialog's message and closes it. The prize test rewrites the server seed's
 * shakeWinChance before each shake to force a win or a miss, and restores it in finally. The share
 * tests read the popup grid of targets and follow a WeChat answer into WXEntryActivity.
 */
package com.cynonor.view.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.SystemClock;
import android.os.Vibrator;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cynonor.stub.ShopServer;
import com.cynonor.view.AppContext;
import com.cynonor.view.AppRun;
import com.cynonor.view.R;
import com.cynonor.view.share.ShareWindow;
import com.cynonor.view.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowVibrator;

/** Shake for prizes (Find tab, 摇一摇) and sharing from it; the seeded customer shakes. */
@RunWith(RobolectricTestRunner.class)
public class ShakeTest {

	/**
	 * Message of the dialog for a shake that wins nothing.
	 */
	private static final String NONE = "亲!您的运气不太好,啥都没有摇到,换个手试试!";

	/** Ends the home page's carousel, which Robolectric leaves running after a test (see AddressTest). */
	@After
	public void stopCarousel() {
		AppRun.stopCarousel();
	}

	@Test
	public void shakeGivesPrizeOrNoneAndStopsAtDailyCount() throws Exception {
		ShakeActivity shake = openShake();
		TextView count = shake.findViewById(R.id.count_msg_txt);
		// A fresh day starts with three shakes left.
		AppRun.until(() -> count.getText().toString().equals("今天还能摇 3 次"));
		AppRun.tap(shake, R.id.rule);
		// The rule button starts a screen that receives this rule text as its "rule" extra.
		assertEquals("每人每天可摇3次\n\n摇中即得优惠券，可在我的优惠券中查看\n\n",
				shadowOf(shake).getNextStartedActivity().getStringExtra("rule"));

		SensorManager sensors = (SensorManager) shake.getSystemService(Context.SENSOR_SERVICE);
		JSONObject seed = ShopServer.start().seed;
		// The seed JSON is the one the server draws from, so a put on it changes the next draw.
		// The original chance is saved for the finally block.
		double chance = seed.getDouble("shakeWinChance");
		String[] expected = { "恭喜您获得\n10元优惠券", NONE, NONE, "每天只能摇三次\n明天再来吧..." };
		try {
			// left runs 2, 1, 0, -1, which is four shakes, and expected[2 - left] walks the array
			// in order. The first shake wins, the next two miss, and the fourth is over the daily
			// limit. For example, left = 0 expects NONE and "今天还能摇 0 次".
			for (int left = 2; left >= -1; left--) {
				seed.put("shakeWinChance", left == 2 ? 1.0 : 0.0); // the server's draw: a win, then none
				assertEquals(expected[2 - left], shakePhone(sensors));
				// The shake over the limit has no remaining count or vibration to check.
				if (left >= 0) {
					assertEquals("今天还能摇 " + left + " 次", count.getText().toString());
					assertTrue("the answer stops the vibration", vibrator().isCancelled());
				}
			}
		} finally {
			// Restored even if an assertion fails, so later tests see the seeded chance.
			seed.put("shakeWinChance", chance);
		}
	}

	@Test
	public void shareOpensTheWindowAndReachesWeChat() {
		ShakeActivity shake = openShake();
		AppRun.tap(shake, R.id.share);
		// The share button's window is the most recent popup.
		PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(window.isShowing());
		GridView grid = window.getContentView().findViewById(R.id.share_gv);
		String[] names = { "QQ", "QQ空间", "微博", "微信", "朋友圈" };
		assertEquals(names.length, grid.getAdapter().getCount());
		for (int i = 0; i < names.length; i++) {
			// Each cell's text ends with a newline, so it is trimmed before comparing.
			assertEquals(names[i], AppRun.texts(grid.getAdapter().getView(i, null, grid)).trim());
		}
		// Position 3 is 微信 in the order checked above.
		grid.getAdapter().getView(3, null, grid).findViewById(R.id.socialize_shareboard_image).performClick();
		Intent answer = waitForStart();
		assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
		assertFalse(window.isShowing());
		SendMessageToWX.Resp resp = new SendMessageToWX.Resp(answer.getExtras());
		// The answer's transaction starts with the prefix the share window gives WeChat requests.
		assertTrue(resp.transaction, resp.transaction.startsWith(ShareWindow.WX_SHARE)); // the app's share request
		WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get();
		assertTrue("a share's answer just closes the entry screen", entry.isFinishing());
		// A share answer must not lead on to a payment screen.
		assertNull("and starts no payment", shadowOf(entry).getNextStartedActivity());
	}

	@Test
	public void shareWindowOffersOnlyTheTargetsTheCallerChose() {
		// A rule screen with an empty rule serves only as a host activity for the window.
		Activity screen = Robolectric.buildActivity(ShakeRuleActivity.class, new Intent().putExtra("rule", "")).setup().get();
		ShareWindow.install(screen, screen.getWindow().getDecorView()).addShareView("QQ").addShareView("weixin").addShareView("wxcircle").show();
		PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		GridView grid = window.getContentView().findViewById(R.id.share_gv);
		String shown = "";
		for (int i = 0; i < grid.getAdapter().getCount(); i++) shown += AppRun.texts(grid.getAdapter().getView(i, null, grid));
		// Only the three added keys appear, in the order added, each as one line: "weixin" shows
		// as 微信 and "wxcircle" as 朋友圈.
		assertEquals("QQ\n微信\n朋友圈\n", shown);
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.socialize_shareboard_image).performClick(); // QQ, without QQ空间
		AppRun.until(() -> !window.isShowing()); // the share went to QQ
	}

	private static ShadowVibrator vibrator() {
		return shadowOf((Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE));
	}

	private static Intent waitForStart() {
		Intent[] started = new Intent[1];
		// The array lets the lambda store the intent it polls for.
		AppRun.until(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		return started[0];
	}

	/** Shakes the phone (a fast change of acceleration) and returns the message of the dialog it brings, then closes it. */
	private static String shakePhone(SensorManager sensors) {
		// Remembering the current dialog lets the wait below tell the new dialog apart from an
		// older one.
		Dialog before = ShadowDialog.getLatestDialog();
		Sensor accelerometer = sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// Each shake starts a full second after the previous call's samples.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
		// A resting reading is followed 100 ms later by a jump of 30 on x and 20 on y; each sample
		// is stamped with the advanced clock.
		for (float[] values : new float[][] { { 0, 0, 9.8f }, { 30, 20, 9.8f } }) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(100));
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
					.setValues(values).setTimestamp(SystemClock.elapsedRealtimeNanos()).build());
		}
		// Vibration starts with the shake itself, before the server's answer comes back.
		assertTrue("a shake vibrates", vibrator().isVibrating());
		AppRun.until(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
		Dialog dialog = ShadowDialog.getLatestDialog();
		String message = ((TextView) dialog.findViewById(R.id.message)).getText().toString();
		// Closing the dialog leaves it as the "before" dialog for the next call.
		dialog.findViewById(R.id.close).performClick();
		return message;
	}

	/** Main screen, Find tab, 摇一摇: the login screen first, then (logged in) the shake screen. */
	static ShakeActivity openShake() {
		AppContext.getAppContext().setFirstStart();
		Activity main = AppRun.start();
		SensorManager sensors = (SensorManager) main.getSystemService(Context.SENSOR_SERVICE);
		// Robolectric's SensorManager knows no accelerometer until one is added, so it is
		// registered before the shake screen looks it up.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		AppRun.tap(main, R.id.tab_find);
		AppRun.tap(main, R.id.txt_yyy);
		// Without a login, the first tap on 摇一摇 leads to the login screen.
		LoginActivity login = AppRun.next();
		((EditText) login.findViewById(R.id.user_id_txt)).setText("13800000000");
		((EditText) login.findViewById(R.id.password_txt)).setText("123456");
		AppRun.tap(login, R.id.login_btn);
		// Login finishes once the server accepts it; the second tap then opens the shake screen.
		AppRun.until(login::isFinishing);
		AppRun.tap(main, R.id.txt_yyy);
		return AppRun.next();
	}
}
