/*
 * Robolectric tests for the Me tab of MainActivity and the screens its entries start, run against
 * the shop server and built on AccountTest's helpers for customers, login, typing, toasts and
 * releasing the app. Each test reaches the tab through meTab, which also stores the MainActivity
 * in main. Most tests then log in a fresh customer and seed favourites by calling server actions
 * directly, so only the screen under test goes through the UI. Started screens are taken in start
 * order from AppRun.next, and asynchronous answers are awaited with AppRun.until polls.
 */
package com.cynonor.view.ui;

import static com.cynonor.view.ui.AccountTest.call;
import static com.cynonor.view.ui.AccountTest.logIn;
import static com.cynonor.view.ui.AccountTest.newCustomer;
import static com.cynonor.view.ui.AccountTest.text;
import static com.cynonor.view.ui.AccountTest.toast;
import static com.cynonor.view.ui.AccountTest.toastSays;
import static com.cynonor.view.ui.AccountTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cynonor.stub.ShopServer;
import com.cynonor.view.AppContext;
import com.cynonor.view.AppRun;
import com.cynonor.view.BuildConfig;
import com.cynonor.view.R;
import com.cynonor.view.cache.CacheLoginUtil;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.File;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The Me tab and the screens it opens: favourites, history, settings, help, feedback. */
@RunWith(RobolectricTestRunner.class)
public class MeTest {

	/**
	 * Filled by meTab and used by the promotions test, which needs the activity itself to switch
	 * to the home tab; it stays null in a test that never calls meTab.
	 */
	private MainActivity main;

	@After
	public void release() {
		// As an After hook this runs after every test, failed ones too, so one test's login and
		// caches do not reach the next.
		AccountTest.releaseApp();
	}

	private View meTab() {
		MainActivity[] keep = new MainActivity[1];
		// AccountTest.meTab already returns the tab view, so it hands the activity back through
		// this one-slot array, which is copied into main.
		View me = AccountTest.meTab(keep);
		main = keep[0];
		return me;
	}

	/** A new customer, logged in from the Me tab. */
	private View loggedIn() {
		// newCustomer returns the mobile it registered with this password, so logIn must be given
		// the same password.
		String mobile = newCustomer("abc123");
		View me = meTab();
		logIn(me, mobile, "abc123");
		return me;
	}

	/** Taps an entry of the Me tab and returns the class of the screen it starts (not opened). */
	private static String entry(View me, int id) {
		me.findViewById(id).performClick();
		// Only the next started Intent is read from the application's shadow, and its activity is
		// never created, so the Me tab can be tapped again straight away; if the tap started
		// nothing, next is null and the following line throws.
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The greedy pattern strips everything up to the last dot: ".ui.LoginActivity" becomes
		// "LoginActivity".
		return next.getComponent().getShortClassName().replaceFirst(".*\\.", "");
	}

	private static void answer(int button) {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
		// Idling the main looper lets the work posted by the button click run, such as a list
		// reload or a toast, before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static ListView list(Activity a, int id) {
		ListView list = a.findViewById(id);
		// The list is measured and laid out at a fixed 480 by 2000 pixels so its rows exist as
		// child views. Callers call list again inside every poll, so rows that arrived since the
		// last call are counted.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 2000);
		return list;
	}

	@Test
	public void meTabSendsAGuestToLoginFirstAndACustomerToTheEntries() {
		View me = meTab();
		// As a guest, islogin_layout is hidden, each customer-only entry and the login button lead
		// to LoginActivity, and only history and settings open without a login.
		assertEquals(View.GONE, me.findViewById(R.id.islogin_layout).getVisibility());
		for (int id : new int[] { R.id.my_order, R.id.pending_payment, R.id.pending_deliver, R.id.pending_received, R.id.pending_evaluation,
				R.id.my_address, R.id.my_coupons, R.id.my_collection, R.id.feedback, R.id.login_btn })
			assertEquals("LoginActivity", entry(me, id));
		assertEquals("LookHistoryActivity", entry(me, R.id.look_history));
		assertEquals("SettingActivity", entry(me, R.id.txt_setting));

		// The same Me tab view is logged in, so the entries are checked again, now leading to
		// their own screens.
		String mobile = newCustomer("abc123");
		logIn(me, mobile, "abc123");
		assertEquals(View.GONE, me.findViewById(R.id.login_btn).getVisibility());
		// The Intent is read here rather than through entry, because the extra "orderTypeid" with
		// value "2" is under test, not the class.
		me.findViewById(R.id.pending_deliver).performClick();
		Intent orders = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("2", orders.getStringExtra("orderTypeid"));
		assertEquals("MyOrderActivtiy", entry(me, R.id.my_order));
		assertEquals("AddressActivity", entry(me, R.id.my_address));
		assertEquals("NewCouponsActivtiy", entry(me, R.id.my_coupons));
		assertEquals("CollectionActivity", entry(me, R.id.my_collection));
		assertEquals("FeedbackActivity", entry(me, R.id.feedback));
		assertEquals("SettingActivity", entry(me, R.id.islogin_layout));
	}

	@Test
	public void favouritesListAndRemove() throws Exception {
		View me = loggedIn();
		String token = CacheLoginUtil.getToken();
		// Favourites are seeded through the API, so the screen only lists them and removes them.
		call("favorite", "token=" + token + "&productcode=P1001");
		call("favorite", "token=" + token + "&productcode=P1003");
		me.findViewById(R.id.my_collection).performClick();
		CollectionActivity favourites = AppRun.next();
		// The list loads asynchronously, so the test polls until both rows are laid out.
		AppRun.until(() -> list(favourites, R.id.list_lv).getChildCount() == 2);
		ListView rows = list(favourites, R.id.list_lv);
		assertEquals("五粮液 52度 500ml", text(rows.getChildAt(0), R.id.title_txt));

		assertTrue(rows.getChildAt(0).performLongClick()); // consumed: lifting the finger does not also open the goods
		answer(DialogInterface.BUTTON_NEGATIVE); // "是"
		// The removed row goes once the server has answered, so the test polls until one row is
		// left.
		AppRun.until(() -> list(favourites, R.id.list_lv).getChildCount() == 1);
		assertEquals(favourites.getString(R.string.cancel_success), toast());
		assertTrue(text(list(favourites, R.id.list_lv).getChildAt(0), R.id.title_txt).startsWith("贵州茅台酒"));
		// The collection list fetched straight from the server no longer holds P1003, so the
		// removal reached the server and the removed first row was P1003.
		assertFalse(call("collectionList", "token=" + token + "&pageindex=0&pagesize=15").toString().contains("P1003"));
	}

	@Test
	public void comingBackToFavouritesShowsTheFirstPageAgain() throws Exception {
		View me = loggedIn();
		JSONArray goods = ShopServer.start().seed.getJSONArray("goods");
		// 16 favourites are one more than the 15-row page asked for in collectionList calls, so a
		// list that appended a second page would show 16.
		for (int i = 0; i < 16; i++)
			call("favorite", "token=" + CacheLoginUtil.getToken() + "&productcode=" + goods.getJSONObject(i).getString("code"));
		me.findViewById(R.id.my_collection).performClick();
		ActivityController<CollectionActivity> screen = AccountTest.open();
		ListView rows = screen.get().findViewById(R.id.list_lv);
		loaded();
		assertEquals(15, rows.getAdapter().getCount());
		// A second count of 15 after pause and resume shows the reload started again from the
		// first page and did not add to the rows already shown.
		screen.pause().resume(); // back from a goods detail
		loaded();
		assertEquals(15, rows.getAdapter().getCount());
	}

	/** Waits until the screen's loading dialog has gone. */
	private static void loaded() {
		// The latest dialog is taken once, when loaded is called, so loaded must run after the
		// screen has shown its loading dialog. An older dialog that is already closed would let it
		// return at once.
		Dialog loading = ShadowDialog.getLatestDialog();
		AppRun.until(() -> !loading.isShowing());
	}

	@Test
	public void aFavouriteGoesIntoTheCart() {
		View me = loggedIn();
		call("favorite", "token=" + CacheLoginUtil.getToken() + "&productcode=P1003");
		me.findViewById(R.id.my_collection).performClick();
		CollectionActivity favourites = AppRun.next();
		AppRun.until(() -> list(favourites, R.id.list_lv).getChildCount() == 1);
		// The row's cart icon adds the favourite to the cart from inside the favourites screen.
		list(favourites, R.id.list_lv).getChildAt(0).findViewById(R.id.shopcartiv).performClick();
		// The badge reaching "1" shows the add was answered; the cart on the server is checked
		// next, looked up by customer id.
		AppRun.until(() -> "1".equals(text(favourites.getWindow().getDecorView(), R.id.CardCount)));
		assertTrue(call("ShoppingCart.getList", "userId=" + CacheLoginUtil.getCacheCustomerId()).toString().contains("P1003"));
	}

	@Test
	public void historyShowsViewedGoodsAndClears() {
		View me = meTab();
		// Opening the goods detail for P1003 records the product in the app's history cache
		// asynchronously, so the test waits for the cache before opening history. No login is
		// needed.
		AccountTest.build(GoodsDetailActivity.class, new Intent().putExtra("code", "P1003"));
		AppRun.until(() -> AppContext.getAppContext().getCacheHistoryGoods() != null);
		me.findViewById(R.id.look_history).performClick();
		LookHistoryActivity history = AppRun.next();
		AppRun.until(() -> list(history, R.id.history_lv).getChildCount() == 1);
		assertEquals("五粮液 52度 500ml", text(list(history, R.id.history_lv).getChildAt(0), R.id.title_txt));

		// right_txt asks to clear the history, and the confirm button clears it.
		AppRun.tap(history, R.id.right_txt);
		answer(DialogInterface.BUTTON_NEGATIVE); // "是"
		assertEquals(0, list(history, R.id.history_lv).getChildCount());
		assertEquals(View.VISIBLE, history.findViewById(R.id.no_goods_ll).getVisibility());
		// Clearing the list also drops the cached history, not only the rows shown.
		assertNull(AppContext.getAppContext().getCacheHistoryGoods());
	}

	@Test
	public void promotionsFromTheHomeHeaderShowTheViewedGoods() {
		// Only main is needed here; the returned tab view is not used.
		meTab();
		AccountTest.build(GoodsDetailActivity.class, new Intent().putExtra("code", "P1001"));
		AppRun.until(() -> AppContext.getAppContext().getCacheHistoryGoods() != null);
		main.tabOnClick(main.findViewById(R.id.tab_home));
		// The header entry is found by its label, because withText searches the whole window for
		// that exact text.
		withText(main.getWindow().getDecorView(), "促销").performClick();
		SalesPromotionActivity sales = AppRun.next();
		AppRun.until(() -> list(sales, R.id.sales_lv).getChildCount() == 1);
		assertEquals("促销活动", text(sales.getWindow().getDecorView(), R.id.title_txt));
		AppRun.tap(sales, R.id.right_txt);
		// right_txt on this screen finishes the activity.
		assertTrue(sales.isFinishing());
	}

	@Test
	public void settingsClearTheCacheAndLogOut() {
		View me = loggedIn();
		me.findViewById(R.id.txt_setting).performClick();
		SettingActivity settings = AppRun.next();
		// With only a few cached answers, the size is shown as "0M".
		AppRun.until(() -> "0M".equals(text(settings.getWindow().getDecorView(), R.id.cache_size)));
		assertEquals("V" + BuildConfig.VERSION_NAME, text(settings.getWindow().getDecorView(), R.id.version_name));
		File files = AppContext.getAppContext().getFilesDir();
		assertTrue(files.list().length > 0); // the answers the Me tab cached
		AppRun.settle(); // none still on its way to be cached after the clear
		AppRun.tap(settings, R.id.clear_cache);
		answer(DialogInterface.BUTTON_NEGATIVE); // "确定"
		// After clearing, the size field is empty, not "0M".
		AppRun.until(() -> "".equals(text(settings.getWindow().getDecorView(), R.id.cache_size)));
		assertEquals(0, files.list().length);

		AppRun.tap(settings, R.id.loginout_btn);
		// Logging out finishes settings and brings back the login button on the Me tab, which is
		// still the same view.
		AppRun.until(() -> settings.isFinishing() && me.findViewById(R.id.login_btn).getVisibility() == View.VISIBLE);
		assertFalse(CacheLoginUtil.isLogin());
		assertEquals(View.GONE, me.findViewById(R.id.islogin_layout).getVisibility());
	}

	@Test
	public void settingsTurnPushOffAndOnAndOpenHelpAboutAndTerms() {
		View me = meTab();
		me.findViewById(R.id.txt_setting).performClick();
		SettingActivity settings = AppRun.next();
		// A guest has no logout button.
		assertEquals(View.GONE, settings.findViewById(R.id.loginout_btn).getVisibility());
		assertEquals(View.VISIBLE, settings.findViewById(R.id.news_txt).getVisibility());
		// Each tap on the news row flips push: it hides news_txt and unregisters MiPushClient, so
		// its app id is null, and the next tap shows news_txt and registers it again.
		AppRun.tap(settings, R.id.news_llayout);
		assertEquals(View.GONE, settings.findViewById(R.id.news_txt).getVisibility());
		assertNull(MiPushClient.getRegisteredAppId());
		AppRun.tap(settings, R.id.news_llayout);
		assertEquals(View.VISIBLE, settings.findViewById(R.id.news_txt).getVisibility());
		assertTrue(MiPushClient.getRegisteredAppId() != null);

		// Help, about and terms are each started from the same settings screen, and AppRun.next
		// returns them in turn.
		AppRun.tap(settings, R.id.help_txt);
		HelperActiviy help = AppRun.next();
		ExpandableListView qa = help.findViewById(R.id.list_lv);
		// The help questions load asynchronously, so the test waits for groups, then checks that
		// the first group has answers.
		AppRun.until(() -> qa.getExpandableListAdapter().getGroupCount() > 0);
		assertTrue(qa.getExpandableListAdapter().getChildrenCount(0) > 0);
		AppRun.tap(settings, R.id.about);
		AboutActiviy about = AppRun.next();
		assertEquals("版本号：V" + BuildConfig.VERSION_NAME, text(about.getWindow().getDecorView(), R.id.version_no));
		AppRun.tap(settings, R.id.service_terms);
		ProtocolActiviy terms = AppRun.next();
		assertFalse(terms.isFinishing());
	}

	@Test
	public void feedbackIsSent() {
		View me = loggedIn();
		me.findViewById(R.id.feedback).performClick();
		FeedbackActivity feedback = AppRun.next();
		// Choosing the order type shows the order id row; the function type, in the next test,
		// keeps it hidden.
		chooseType(feedback, R.id.feedback_order);
		assertEquals("订单意见", text(feedback.getWindow().getDecorView(), R.id.feedtype));
		assertEquals(View.VISIBLE, feedback.findViewById(R.id.orderidLLayout).getVisibility());
		type(feedback, R.id.feedEdit, "送货很快");
		type(feedback, R.id.phoneNumber, "13900001111");
		AppRun.tap(feedback, R.id.right_txt);
		// toastSays waits for the success toast after the feedback was sent.
		toastSays("反馈成功");
	}

	@Test
	public void feedbackChecksItsFieldsBeforeSending() {
		// The screen is built directly, with no login, since these checks stop before anything is
		// sent.
		FeedbackActivity feedback = AccountTest.build(FeedbackActivity.class, null).get();
		// The checks run in a fixed order, and each tap shows only the first failing one: type,
		// then text (spaces alone are rejected), then phone present, then phone format.
		AppRun.tap(feedback, R.id.right_txt);
		assertEquals("请选择反馈类型", toast());
		chooseType(feedback, R.id.feedback_function);
		assertEquals(View.GONE, feedback.findViewById(R.id.orderidLLayout).getVisibility());
		type(feedback, R.id.feedEdit, "   ");
		AppRun.tap(feedback, R.id.right_txt);
		assertEquals("请输入您的反馈意见", toast());
		type(feedback, R.id.feedEdit, "页面很好");
		AppRun.tap(feedback, R.id.right_txt);
		assertEquals("请输入手机号码", toast());
		// This number has 12 digits, one too many, so the format check rejects it.
		type(feedback, R.id.phoneNumber, "139000011112");
		AppRun.tap(feedback, R.id.right_txt);
		assertEquals("请输入正确的手机号码", toast());
	}

	/** The view showing exactly that text. */
	private static View withText(View v, String text) {
		// The search goes depth first, through each view and its children in order, and returns
		// the first TextView whose whole text equals text, or null when none does.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
		// For a view that is not a group, the loop condition is false at once.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View found = withText(((ViewGroup) v).getChildAt(i), text);
			if (found != null) return found;
		}
		return null;
	}

	/** Picks a feedback type in the type window and confirms it. */
	private static void chooseType(FeedbackActivity feedback, int radio) {
		AppRun.tap(feedback, R.id.feedback_type);
		// The type window is a PopupWindow, so it is taken from the application shadow, not from
		// the activity's views.
		PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		View types = window.getContentView();
		types.findViewById(radio).performClick();
		types.findViewById(R.id.submit).performClick();
		// Confirming with submit must close the window.
		assertFalse(window.isShowing());
	}
}
