/*
 * Tests wine identification from the Find tab and the decanting timer. The identification tests
 * check the list read from the local database, the address a row opens, and which links the web
 * page's client follows. The decanting tests fill WineWakeSelectActivity's four choices. For each,
 * they build the WineListActivity it asks for and feed its result back. They then drive
 * WineWakeActivity's countdown by advancing the main looper's clock. bindableService must run
 * before a WineWakeActivity starts, so that binding to WineWakeService gets a real binder.
 */
package com.cynonor.view.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ListView;
import android.widget.TextView;

import com.cynonor.view.AppContext;
import com.cynonor.view.AppRun;
import com.cynonor.view.R;
import com.cynonor.view.bean.IdentityWebFriend;
import com.cynonor.view.services.WineWakeService;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Wine identification (Find tab, from the local wine.db) and the decanting timer (WineWakeSelectActivity, started directly). */
@RunWith(RobolectricTestRunner.class)
public class WineTest {

	/** The data folder the decanting screens copy sobering.db into (a phone has it; here an earlier test's start made it, if any). */
	@Before
	public void prepare() {
		AppRun.prepare();
	}

	/** Ends the home page's carousel, which Robolectric leaves running after a test (see AddressTest). */
	@After
	public void stopCarousel() {
		AppRun.stopCarousel();
	}

	@Test
	public void identifyOpensTheWebPageOfAnEntry() {
		AppContext.getAppContext().setFirstStart();
		Activity main = AppRun.start();
		AppRun.tap(main, R.id.tab_find);
		AppRun.tap(main, R.id.txt_wineIdentify);
		WineIdentifyActivity identify = AppRun.next();
		ListView list = identify.findViewById(R.id.list_lv);
		// The list holds three rows once the database has been read.
		AppRun.until(() -> list.getChildCount() == 3);
		assertEquals("白酒", ((TextView) list.getChildAt(1).findViewById(R.id.title)).getText().toString());
		// Row 1 is 白酒, which is type 2 in the address below.
		list.getChildAt(1).performClick();
		WineIdentifyWebActivity web = AppRun.next();
		WebView page = web.findViewById(R.id.web_v);
		// The row's page is loaded with its typeid in the query: exactly this address.
		assertEquals("http://m.store.example/identify/3.html?typeid=2", shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void identifyPageLinksWithATypeOpenTheProductListOthersAreNotFollowed() {
		IdentityWebFriend entry = new IdentityWebFriend();
		entry.setUrl("http://m.store.example/identify/1.html?typeid=1");
		WineIdentifyWebActivity web = Robolectric.buildActivity(WineIdentifyWebActivity.class,
				new Intent().putExtra(IdentityWebFriend.class.getName(), entry)).setup().get();
		WebView page = web.findViewById(R.id.web_v);
		WebViewClient client = shadowOf(page).getWebViewClient();
		// A link without a typeid is consumed (true) but starts nothing and leaves the page open.
		assertTrue(client.shouldOverrideUrlLoading(page, "http://m.store.example/identify/2.html"));
		assertNull(shadowOf(web).getNextStartedActivity());
		assertFalse(web.isFinishing());
		assertTrue(client.shouldOverrideUrlLoading(page, "http://m.store.example/list?from=identify&typeid=7"));
		Intent list = shadowOf(web).getNextStartedActivity();
		assertEquals(ProductListActivity.class.getName(), list.getComponent().getClassName());
		// The link's typeid 7 becomes the product list's brandId "7", and the web screen then
		// finishes.
		assertEquals("7", list.getStringExtra("brandId"));
		assertTrue(web.isFinishing());
	}

	@Test
	public void decantingCountsDownAndEndsWithTheAlert() {
		WineWakeSelectActivity select = Robolectric.buildActivity(WineWakeSelectActivity.class).setup().get();
		int[] rows = { R.id.varieties_layout, R.id.country_layout, R.id.wine_type_layout, R.id.year_layout };
		for (int row : rows) {
			AppRun.tap(select, row);
			// Each row starts a WineListActivity for choosing; building it from the same intent
			// gives it the same extras.
			Intent asked = shadowOf(select).getNextStartedActivity();
			WineListActivity choices = Robolectric.buildActivity(WineListActivity.class, asked).setup().get();
			ListView list = choices.findViewById(R.id.list_lv);
			// Waits for more than one row, so the options have loaded.
			AppRun.until(() -> list.getChildCount() > 1);
			// Picks the last option of each list.
			list.getChildAt(list.getChildCount() - 1).findViewById(R.id.item).performClick();
			// Hands the chooser's result back to the select screen, as a finished activity for
			// result would.
			shadowOf(select).receiveResult(asked, shadowOf(choices).getResultCode(), shadowOf(choices).getResultIntent());
		}
		// The last options of the four lists give 黑皮诺, 智利, 干白 and 10年以上. They are joined by
		// newlines with a final newline added.
		assertEquals("黑皮诺\n智利\n干白\n10年以上\n", String.join("\n", ((TextView) select.findViewById(R.id.varieties)).getText(),
				((TextView) select.findViewById(R.id.country)).getText(), ((TextView) select.findViewById(R.id.wine_type)).getText(),
				((TextView) select.findViewById(R.id.year)).getText()) + "\n");

		bindableService();
		AppRun.tap(select, R.id.wake_wine);
		WineWakeActivity wake = AppRun.next();
		TextView time = wake.findViewById(R.id.time_txt);
		// These choices give 15 minutes. Before the first tick only the minutes show; after 2
		// seconds it reads 14:58.
		assertEquals("15", time.getText().toString());
		// idleFor advances the looper clock and runs every task that falls due, so each second's
		// tick runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("14:58", time.getText().toString());
		PrintStream err = System.err;
		// System.err is restored in finally, so a failure cannot leave it silenced.
		System.setErr(new PrintStream(new ByteArrayOutputStream())); // Robolectric prints every broadcast there
		try {
			// Fifteen minutes carries the countdown past zero.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15));
		} finally {
			System.setErr(err);
		}
		assertEquals(WineAlertDailogActivity.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
		// The finished state is visible on the timer screen too.
		assertTrue(wake.findViewById(R.id.complete_txt).isShown());
	}

	@Test
	public void decantingNeedsAllChoicesAndPausesResumesNotifiesAndCancels() {
		WineWakeSelectActivity select = Robolectric.buildActivity(WineWakeSelectActivity.class).setup().get();
		AppRun.tap(select, R.id.wake_wine);
		// With nothing chosen, the variety is the field reported missing, and nothing starts.
		assertEquals("请选择品种", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(select).getNextStartedActivity());

		bindableService();
		ActivityController<WineWakeActivity> controller = Robolectric.buildActivity(WineWakeActivity.class,
				new Intent().putExtra("sobtime", 20)).setup();
		WineWakeActivity wake = controller.get();
		TextView time = wake.findViewById(R.id.time_txt);
		TextView start = wake.findViewById(R.id.start_txt);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("19:59", time.getText().toString());
		// The first click pauses, and the label then offers 开始.
		start.performClick();
		assertEquals("开始", start.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		// The 5 paused seconds are not counted: one second after resuming it reads 19:58.
		start.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals("19:58", time.getText().toString());

		NotificationManager notifications = (NotificationManager) wake.getSystemService(Context.NOTIFICATION_SERVICE);
		controller.pause();
		// Pausing the screen posts a notification with the remaining time.
		assertEquals("醒酒中，还剩19分58秒", shadowOf(shadowOf(notifications).getAllNotifications().get(0)).getContentText());
		controller.resume();
		// Resuming removes that notification.
		assertEquals(0, shadowOf(notifications).size());

		AppRun.tap(wake, R.id.cancle_txt);
		assertEquals("0", time.getText().toString());
		assertEquals("重新开始", start.getText().toString());
		// Cancelling resets the display to "0", relabels the button 重新开始, and clears the service's
		// static running flag.
		assertFalse(WineWakeService.WINEWAKE_STATUS);
	}

	/** A service that binds: Robolectric hands bindService a null binder unless told which one. */
	private static void bindableService() {
		// The service is created, and the binder from its onBind is registered for its component
		// name.
		WineWakeService service = Robolectric.buildService(WineWakeService.class).create().get();
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(RuntimeEnvironment.getApplication(), WineWakeService.class), service.onBind(null));
	}
}
