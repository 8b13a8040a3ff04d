/*
 * Tests the cart tab on the main screen: goods go in through the goods detail screen's add button,
 * as a person would add them. showCart waits until the checkout button counts the expected units.
 * Rows are found by forcing a layout and walking the view tree for matching views, so each lookup
 * sees what the list currently shows. Quantities change through the row's number dialog, and
 * deletion is tried both by swiping a row and through edit mode.
 */
package com.cynonor.view.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import com.cynonor.view.AppContext;
import com.cynonor.view.AppRun;
import com.cynonor.view.R;
import com.cynonor.view.cache.CartCacheUtil;
import com.cynonor.view.ui.weget.DeleteListView;
import com.cynonor.view.ui.weget.GoodsNumEditDailog;
import com.cynonor.view.ui.weget.SlideLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The cart tab (ui.fragment.ShoppingCartFragment): lines, promotions, quantity, delete, badge. */
@RunWith(RobolectricTestRunner.class)
public class CartTest {

	/** Ends the home page's carousel thread, as its fragment's onDestroy does (Robolectric destroys no screen). */
	@After
	public void stopCarousel() {
		AppRun.stopCarousel();
	}

	@Test
	public void addTwoGoodsAndChangeAQuantity() {
		MainActivity main = mainScreen();
		add(main, "P2004");
		add(main, "P1002");
		showCart(main, 2);
		// One line at 4 plus the other at 1 makes the 5 units the next wait expects.
		setQuantity(main, "奔富 洛神山庄 霞多丽干白葡萄酒 750ml", 4);
		showCart(main, 5);
		// The tab badge counts units, not lines.
		assertEquals("5", text(main, R.id.CardCount));
	}

	@Test
	public void deleteLinesBySlidingAndInEditModeThenGoShopping() {
		MainActivity main = mainScreen();
		add(main, "P1002");
		add(main, "P4002");
		showCart(main, 2);
		SlideLayout slid = row(main, "茅台王子酒 53度 500ml");
		DeleteListView list = main.findViewById(R.id.car_lv);
		// The swipe runs along the row's vertical middle.
		float y = slid.getTop() + slid.getHeight() / 2f;
		// A leftward drag from x 400 through 300 to 100, ending with the finger lifted, reveals
		// the row's delete button.
		for (int[] step : new int[][] { { MotionEvent.ACTION_DOWN, 400 }, { MotionEvent.ACTION_MOVE, 300 }, { MotionEvent.ACTION_MOVE, 100 },
				{ MotionEvent.ACTION_UP, 100 } })
			list.dispatchTouchEvent(MotionEvent.obtain(0, 0, step[0], step[1], y, 0));
		// The first delete view that is visible; hidden delete views of other rows are skipped.
		all(slid, v -> "删除".equals(texts(v)) && v.isShown()).get(0).performClick();
		showCart(main, 1);
		assertNull(rowOrNull(main, "茅台王子酒 53度 500ml"));

		tap(main, R.id.left_txt); // 编辑
		SlideLayout edited = row(main, "古越龙山 清醇三年 500ml");
		// In edit mode this control on the row brings up the row's delete view that is tapped
		// next.
		tap(edited, R.id.edit_jian_imv);
		all(edited, v -> "删除".equals(texts(v)) && v.isShown()).get(0).performClick();
		// the delete's own answer too (a cart load can show the empty cart first), else it lands in the next test
		AppRun.until(() -> main.findViewById(R.id.empty_layout).isShown() && !ShadowDialog.getLatestDialog().isShowing());
		// With the cart empty the badge is hidden.
		assertFalse(main.findViewById(R.id.CardCount).isShown());
		tap(main, R.id.gotoshopping); // 去逛逛
		assertTrue(((RadioButton) main.findViewById(R.id.tab_home)).isChecked());
	}

	@Test
	public void promotionGroupsAndTheirGift() {
		MainActivity main = mainScreen();
		add(main, "P2004"); // 满299减30
		add(main, "P1008"); // 满500赠酒具一套
		showCart(main, 2);
		assertEquals("活动商品满299元，减30元", text(row(main, "奔富 洛神山庄 霞多丽干白葡萄酒 750ml"), R.id.reduction_txt));
		assertFalse(row(main, "泸州老窖 特曲 52度 500ml").findViewById(R.id.manlijian_layout).isShown());
		setQuantity(main, "奔富 洛神山庄 霞多丽干白葡萄酒 750ml", 4);
		showCart(main, 5);
		setQuantity(main, "泸州老窖 特曲 52度 500ml", 2);
		// Units are 4 plus 2 plus the one gift.
		showCart(main, 7); // the gift counts too
		assertEquals("活动商品已满299元，已减30元", text(row(main, "奔富 洛神山庄 霞多丽干白葡萄酒 750ml"), R.id.reduction_txt));
		List<String> rows = new ArrayList<String>();
		// The tree walk visits parents before children and rows in list order, so the list holds
		// titles and gift names as they appear from the top.
		for (View v : all(main.findViewById(R.id.car_lv), v -> v.getId() == R.id.title_txt || v.getId() == R.id.gifts_txt))
			rows.add(((TextView) v).getText().toString());
		assertEquals(Arrays.asList("泸州老窖 特曲 52度 500ml", "奔富 洛神山庄 霞多丽干白葡萄酒 750ml", "酒具一套"), rows);
	}

	@Test
	public void aQuantityOverTheStockIsRefusedAndTheCartStaysAsItWas() {
		MainActivity main = mainScreen();
		add(main, "P2008"); // stock 10
		showCart(main, 1);
		setQuantity(main, "奔富 红酒 礼盒 6支装 750ml", 11);
		// The refusal comes from the server's answer, so the toast is waited for; the cart then
		// still holds 1 unit.
		AppRun.until(() -> "库存不足，仅剩10件".equals(ShadowToast.getTextOfLatestToast()));
		showCart(main, 1);
	}

	// ---- helpers: the main screen, adding from the goods detail, the cart's rows ----

	static MainActivity mainScreen() {
		AppRun.prepare();
		AppContext.getAppContext().setFirstStart();
		MainActivity main = (MainActivity) AppRun.start();
		AppRun.cartLoaded();
		return main;
	}

	/** Opens the goods detail of code and taps 加入购物车, as a person would; waits for the cart count to grow. */
	static void add(Activity from, String code) {
		// Each add must raise the cart count above its earlier value, or the wait below never
		// ends.
		int before = CartCacheUtil.getGoodsNum();
		GoToActivity.toGoodsDetail(from, code);
		Activity detail = AppRun.next();
		// The add button becomes enabled only once the detail screen is ready, so it is tapped
		// only after that.
		AppRun.until(() -> detail.findViewById(R.id.btn_add_sku).isEnabled());
		AppRun.tap(detail, R.id.btn_add_sku);
		AppRun.until(() -> CartCacheUtil.getGoodsNum() > before);
		detail.finish();
	}

	/** Shows the cart tab and waits until it counts n units. */
	static void showCart(MainActivity main, int n) {
		main.toTab(R.id.tab_shopping_cart);
		AppRun.until(() -> {
			// Laid out again on each pass, so the list builds rows for the data that has just
			// arrived.
			layout(main);
			return text(main, R.id.balance_btn).equals("去结算(" + n + ")");
		});
	}

	/** Types a quantity into the row's quantity dialog and confirms it. */
	static void setQuantity(MainActivity main, String name, int n) {
		tap(row(main, name), R.id.edit_num_layout);
		GoodsNumEditDailog dialog = (GoodsNumEditDailog) ShadowDialog.getLatestDialog();
		// The dialog's field takes text, so the quantity is turned into a string.
		dialog.numTxt.setText("" + n);
		dialog.okBtn.performClick();
	}

	static void layout(Activity a) {
		View root = a.getWindow().getDecorView();
		// A ListView creates its row views only during layout, so the window is measured and
		// placed at a fixed 480 by 1600 before any search.
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 1600);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String text(View in, int id) {
		return ((TextView) in.findViewById(id)).getText().toString();
	}

	static String texts(View v) {
		return AppRun.texts(v).trim();
	}

	static SlideLayout rowOrNull(MainActivity main, String name) {
		layout(main);
		// The first row layout whose combined text contains the name; a name that is part of
		// another row's text would match that row too.
		List<View> rows = all(main.findViewById(R.id.car_lv), v -> v instanceof SlideLayout && texts(v).contains(name));
		return rows.isEmpty() ? null : (SlideLayout) rows.get(0);
	}

	static SlideLayout row(MainActivity main, String name) {
		SlideLayout row = rowOrNull(main, name);
		// Fails with a message naming the row that was not found.
		assertTrue("row " + name, row != null);
		return row;
	}

	static void tap(View in, int id) {
		in.findViewById(id).performClick();
		// In CartTest every tap on a view passes through AppRun.until with a condition that is
		// already true.
		AppRun.until(() -> true);
	}

	static void tap(Activity in, int id) {
		AppRun.tap(in, id);
	}

	static List<View> all(View v, Predicate<View> p) {
		List<View> out = new ArrayList<View>();
		collect(v, p, out);
		return out;
	}

	private static void collect(View v, Predicate<View> p, List<View> out) {
		// Checks the view before its children, which gives the top-down order the gift test relies
		// on.
		if (p.test(v)) out.add(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), p, out);
	}
}
