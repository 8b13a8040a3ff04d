/*
 * Robolectric tests for the goods list a search opens, reached through SearchTest.openSearch, with
 * the main screen closed by SearchTest.closeMain after each test. rowViews waits for the
 * RecyclerView's adapter to hold enough items, then lays the list out tall so the rows exist as
 * child views. rows and prices read texts from those views. The tests cover price sorting, the
 * filter drawer, paging and quick add to cart.
 */
package com.cynonor.view.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.cynonor.view.AppRun;
import com.cynonor.view.R;
import com.cynonor.view.cache.CartCacheUtil;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The goods list a search opens: sort, filter drawer, paging, quick add to cart. */
@RunWith(RobolectricTestRunner.class)
public class ProductListTest {

	@After
	public void close() {
		SearchTest.closeMain();
	}


	/** Searches for the keyword from the home header and returns the list it opens. */
	static ProductListActivity search(String keyword) {
		SearchActivtiy search = SearchTest.openSearch();
		((EditText) search.findViewById(R.id.search_txt)).setText(keyword);
		// Tapping top_search_txt runs the search typed into search_txt and starts the goods list.
		AppRun.tap(search, R.id.top_search_txt);
		return AppRun.next();
	}

	/** The rows of a RecyclerView once it holds at least min of them, laid out tall enough to show all. */
	static List<View> rowViews(Activity a, int listId, int min) {
		RecyclerView rv = a.findViewById(listId);
		// The adapter count is checked first, since rows exist as child views only after the data
		// has arrived and the list is laid out.
		AppRun.until(() -> rv.getAdapter().getItemCount() >= min);
		AppRun.until(() -> true);
		// At 20000 pixels tall, every row the adapter holds can be laid out at once, so no
		// scrolling is needed to reach them.
		rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
		rv.layout(0, 0, 480, 20000);
		List<View> out = new ArrayList<View>();
		for (int i = 0; i < rv.getChildCount(); i++) out.add(rv.getChildAt(i));
		return out;
	}

	static List<String> rows(Activity a, int textId, int min) {
		List<String> out = new ArrayList<String>();
		for (View row : rowViews(a, R.id.goods_list_view, min)) out.add(((TextView) row.findViewById(textId)).getText().toString());
		return out;
	}

	static List<Double> prices(Activity a) {
		List<Double> out = new ArrayList<Double>();
		// Each price text is parsed as a Double; a text that is not a number throws
		// NumberFormatException.
		for (String p : rows(a, R.id.price_txt, 1)) out.add(Double.valueOf(p));
		return out;
	}

	@Test
	public void sortAndFilterChangeTheOrder() {
		ProductListActivity list = search("酒");
		List<Double> listed = prices(list);
		// The list is read again after each tap, since sorting reloads it.
		AppRun.tap(list, R.id.price_rb); // first tap: dearest first
		List<Double> down = prices(list);
		assertEquals(Double.valueOf(1899), down.get(0));
		for (int i = 1; i < down.size(); i++) assertTrue(down.get(i - 1) >= down.get(i));
		assertTrue(!listed.equals(down));
		AppRun.tap(list, R.id.price_rb); // again: cheapest first
		assertEquals(Double.valueOf(19.9), prices(list).get(0));

		AppRun.tap(list, R.id.popularity_rb); // 筛选 opens the drawer with the server's groups
		List<View> groups = rowViews(list, R.id.lv_filter, 2);
		assertEquals("价格", ((TextView) groups.get(1).findViewById(R.id.txt_filter_name)).getText().toString());
		groups.get(1).performClick();
		// Choosing the price group fills the child list with its ranges, and the second range is
		// the one picked.
		List<View> ranges = rowViews(list, R.id.lv_child_filter, 4);
		assertEquals("200-499", ((TextView) ranges.get(1).findViewById(R.id.child_name)).getText().toString());
		ranges.get(1).findViewById(R.id.child_name).performClick();
		AppRun.tap(list, R.id.txt_filter_ok);
		List<Double> filtered = prices(list);
		assertEquals(Double.valueOf(209), filtered.get(0)); // still cheapest first, 200 to 499.99 only
		// The range is checked as half open: at least 200 and below 500.
		for (double p : filtered) assertTrue(String.valueOf(p), p >= 200 && p < 500);
		assertTrue(filtered.size() < down.size());
	}

	@Test
	public void quickAddToCartCountsOnTheMainScreenBadge() {
		ProductListActivity list = search("玻汾");
		TextView badge = MainActivity.activity.findViewById(R.id.CardCount);
		// The count is read from the cart cache before the tap, so the badge must show one more.
		int before = CartCacheUtil.getGoodsNum();
		rowViews(list, R.id.goods_list_view, 1).get(0).findViewById(R.id.imv_cart).performClick();
		AppRun.until(() -> badge.isShown() && badge.getText().toString().equals(String.valueOf(before + 1)));
		assertEquals("添加购物车成功", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pagingStopsAfterTheLastPage() {
		ProductListActivity list = search("酒"); // all 30 goods: two full pages of 15
		RecyclerView rv = list.findViewById(R.id.goods_list_view);
		// Waits for the full first page, then lays the list out only 800 pixels tall so scrolling
		// can reach its end.
		rowViews(list, R.id.goods_list_view, 15);
		rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		rv.layout(0, 0, 480, 800);
		rv.scrollBy(0, 100000);
		// Scrolling to the end loads the second page, making 30 items.
		AppRun.until(() -> rv.getAdapter().getItemCount() == 30);
		rv.scrollBy(0, 100000); // the third page comes back empty: the end
		// The list's tag reaching "2" marks that the empty third page ended paging.
		AppRun.until(() -> "2".equals(String.valueOf(rv.getTag())));
		// Scrolling up and down again must not load another page: the tag and the count stay the
		// same.
		rv.scrollBy(0, -300);
		rv.scrollBy(0, 100000);
		assertEquals("no request after the last page", "2", String.valueOf(rv.getTag()));
		assertEquals(30, rv.getAdapter().getItemCount());
	}

	@Test
	public void theDiscountIsShownToOneDecimalInListGridAndDetail() {
		ProductListActivity list = search("王子酒"); // 168 of 198: 8.48
		assertEquals("8.5", rows(list, R.id.discount_txt, 1).get(0));
		// chang_view_button_imv switches to the grid, where the discount is shown with a trailing
		// "折".
		AppRun.tap(list, R.id.chang_view_button_imv);
		assertEquals("8.5折", rows(list, R.id.discount_txt, 1).get(0));
		rowViews(list, R.id.goods_list_view, 1).get(0).performClick();
		GoodsDetailActivity d = AppRun.next();
		AppRun.until(() -> d.findViewById(R.id.txt_discount) != null);
		assertEquals("8.5折", GoodsDetailTest.text(d, R.id.txt_discount));
	}
}
