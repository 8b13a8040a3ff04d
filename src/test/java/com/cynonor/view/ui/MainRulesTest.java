/*
 * Checks main-screen rules under Robolectric by restarting the app several times within one test:
 * the red packet at most once per day, coupon popups after a login, the start ad's countdown, back
 * twice to leave, and CMS link routing. laterStart stops the carousel, sets first start and starts
 * the app again, and laterStartPastAd also taps skip when the ad overlay is visible. Red-packet
 * counts are taken from every dialog shown so far and add up across starts, so the tests compare
 * counts before and after a start. logInFor builds the login screen from the recorded intent, logs
 * in and feeds its result back to the main screen.
 */
package com.cynonor.view.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.cynonor.view.AppContext;
import com.cynonor.view.AppRun;
import com.cynonor.view.R;
import com.cynonor.view.bean.CmsModule;
import com.cynonor.view.cache.CacheDataUtil;
import com.cynonor.view.cache.CacheLoginUtil;

import java.lang.reflect.Field;
import java.security.Permission;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The rules the main screen rests on: red packet once a day, coupon popups, start ad, back twice, CMS routing. */
@RunWith(RobolectricTestRunner.class)
public class MainRulesTest {

	/** Ends the home page's carousel, which Robolectric leaves running after a test (see AddressTest). */
	@After
	public void stopCarousel() {
		AppRun.stopCarousel();
	}

	/** A later start; the screen of the start before, if any, has left (its home carousel stopped). */
	static MainActivity laterStart() {
		// Stopping the carousel first keeps the previous start's home carousel from running on
		// into this start.
		AppRun.stopCarousel();
		AppContext.getAppContext().setFirstStart();
		return (MainActivity) AppRun.start();
	}

	/** A later start, past the start ad if one shows (the user skips it). */
	static MainActivity laterStartPastAd() {
		MainActivity main = laterStart();
		// The ad overlay is visible only when a start ad shows; tapping its label skips it.
		if (main.findViewById(R.id.relative_ad).getVisibility() == View.VISIBLE) AppRun.tap(main, R.id.text_ad);
		return main;
	}

	static int redPackets() {
		int n = 0;
		// Counts only RedPacketDailog instances among all shown dialogs, so other dialogs never
		// add to the number.
		for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof MainActivity.RedPacketDailog) n++;
		return n;
	}

	/** Waits for the main screen's red-packet answer (it keeps the module whether or not it shows it). */
	static void redPacketAnswered(MainActivity main) {
		AppRun.until(() -> {
			try {
				// redCmsModule is private; reading it by reflection shows that the answer has come
				// even when no dialog appears, and a failed lookup is turned into an
				// AssertionError.
				Field f = MainActivity.class.getDeclaredField("redCmsModule");
				f.setAccessible(true);
				return f.get(main) != null;
			} catch (ReflectiveOperationException e) {
				throw new AssertionError(e);
			}
		});
	}

	@Test
	public void redPacketShowsOncePerDay() {
		laterStartPastAd();
		AppRun.until(() -> redPackets() == 1);
		// The second start of the same day waits for its answer yet still leaves one packet shown,
		// so it showed none of its own.
		redPacketAnswered(laterStartPastAd());
		assertEquals(1, redPackets());
		// Setting the last show time to a past day makes the next start count as a new day, so a
		// second packet shows.
		CacheDataUtil.setCacheRedShowTime("2000/01/01");
		laterStartPastAd();
		AppRun.until(() -> redPackets() == 2);
	}

	/** Logs in as the seeded customer on the login screen the app opened for a result, and hands the result back. */
	static void logInFor(MainActivity main) {
		ShadowActivity.IntentForResult forResult = shadowOf(main).getNextStartedActivityForResult();
		// The app must have started the login screen for a result; any other screen fails here.
		assertEquals(LoginActivity.class.getName(), forResult.intent.getComponent().getClassName());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, forResult.intent).setup().get();
		((EditText) login.findViewById(R.id.user_id_txt)).setText("13800000000");
		((EditText) login.findViewById(R.id.password_txt)).setText("123456");
		AppRun.tap(login, R.id.login_btn);
		AppRun.until(login::isFinishing);
		// Hands the login screen's result code and intent back to the main screen, as the finished
		// login would.
		shadowOf(main).receiveResult(forResult.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
	}

	@Test
	public void couponPopupsBindTheirOwnCouponAfterLogin() {
		MainActivity main = laterStart();
		AppRun.until(() -> redPackets() == 1);
		View floatAd = main.findViewById(R.id.move_ad_image);
		// the float ad answers a tap once its module has come; Robolectric lists every start here, the start's own
		// main screen too (request code -1), so wait for one started for a result
		AppRun.until(() -> floatAd.performClick() && shadowOf(main).peekNextStartedActivityForResult().requestCode != -1);
		logInFor(main);
		AppRun.until(() -> ShadowToast.showedToast("领取成功，10元优惠券已放入您的账户"));

		// Logging out makes the red packet's tap also go through login before its coupon is bound.
		CacheLoginUtil.loginOut();
		MainActivity.RedPacketDailog red = null;
		// Keeps the last red packet dialog among those shown.
		for (Dialog d : ShadowDialog.getShownDialogs()) if (d instanceof MainActivity.RedPacketDailog) red = (MainActivity.RedPacketDailog) d;
		red.image_redPacket.performClick();
		logInFor(main);
		AppRun.until(() -> ShadowToast.showedToast("领取成功，50元优惠券已放入您的账户"));
	}

	@Test
	public void startAdCountsDownThenGivesWayToRedPacket() {
		laterStart(); // caches the start ad
		// The red packets already shown by the first start are the baseline for the final wait.
		int shown = redPackets();
		MainActivity main = laterStart();
		View ad = main.findViewById(R.id.relative_ad);
		assertEquals(View.VISIBLE, ad.getVisibility());
		TextView label = main.findViewById(R.id.text_ad);
		// After one second of main-looper time the label reads 4S.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("4S 跳过", label.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// Three more seconds later the overlay is still up.
		assertEquals(View.VISIBLE, ad.getVisibility());
		// The show time is reset before the ad ends, so the red packet can show as the ad gives
		// way.
		CacheDataUtil.setCacheRedShowTime("2000/01/01");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// One more second later the overlay is gone.
		assertEquals(View.GONE, ad.getVisibility());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("0S 跳过", label.getText().toString()); // the countdown ended with the overlay
		AppRun.until(() -> redPackets() == shown + 1);
	}

	@Test
	public void backTwiceWithinTwoSecondsLeaves() {
		MainActivity main = laterStart();
		AppRun.tap(main, R.id.tab_me);
		// A first back on a tab other than home returns the pager to its first page and shows no
		// exit prompt.
		back(main);
		assertEquals(0, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
		assertFalse(ShadowToast.showedToast("再按一次退出程序"));
		back(main);
		assertTrue(ShadowToast.showedToast("再按一次退出程序"));
		// Waiting 2.1 seconds lets the prompt lapse, so the next back counts as a first press
		// again and prompts once more instead of leaving.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		ShadowToast.reset();
		back(main);
		assertTrue(ShadowToast.showedToast("再按一次退出程序"));
		assertFalse(main.isFinishing());
		// A SecurityManager that allows everything except an exit turns the app's exit call into a
		// SecurityException, so the test JVM keeps running and the catch can check that the screen
		// finished.
		SecurityManager before = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			back(main);
			// Reaching this line means no exit was attempted, so the test fails.
			throw new AssertionError("the second back did not leave");
		} catch (SecurityException left) {
			assertTrue(main.isFinishing());
		} finally {
			// The earlier SecurityManager is restored whether or not the exit happened.
			System.setSecurityManager(before);
		}
	}

	static void back(Activity a) {
		// Calls onKeyDown directly with a back key-down, then idles the looper so that any posted
		// work runs.
		a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Intent route(Activity a, String type, String url, String discount) throws Exception {
		// Builds a CMS module from JSON with the given type, target and discount plus a fixed
		// title and picture, and lets GoToActivity route it; the next intent started through the
		// application is returned, null if the route started nothing.
		GoToActivity.toCmsView(a, CmsModule.parseJsonObject(new JSONObject().put("ActivityType", type).put("URLaddress", url)
				.put("Title", "t").put("PicURL", "/p.jpg").put("DiscountInfo", discount)));
		return shadowOf(a.getApplication()).getNextStartedActivity();
	}

	static void assertOpens(Class<?> screen, String key, String value, Intent started) {
		assertEquals(screen.getName(), started.getComponent().getClassName());
		assertEquals(value, started.getStringExtra(key));
	}

	@Test
	public void cmsLinksRouteByType() throws Exception {
		AppRun.prepare();
		// A plain Activity is enough as the starting point, since the route alone decides the
		// target.
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		assertOpens(ZhuantiListActivity.class, "ZhuantiId", "2", route(a, "1", "2", ""));
		assertOpens(GoodsDetailActivity.class, "code", "P1001", route(a, "2", "P1001", ""));
		assertOpens(ProductListActivity.class, "brandId", "101", route(a, "3", "101", ""));
		assertOpens(ActiveWebActivity.class, "weburl", "http://pro.store.example/a.html", route(a, "4", "http://pro.store.example/a.html", ""));
		// Type 5 without a logged-in user opens the login screen instead, with no weburl extra.
		assertOpens(LoginActivity.class, "weburl", null, route(a, "5", "http://pro.store.example/hb.html", ""));
		// Caching a user id and a customer id makes type 5 treat the user as logged in.
		CacheLoginUtil.cacheUserId("13800000000");
		CacheLoginUtil.cacheCustomerId("1");
		Intent hongbao = route(a, "5", "http://pro.store.example/hb.html", "");
		assertEquals(ActiveWebNormalActivity.class.getName(), hongbao.getComponent().getClassName());
		// For a logged-in user the page URL gains the customer id, an app type marker and a key
		// query parameter.
		assertTrue(hongbao.getStringExtra("weburl").startsWith("http://pro.store.example/hb.html?cId=1&type=app&key="));
		ActiveWebNormalActivity page = Robolectric.buildActivity(ActiveWebNormalActivity.class, hongbao).setup().get();
		WebView web = page.findViewById(R.id.web_v);
		// A link carrying action=Login is taken over by the page's WebViewClient, which returns
		// true and starts the login screen checked below.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web,
				"http://pro.store.example/hb.html?action=Login&rdUrl=http%3A%2F%2Fpro.store.example%2Fhb.html%3FcId%3D1"));
		assertOpens(LoginActivity.class, "weburl", null, shadowOf(a.getApplication()).getNextStartedActivity());
		// The discount info is split on underscores: its first part, F7, becomes FlashID and its
		// third part, 1, becomes flashtype.
		Intent flash = route(a, "6", "P2001", "F7_P2001_1");
		assertOpens(GoodsDetailActivity.class, "code", "P2001", flash);
		assertEquals("F7", flash.getStringExtra("FlashID"));
		assertEquals("1", flash.getStringExtra("flashtype"));
		assertOpens(ProductListActivity.class, "productCataId", "533", route(a, "7", "533", ""));
		// Type 8 and an empty type start nothing, so the next started intent is null.
		assertNull(route(a, "8", "C10", ""));
		assertNull(route(a, "", "x", ""));
	}
}
