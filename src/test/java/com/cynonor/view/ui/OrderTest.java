package com.cynonor.view.ui;

import static com.cynonor.view.ui.CartTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.app.AlertDialog;
import android.widget.EditText;
import android.content.Intent;

import com.cynonor.view.AppRun;
import com.cynonor.view.R;
import androidx.test.platform.app.InstrumentationRegistry;

import com.alipay.sdk.app.PayTask;
import com.cynonor.view.bean.Coupen;
import com.cynonor.view.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Settlement, payment and my orders (SettlementActivity, pay screens, MyOrderActivtiy, OrderDetailActivity). */
@RunWith(RobolectricTestRunner.class)
public class OrderTest {

	@Test
	public void guestChecksOutAfterLoginWithCouponAndCashOnDelivery() {
		MainActivity main = mainScreen();
		add(main, "P2004");
		add(main, "P1002");
		showCart(main, 2);
		tap(main, R.id.balance_btn);
		signIn(AppRun.next());

		tap(main, R.id.balance_btn);
		SettlementActivity settle = settlement();
		tap(settle, R.id.coupon_empty_layout);
		Activity coupons = AppRun.next();
		AppRun.until(() -> {
			layout(coupons);
			return !all(coupons.getWindow().getDecorView(), v -> v.getTag() instanceof Coupen && v.hasOnClickListeners()).isEmpty();
		});
		all(coupons.getWindow().getDecorView(), v -> v.getTag() instanceof Coupen && v.hasOnClickListeners()).get(0).performClick();
		tap(coupons, R.id.loginout_btn);
		shadowOf(settle).receiveResult(coupons.getIntent(), shadowOf(coupons).getResultCode(), shadowOf(coupons).getResultIntent());
		settled();
		assertTrue(settle.findViewById(R.id.coupon_value_layout).isShown());
		tap(settle, R.id.cash_on_delivery);
		settled();
		tap(settle, R.id.submit);
		PaySuccessActivity done = AppRun.next();
		String no = text(done, R.id.order_code);

		main.toTab(R.id.tab_me);
		tap(main, R.id.pending_deliver);
		assertTrue(orderRow(AppRun.next(), no).contains("待发货"));
	}

	@Test
	public void payOnlineEndsUnpaidThenPaidWhenTheStandInPays() {
		MainActivity main = mainScreen();
		main.toTab(R.id.tab_me);
		tap(main, R.id.login_btn);
		signIn(AppRun.next());
		add(main, "P1002");
		main.toTab(R.id.tab_shopping_cart);
		tap(main, R.id.balance_btn);
		SettlementActivity settle = settlement();
		tap(settle, R.id.zhifubao);
		settled();
		String total = text(settle, R.id.total_zj);
		tap(settle, R.id.submit);
		assertTrue(AppRun.next() instanceof ZhifubaoActivity);
		PayErrorActivity error = AppRun.next();
		String no = text(error, R.id.order_code);
		tap(error, R.id.pay); // retry: still unpaid
		AppRun.until(() -> "支付失败".equals(ShadowToast.getTextOfLatestToast()));
		try {
			WXAPIFactory.setPaymentPaid(true);
			tap(error, R.id.weixing);
			tap(error, R.id.pay);
			WXPayEntryActivity paying = AppRun.next();
			Intent[] answer = new Intent[1]; // WeChat answers to the paying screen, which is on top (single top)
			AppRun.until(() -> (answer[0] = shadowOf(paying.getApplication()).getNextStartedActivity()) != null);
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
		assertTrue(row, row.contains("待支付") && row.contains("￥" + total));
		try {
			PayTask.setPaid(true);
			tap(orderRowView(toPay, no), R.id.action_button);
			AlertDialog choose = (AlertDialog) ShadowDialog.getLatestDialog();
			shadowOf(choose).clickOnItem(0); // 支付宝支付
			assertEquals(no, text(AppRun.next(), R.id.order_code));
		} finally {
			PayTask.setPaid(false);
		}
	}

	/** Types the seeded customer into the login screen and waits until the guest cart was merged. */
	static void signIn(Activity login) {
		assertTrue(login instanceof LoginActivity);
		((EditText) login.findViewById(R.id.user_id_txt)).setText("13800000000");
		((EditText) login.findViewById(R.id.password_txt)).setText("123456");
		ShadowToast.reset();
		tap(login, R.id.login_btn);
		AppRun.until(() -> ShadowToast.getLatestToast() != null);
	}

	/** The settlement screen that the cart opened, once its address and sums are shown. */
	static SettlementActivity settlement() {
		SettlementActivity settle = AppRun.next();
		AppRun.until(() -> text(settle, R.id.name).length() > 0 && !text(settle, R.id.total_zj).isEmpty());
		return settle;
	}

	/** Waits until the settlement's last step (its loading dialog) is done. */
	static void settled() {
		AppRun.until(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	static View orderRowView(Activity list, String no) {
		AppRun.until(() -> {
			layout(list);
			return !all(list.findViewById(R.id.myorder_list), v -> v.getTag() instanceof MyOrderActivtiy.OrderListAdapter.OderHolderView
					&& texts(v).contains(no)).isEmpty();
		});
		return all(list.findViewById(R.id.myorder_list), v -> v.getTag() instanceof MyOrderActivtiy.OrderListAdapter.OderHolderView
				&& texts(v).contains(no)).get(0);
	}

	/** The texts of the row of order no in an order list. */
	static String orderRow(Activity list, String no) {
		return texts(orderRowView(list, no));
	}
}
