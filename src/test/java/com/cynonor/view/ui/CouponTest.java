/*
 * Drives the coupons screen, reached from a logged-in Me tab, and reads its list back as card
 * numbers. The cards helper walks every group row of the list and collects the Coupen tag of each
 * child in that group's coupon layout. The tab helper taps a status tab, settles and reuses cards.
 * Each test opens the screen with AddressTest.loggedIn, takes the started activity from
 * AppRun.next and settles before reading, because the list fills only after its request answers.
 */
package com.cynonor.view.ui;

import static com.cynonor.view.ui.AddressTest.loggedIn;
import static com.cynonor.view.ui.AddressTest.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.cynonor.view.AppRun;
import com.cynonor.view.R;
import com.cynonor.view.bean.Coupen;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Coupons (Me tab "我的优惠券"): the lists by status, activating a code, the help page. */
@RunWith(RobolectricTestRunner.class)
public class CouponTest {

	/**
	 * Runs after each test so the carousel started with the main screen does not carry into the
	 * next test.
	 */
	@After
	public void stopCarousel() {
		AppRun.stopCarousel();
	}

	/** The card numbers of the coupons the list shows, group by group. */
	static List<String> cards(Activity screen) {
		ListView list = screen.findViewById(R.id.order_list);
		List<String> out = new ArrayList<String>();
		for (View group : AddressTest.rows(list)) {
			ViewGroup coupons = group.findViewById(R.id.couponLinearLayout);
			// Order follows the list rows, then the children within each group, so two equal reads
			// mean the same coupons in the same order; a child whose tag is not a Coupen fails the
			// cast.
			for (int i = 0; i < coupons.getChildCount(); i++) out.add(((Coupen) coupons.getChildAt(i).getTag()).getCardNum());
		}
		return out;
	}

	/** Taps a tab and returns what its list shows. */
	static List<String> tab(Activity screen, int id) {
		AppRun.tap(screen, id);
		settle();
		return cards(screen);
	}

	@Test
	public void activateCodeThenUsedCodeRefused() {
		loggedIn(R.id.my_coupons);
		Activity screen = AppRun.next();
		settle();
		// The count taken before activation is the baseline: activation adds exactly one card, and
		// the refused second attempt leaves the count at that same value.
		int before = cards(screen).size();
		((EditText) screen.findViewById(R.id.code_txt)).setText("GIFT50");
		AppRun.tap(screen, R.id.active_btn);
		settle();
		assertEquals("激活成功", ShadowToast.getTextOfLatestToast());
		assertEquals(before + 1, cards(screen).size());

		// The code field still holds the same code, so this second tap submits it again and it
		// must be refused as already used.
		AppRun.tap(screen, R.id.active_btn);
		settle();
		assertEquals("该优惠券码已被使用", ShadowToast.getTextOfLatestToast());
		assertEquals(before + 1, cards(screen).size());
	}

	/** Seed: 8800000003 has expired, 8800000004 was used by an order; the tabs keep apart what can be used, what was used and what expired. */
	@Test
	public void tabsListCouponsByStatus() {
		loggedIn(R.id.my_coupons);
		Activity screen = AppRun.next();
		settle();
		// Declaration order matters here: usable is read from the default tab before any tap, then
		// used and expired are each read after their own tab is tapped.
		List<String> usable = cards(screen), used = tab(screen, R.id.yishiyong), expired = tab(screen, R.id.yiguoqi);
		assertFalse(usable.isEmpty());
		assertTrue(used.contains("8800000004"));
		assertEquals(Collections.singletonList("8800000003"), expired);
		assertTrue(Collections.disjoint(usable, used) && Collections.disjoint(used, expired) && Collections.disjoint(usable, expired));
		// Returning to the first tab must show the same cards in the same order, so switching tabs
		// neither drops nor reorders its coupons.
		assertEquals(usable, tab(screen, R.id.keshiyong));
	}

	@Test
	public void helpPage() {
		loggedIn(R.id.my_coupons);
		Activity screen = AppRun.next();
		AppRun.tap(screen, R.id.help_button_imv);
		CouponsHelpActiviy help = AppRun.next();
		WebView page = help.findViewById(R.id.coupons_help);
		// Compares the raw data last handed to the web view's loadData with the string resource,
		// so the page must show that resource unchanged.
		assertEquals(help.getString(R.string.coupons_help), shadowOf(page).getLastLoadData().data);
	}
}
