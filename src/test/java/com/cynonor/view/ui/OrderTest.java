/*
 * Robolectric tests for checkout, from the cart through SettlementActivity and the payment screens
 * to the order lists, order detail and delivery tracking. They are built on CartTest's static
 * helpers such as mainScreen, add, tap, text, texts, layout and all. A customer is either
 * registered fresh by newCustomer through the app's own Api calls, or a seeded mobile whose orders
 * the server already holds. The helpers keep a fixed order: settlement waits for the address and
 * total, and settled waits for the latest loading dialog to close after each change. Payment
 * results are switched by static flags on WXAPIFactory and PayTask, which are reset in finally
 * blocks so later tests see unpaid payments again.
 */
package com.cynonor.view.ui;

import static com.cynonor.view.ui.CartTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;

import androidx.test.platform.app.InstrumentationRegistry;

import cn.brisarex.http.Response;

import com.alipay.sdk.app.PayTask;
import com.cynonor.stub.ShopServer;
import com.cynonor.view.AppContext;
import com.cynonor.view.AppRun;
import com.cynonor.view.R;
import com.cynonor.view.api.Api;
import com.cynonor.view.bean.CarGoods;
import com.cynonor.view.bean.Coupen;
import com.cynonor.view.cache.CacheLoginUtil;
import com.cynonor.view.cache.CartCacheUtil;
import com.cynonor.view.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.Random;
import java.util.function.Consumer;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Settlement, payment and my orders (SettlementActivity, pay screens, MyOrderActivtiy, OrderDetailActivity, WuliuActivity). */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {

	@After
	public void stopCarousel() {
		// This runs after every test, failed ones included.
		AppRun.stopCarousel();
	}

	@Test
	public void guestChecksOutAfterLoginWithCouponAndCashOnDelivery() throws Exception {
		MainActivity main = mainScreen();
		String mobile = newCustomer();
		// Both products go into the cart while the user is still a guest.
		add(main, "P2004");
		add(main, "P1002");
		showCart(main, 2);
		// As a guest, the checkout button opens the login screen first; the second tap, after
		// login, opens the settlement.
		tap(main, R.id.balance_btn);
		signIn(AppRun.next(), mobile);

		tap(main, R.id.balance_btn);
		SettlementActivity settle = settlement();
		tap(settle, R.id.goods_list); // 商品清单: the guest's lines came along
		String goods = texts(settle.findViewById(R.id.goods_layout));
		assertTrue(goods, goods.contains("奔富 洛神山庄 霞多丽干白葡萄酒 750ml") && goods.contains("茅台王子酒 53度 500ml"));
		pickCoupon(settle);
		tap(settle, R.id.cash_on_delivery);
		// Picking cash on delivery reprices the order, so the total is read only after its loading
		// dialog has closed.
		settled();
		assertEquals("257.00", text(settle, R.id.total_zj));
		tap(settle, R.id.submit);
		PaySuccessActivity done = AppRun.next();
		String no = text(done, R.id.order_code);
		tap(done, R.id.look_order);
		OrderDetailActivity detail = AppRun.next();
		// The detail loads asynchronously, so the test waits until it shows the order code from
		// the success screen.
		AppRun.until(() -> text(detail, R.id.order_code).equals(no));
		assertEquals("货到付款", text(detail, R.id.payment_type));
		assertEquals("-￥10.00", text(detail, R.id.txt_yhq_price));

		main.toTab(R.id.tab_me);
		tap(main, R.id.pending_deliver);
		// The new cash-on-delivery order is listed under pending delivery.
		View row = orderRowView(AppRun.next(), no);
		assertTrue(texts(row).contains("待发货"));
		tap(row, R.id.action_button); // 查看物流
		WuliuActivity steps = AppRun.next();
		AppRun.until(() -> {
			// The tracking list is laid out again on each poll so newly loaded rows become child
			// views.
			layout(steps);
			return texts(steps.findViewById(R.id.list_lv)).startsWith("货到付款订单已确认，等待发货");
		});
	}

	@Test
	public void payOnlineEndsUnpaidThenPaidWhenTheStandInPays() throws Exception {
		MainActivity main = signedIn(null);
		PayErrorActivity error = unpaidOrder(main, "P1002");
		String no = text(error, R.id.order_code);
		// The first retry still uses Alipay, whose PayTask flag is off, so the order stays unpaid.
		tap(error, R.id.pay); // retry: still unpaid
		AppRun.until(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
		try {
			// The flag is set inside try, so the finally block resets it even if an assertion
			// fails.
			WXAPIFactory.setPaymentPaid(true);
			tap(error, R.id.weixing);
			tap(error, R.id.pay);
			WXPayEntryActivity paying = AppRun.next();
			Intent[] answer = new Intent[1]; // WeChat answers to the paying screen, which is on top (single top)
			AppRun.until(() -> (answer[0] = shadowOf(paying.getApplication()).getNextStartedActivity()) != null);
			InstrumentationRegistry.getInstrumentation().callActivityOnPause(paying); // behind WeChat, it saves the order
			Robolectric.buildActivity(WXPayEntryActivity.class, answer[0]).create(); // the answer reaches a new one
			// The new instance restores the order that the paused screen saved, so it shows the
			// same order code.
			assertEquals(no, text(AppRun.next(), R.id.order_code));
			// The answer then reaches the original screen as a new intent, which leads to the
			// success screen.
			InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(paying, answer[0]);
			PaySuccessActivity paid = AppRun.next();
			assertEquals(no, text(paid, R.id.order_code));
		} finally {
			WXAPIFactory.setPaymentPaid(false);
		}
		main.toTab(R.id.tab_me);
		tap(main, R.id.pending_payment);
		MyOrderActivtiy toPay = AppRun.next();
		String row = orderRow(toPay, no);
		assertTrue(row, row.contains("待支付") && row.contains("￥168.00"));
		try {
			// With PayTask paid, choosing Alipay from the order list's pay dialog completes the
			// order.
			PayTask.setPaid(true);
			tap(orderRowView(toPay, no), R.id.action_button); // 立即支付
			shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0); // 支付宝支付
			assertEquals(no, text(AppRun.next(), R.id.order_code));
		} finally {
			PayTask.setPaid(false);
		}
	}

	@Test
	public void aPayWayPickedOnThePayErrorScreenIsOnlyRecorded() throws Exception {
		MainActivity main = signedIn(null);
		PayErrorActivity error = unpaidOrder(main, "P1002");
		String no = text(error, R.id.order_code);
		tap(error, R.id.cash_on_delivery); // nothing goes to the server until 重新支付
		settled();
		main.toTab(R.id.tab_me);
		tap(main, R.id.pending_payment);
		// The order is still listed as unpaid, so picking a pay way alone changed nothing on the
		// server.
		assertTrue(orderRow(AppRun.next(), no).contains("待支付"));
	}

	@Test
	public void cancelAnUnpaidOrderFromItsDetail() throws Exception {
		MainActivity main = signedIn(null);
		PayErrorActivity error = unpaidOrder(main, "P4003");
		String no = text(error, R.id.order_code);
		tap(error, R.id.back_imv); // to the orders to pay
		orderRowView(AppRun.next(), no).performClick();
		OrderDetailActivity detail = AppRun.next();
		AppRun.until(() -> text(detail, R.id.order_code).equals(no));
		String shown = texts(detail.getWindow().getDecorView());
		assertTrue(shown, shown.contains("塔牌 八年陈花雕酒 500ml") && shown.contains("长安街1号") && shown.contains("￥65.00")
				&& shown.contains("支付宝") && shown.contains("示例公司"));
		tap(detail, R.id.pay); // pay again: the stand-in leaves it unpaid
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
		AppRun.until(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
		((ViewGroup) detail.findViewById(R.id.goods_list)).getChildAt(0).performClick();
		assertEquals("P4003", shadowOf(detail).getNextStartedActivity().getStringExtra("code"));

		// The real handler is kept so that the finally block can put it back after the failure
		// handler.
		ShopServer.Call cancel = AppRun.serverCall("cancelOrder");
		try {
			// Every cancelOrder request now throws on the server side, and the app shows this as a
			// network error.
			ShopServer.start().on("cancelOrder", q -> {
				throw new IllegalStateException("down"); // the network fails
			});
			tap(detail, R.id.cancle_order);
			((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			AppRun.until(() -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));
			assertFalse(ShadowDialog.getLatestDialog().isShowing()); // the loading dialog is gone
		} finally {
			ShopServer.start().on("cancelOrder", cancel);
		}
		// With the real handler back, the same cancel succeeds and the cancel button is hidden.
		tap(detail, R.id.cancle_order);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppRun.until(() -> "订单已取消".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(detail.findViewById(R.id.cancle_order).isShown());
		tap(main, R.id.my_order);
		tap(AppRun.next(), R.id.right_txt); // 取消的订单
		assertTrue(orderRow(AppRun.next(), no).contains("取消"));
	}

	@Test
	public void buyAnOrderAgainPutsItsLinesIntoTheCart() throws Exception {
		MainActivity main = signedIn("13800000000");
		// Units are counted before the reorder, because the seeded customer's cart may already
		// hold P1002.
		int before = units("P1002");
		tap(main, R.id.pending_evaluation);
		// "201601010001" is a seeded completed order of this customer; buying it again adds two
		// units of P1002.
		View row = orderRowView(AppRun.next(), "201601010001");
		assertTrue(texts(row).contains("交易成功"));
		tap(row, R.id.action_button); // 再次购买
		AppRun.until(() -> units("P1002") == before + 2);
		// The reorder switches the main screen to the cart tab.
		assertTrue(((RadioButton) main.findViewById(R.id.tab_shopping_cart)).isChecked());
		// The cart row is found by product name, and the test polls until its quantity field shows
		// the new total.
		AppRun.until(() -> {
			View line = rowOrNull(main, "茅台王子酒 53度 500ml");
			return line != null && text(line, R.id.num_edt).equals("" + (before + 2));
		});
	}

	@Test
	public void settlementSumsFollowDeliveryWayTimeAndCoupon() throws Exception {
		MainActivity main = signedIn(null);
		add(main, "P2004");
		main.toTab(R.id.tab_shopping_cart);
		tap(main, R.id.balance_btn);
		SettlementActivity settle = settlement();
		AppRun.until(() -> !text(settle, R.id.zhekouTextView).isEmpty()); // the activity message answers on its own
		assertEquals("还差200.00元可享受满299元减30元；", text(settle, R.id.zhekouTextView));

		tap(settle, R.id.delivery_way_layout);
		// EMS changes the postage, and the postage changes the total.
		pickOnWheel("EMS");
		assertEquals("￥20.00", text(settle, R.id.post_free));
		assertEquals("119.00", text(settle, R.id.total_zj));
		tap(settle, R.id.cash_on_delivery); // EMS does not collect cash
		// Cash on delivery is refused for EMS with a toast, and Alipay stays selected.
		AppRun.until(() -> "该配送方式不支持货到付款".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(((RadioButton) settle.findViewById(R.id.zhifubao)).isChecked());
		tap(settle, R.id.type_time);
		pickOnWheel("只双休日、假日送货");
		assertEquals("只双休日、假日送货", text(settle, R.id.type_time));

		pickCoupon(settle);
		assertEquals("使用优惠券抵￥10.00", text(settle, R.id.coupon_message));
		assertEquals("-￥10.00", text(settle, R.id.coupon_price));
		// The 10.00 coupon comes off the EMS total: 119.00 − 10.00 = 109.00.
		assertEquals("109.00", text(settle, R.id.total_zj));
		tap(settle, R.id.cancel_coupon);
		settled();
		// Cancelling the coupon restores 119.00 and shows the empty coupon row again.
		assertEquals("119.00", text(settle, R.id.total_zj));
		assertTrue(settle.findViewById(R.id.coupon_empty_layout).isShown());
	}

	@Test
	public void orderListsShowTheOrdersOfTheirState() throws Exception {
		MainActivity main = signedIn("13800000000");
		int[] entries = { R.id.pending_payment, R.id.pending_deliver, R.id.pending_evaluation, R.id.my_order };
		// states lines up with entries by index; null, for the all-orders entry, skips the check
		// of each row's state.
		String[] states = { "待支付", "待发货", "交易成功", null };
		for (int i = 0; i < entries.length; i++) {
			tap(main, entries[i]);
			MyOrderActivtiy list = AppRun.next();
			String state = states[i];
			if (state != null)
				for (View row : rows(list))
					assertEquals(state, text(row, R.id.status_txt));
			// The seeded completed order 201601010001 must appear under pending evaluation (index
			// 2) and under all orders (index 3).
			if (i >= 2) orderRowView(list, "201601010001");
			if (i == 3) {
				// The all-orders list also holds the cancelled order 201601150002, which the
				// cancelled list must show as well.
				orderRowView(list, "201601150002");
				tap(list, R.id.right_txt); // 取消的订单
				MyOrderActivtiy cancelled = AppRun.next();
				orderRowView(cancelled, "201601150002");
				for (View row : rows(cancelled))
					assertEquals("取消", text(row, R.id.status_txt));
			}
		}
		tap(main, R.id.pending_received); // nothing is shipped
		MyOrderActivtiy none = AppRun.next();
		AppRun.until(() -> none.findViewById(R.id.nullRL).isShown());
	}

	// ---- helpers ----

	/** A new customer (password 123456) registered through the app's calls, with a default address and a 10-yuan coupon. */
	static String newCustomer() throws JSONException {
		// The fresh customer is registered through the app's own Api calls, as the app itself
		// would do it.
		AppContext ac = AppContext.getAppContext();
		// %08d pads the random number to eight digits after "139", so 42 gives "13900000042",
		// always eleven digits.
		String mobile = String.format("139%08d", new Random().nextInt(100000000));
		// The verification code is read back from the answer of sendPhoneMail and then given to
		// regUser.
		String code = call(l -> Api.sendPhoneMail(mobile, null, ac, l, null)).getJSONObject("MobileShow").getString("Code");
		// The token from registration is used for both the default address and binding coupon C10.
		String token = call(l -> Api.regUser(mobile, "123456", mobile, code, ac, l, null)).getJSONObject("User").getString("token");
		call(l -> Api.addUserAddress(token, "李四", "长安街1号", "110000", "110100", "110105", mobile, mobile, "", "1", ac, l, null));
		call(l -> Api.getBindCoupon(token, "C10", ac, l, null));
		return mobile;
	}

	static JSONObject call(Consumer<Response.Listener<String>> request) throws JSONException {
		// The one-slot array lets the listener lambda store the answer, since a lambda cannot
		// assign a local variable.
		String[] answer = new String[1];
		request.accept(r -> answer[0] = r);
		// The test polls until the listener has run; the answer is then parsed, and an answer that
		// is not a JSON object throws JSONException.
		AppRun.until(() -> answer[0] != null);
		return new JSONObject(answer[0]);
	}

	/** Types the customer into the login screen and waits until the guest cart was merged. */
	static void signIn(Activity login, String mobile) {
		assertTrue(login instanceof LoginActivity);
		((EditText) login.findViewById(R.id.user_id_txt)).setText(mobile);
		((EditText) login.findViewById(R.id.password_txt)).setText("123456");
		// Toasts are reset first, so the wait below ends only on a toast shown after this login.
		ShadowToast.reset();
		tap(login, R.id.login_btn);
		AppRun.until(() -> ShadowToast.getLatestToast() != null);
	}

	/** The main screen with a customer (a new one when mobile is null) signed in from the Me tab, and the customer's cart loaded. */
	static MainActivity signedIn(String mobile) throws JSONException {
		MainActivity main = mainScreen();
		// A null mobile registers a new customer; any other mobile must already exist with
		// password 123456, the one signIn types.
		String who = mobile == null ? newCustomer() : mobile;
		main.toTab(R.id.tab_me);
		tap(main, R.id.login_btn);
		signIn(AppRun.next(), who);
		InstrumentationRegistry.getInstrumentation().callActivityOnResume(main); // back from the login screen
		// The test waits until the cached cart belongs to the logged-in customer, not to the
		// guest.
		AppRun.until(() -> CartCacheUtil.getCartCacheObject() != null
				&& CartCacheUtil.getCartCacheObject().getUserId().equals(CacheLoginUtil.getCacheCustomerId()));
		return main;
	}

	/** Units of a product in the cached cart. */
	static int units(String sku) {
		// Sums the units of every cart line with that sku and returns 0 when none match; the
		// cached cart must not be null.
		int n = 0;
		for (CarGoods g : CartCacheUtil.getCartCacheObject().getCartCacheBaselist())
			if (sku.equals(g.getSkuId())) n += g.getNum();
		return n;
	}

	/** Checks out one product with an invoice and Alipay, which the stand-in leaves unpaid: the pay-error screen. */
	static PayErrorActivity unpaidOrder(MainActivity main, String code) {
		add(main, code);
		main.toTab(R.id.tab_shopping_cart);
		tap(main, R.id.balance_btn);
		SettlementActivity settle = settlement();
		// Alipay is picked explicitly, and settled waits for the repricing before the invoice
		// title is typed.
		tap(settle, R.id.zhifubao);
		settled();
		((EditText) settle.findViewById(R.id.receipt)).setText("示例公司"); // invoice title
		tap(settle, R.id.submit);
		// Submitting starts the Alipay screen first, and the pay-error screen is the next one
		// started.
		assertTrue(AppRun.next() instanceof ZhifubaoActivity);
		return AppRun.next();
	}

	/** The settlement screen that the cart opened, once its address and sums are shown. */
	static SettlementActivity settlement() {
		SettlementActivity settle = AppRun.next();
		// The address name and the total arrive asynchronously, so both must be non-empty before
		// settled is checked.
		AppRun.until(() -> text(settle, R.id.name).length() > 0 && !text(settle, R.id.total_zj).isEmpty());
		settled();
		return settle;
	}

	/** Waits until the settlement's last step (its loading dialog) is done. */
	static void settled() {
		// The latest dialog is looked up again on each poll, so a dialog opened after the call is
		// also waited for; a dialog must have been shown before.
		AppRun.until(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	/** Picks the first usable coupon in the coupon screen the settlement opens, and hands it back. */
	static void pickCoupon(SettlementActivity settle) {
		tap(settle, R.id.coupon_empty_layout);
		Activity coupons = AppRun.next();
		AppRun.until(() -> {
			layout(coupons);
			// Coupon rows are told apart by a Coupen tag together with a click listener, and the
			// screen is laid out on each poll until one exists.
			return !all(coupons.getWindow().getDecorView(), v -> v.getTag() instanceof Coupen && v.hasOnClickListeners()).isEmpty();
		});
		all(coupons.getWindow().getDecorView(), v -> v.getTag() instanceof Coupen && v.hasOnClickListeners()).get(0).performClick();
		// loginout_btn on the coupon screen confirms the choice and sets its result.
		tap(coupons, R.id.loginout_btn);
		// The coupon screen's result is handed to the settlement by hand through receiveResult,
		// with the coupon screen's own start Intent, so the settlement applies the coupon.
		shadowOf(settle).receiveResult(coupons.getIntent(), shadowOf(coupons).getResultCode(), shadowOf(coupons).getResultIntent());
		settled();
	}

	/** Taps an item of the open wheel and confirms it. */
	static void pickOnWheel(String item) {
		// The wheel is the latest PopupWindow, so it must be the one opened by the tap just
		// before.
		View wheel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// A view counts only if its text equals the item exactly and it has a click listener.
		all(wheel, v -> item.equals(texts(v)) && v.hasOnClickListeners()).get(0).performClick();
		tap(wheel, R.id.confirmation);
		settled();
	}

	static java.util.List<View> rows(Activity list) {
		layout(list);
		// Order rows are the views whose tag is the list adapter's row holder; the list is laid
		// out first so all rows exist.
		return all(list.findViewById(R.id.myorder_list), v -> v.getTag() instanceof MyOrderActivtiy.OrderListAdapter.OderHolderView);
	}

	static View orderRowView(Activity list, String no) {
		// The test polls, laying out again each time, until a row whose texts contain the order
		// number appears.
		AppRun.until(() -> {
			layout(list);
			return !all(list.findViewById(R.id.myorder_list), v -> v.getTag() instanceof MyOrderActivtiy.OrderListAdapter.OderHolderView
					&& texts(v).contains(no)).isEmpty();
		});
		// The search is repeated after the wait to return the first matching row.
		return all(list.findViewById(R.id.myorder_list), v -> v.getTag() instanceof MyOrderActivtiy.OrderListAdapter.OderHolderView
				&& texts(v).contains(no)).get(0);
	}

	/** The texts of the row of order no in an order list. */
	static String orderRow(Activity list, String no) {
		return texts(orderRowView(list, no));
	}
}
