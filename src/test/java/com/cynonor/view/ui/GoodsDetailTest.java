/*
 * Exercises the goods detail screen under Robolectric: opening it from a search list, from the
 * main screen or straight from an intent, then checking name and prices, pictures, favourites
 * after login, comments by level, the picture-and-text page, sold-out state, browsing history and
 * flash-sale display. The two open helpers differ only in how the activity starts, and both end in
 * loaded, which waits for the name view and content layout before a test reads anything. The text
 * helper returns a TextView's string, and layout gives the window a fixed 480 by 800 size so that
 * the picture pager can create its pages.
 */
package com.cynonor.view.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cynonor.view.AppRun;
import com.cynonor.view.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The goods detail screen: product, favourite, cart, comments, picture-and-text, and its rules. */
@RunWith(RobolectricTestRunner.class)
public class GoodsDetailTest {

	/**
	 * Each test ends by closing the main screen through SearchTest's helper.
	 */
	@After
	public void close() {
		SearchTest.closeMain();
	}


	/** Opens the product as the lists do, and waits until it is shown. */
	static GoodsDetailActivity open(Activity from, String code) {
		// GoToActivity.toGoodsDetail only starts the screen; AppRun.next then yields that started
		// activity, which loaded waits on.
		GoToActivity.toGoodsDetail(from, code);
		GoodsDetailActivity d = AppRun.next();
		return loaded(d);
	}

	/** Opens the product with these extras, straight from its intent. */
	static GoodsDetailActivity open(Intent extras) {
		// AppRun.prepare runs before the activity is built, and the intent's class is set here, so
		// callers pass only extras such as code, FlashID and flashtype.
		AppRun.prepare();
		extras.setClass(RuntimeEnvironment.getApplication(), GoodsDetailActivity.class);
		return loaded(Robolectric.buildActivity(GoodsDetailActivity.class, extras).setup().get());
	}

	private static GoodsDetailActivity loaded(GoodsDetailActivity d) {
		// The first wait needs both the product name view and the content layout present; the
		// second runs AppRun.until once more with a condition that holds at once.
		AppRun.until(() -> d.findViewById(R.id.txt_product_name) != null && d.findViewById(R.id.content_layout) != null);
		AppRun.until(() -> true);
		return d;
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void layout(Activity a) {
		// Measuring and laying out the decor view at an exact 480 by 800 gives the ViewPager a
		// size, so it can add the page children that the picture check reads.
		View root = a.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 480, 800);
	}

	@Test
	public void aProductOpenedFromAListShowsItsNamePriceAndPictures() {
		ProductListActivity list = ProductListTest.search("国窖");
		// rowViews is asked for one row here; clicking that first row opens its detail screen,
		// which AppRun.next then returns.
		ProductListTest.rowViews(list, R.id.goods_list_view, 1).get(0).performClick();
		GoodsDetailActivity d = loaded(AppRun.next());
		assertEquals("国窖1573 52度 500ml", text(d, R.id.txt_product_name));
		assertEquals("1039.00", text(d, R.id.txt_price));
		assertEquals("1199.00", text(d, R.id.txt_saleprice));
		layout(d);
		ViewPager pictures = d.findViewById(R.id.image_pager);
		assertEquals(3, pictures.getAdapter().getCount());
		AppRun.until(() -> {
			View shown = pictures.getChildAt(0);
			// Until the picture arrives, the first page may be missing or may hold a drawable that
			// is not a BitmapDrawable; both cases keep the wait going instead of failing.
			if (shown == null || !(((android.widget.ImageView) shown).getDrawable() instanceof BitmapDrawable)) return false;
			Bitmap picture = ((BitmapDrawable) ((android.widget.ImageView) shown).getDrawable()).getBitmap();
			return picture != null && picture.getWidth() == 120; // the server's picture (none while it loads)
		});
	}

	@Test
	public void aFavouriteIsFoundInTheFavouritesList() {
		MainActivity main = SearchTest.main();
		GoodsDetailActivity d = open(main, "P4004");
		AppRun.tap(d, R.id.collection_btn); // not logged in: the login screen first
		Activity login = AppRun.next();
		((EditText) login.findViewById(R.id.user_id_txt)).setText("13800000000");
		((EditText) login.findViewById(R.id.password_txt)).setText("123456");
		AppRun.tap(login, R.id.login_btn);
		// The login screen finishes on success; only then is the favourite button tapped again,
		// this time as a logged-in user.
		AppRun.until(login::isFinishing);
		AppRun.tap(d, R.id.collection_btn);
		AppRun.until(() -> text(d, R.id.collection_btn).equals("已收藏"));

		main.toTab(R.id.tab_me);
		// The Me tab builds its views after the switch, so the test waits for the favourites entry
		// before tapping it.
		AppRun.until(() -> main.findViewById(R.id.my_collection) != null);
		AppRun.tap(main, R.id.my_collection);
		Activity favourites = AppRun.next();
		ListView rows = favourites.findViewById(R.id.list_lv);
		AppRun.until(() -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0);
		List<String> names = new ArrayList<String>();
		// getView with a null convertView builds a fresh row for each position, so every
		// favourite's title is read, not only those that fit on screen.
		for (int i = 0; i < rows.getAdapter().getCount(); i++)
			names.add(((TextView) rows.getAdapter().getView(i, null, rows).findViewById(R.id.title_txt)).getText().toString());
		// Passing the list's text as the message shows every name found if the expected one is
		// missing.
		assertTrue(names.toString(), names.contains("塔牌 手工冬酿加饭酒 2.5L"));
	}

	@Test
	public void commentsAreReadByLevel() {
		GoodsDetailActivity d = open(new Intent().putExtra("code", "P1001"));
		AppRun.tap(d, R.id.ll_comment);
		Activity comments = AppRun.next();
		// The middle-level label, with its count in brackets on a second line, is the signal that
		// the comment counts have come.
		AppRun.until(() -> text(comments, R.id.zhong).equals("中评\n(1)"));
		assertEquals("好评\n(2)", text(comments, R.id.hao));
		assertEquals("差评\n(1)", text(comments, R.id.cha));
		// Before any level is picked the list shows two rows; tapping the bad-comment level
		// narrows it to a single row.
		assertEquals(2, commentRows(comments).size());
		AppRun.tap(comments, R.id.cha);
		List<View> bad = commentRows(comments);
		assertEquals(1, bad.size());
		assertEquals("快递太慢了。", ((TextView) bad.get(0).findViewById(R.id.content)).getText().toString());
	}

	private static List<View> commentRows(Activity comments) {
		return ProductListTest.rowViews(comments, R.id.rv, 1);
	}

	@Test
	public void thePictureAndTextPageShowsTheProductsPage() {
		GoodsDetailActivity d = open(new Intent().putExtra("code", "P1001"));
		AppRun.tap(d, R.id.ll_topf);
		View page = d.findViewById(R.id.goods_picture_font_layout);
		assertFalse(page.findViewById(R.id.picture_font_foot).isShown()); // the screen's own bar serves
		WebView web = (WebView) page.findViewById(R.id.content_layout).findViewById(R.id.web_v);
		// getLastLoadDataWithBaseURL reads the HTML last handed to the web view; it must name the
		// product and one of its detail pictures.
		String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("贵州茅台酒 飞天 53度 500ml") && html.contains("P1001_d1.jpg"));
		AppRun.tap(d, R.id.parameters_details_rb);
		// The parameters view appears only after its tab is tapped, so the test waits for
		// content_txt before reading it.
		AppRun.until(() -> page.findViewById(R.id.content_txt) != null);
		assertTrue(text(d, R.id.content_txt).contains("香型：酱香"));
	}

	@Test
	public void aSoldOutProductCannotBeAdded() {
		GoodsDetailActivity d = open(new Intent().putExtra("code", "P1004"));
		assertEquals("已售磬", text(d, R.id.btn_add_sku));
		assertFalse(d.findViewById(R.id.btn_add_sku).isEnabled());
		// P1005 is the control case: a product in stock keeps the add button enabled.
		assertTrue(open(new Intent().putExtra("code", "P1005")).findViewById(R.id.btn_add_sku).isEnabled());
	}

	@Test
	public void theHistoryKeepsEachProductOnceNewestFirst() {
		open(new Intent().putExtra("code", "P1001"));
		open(new Intent().putExtra("code", "P1002"));
		// Opening P1001 again after P1002 must move it to the top rather than add a second entry,
		// leaving two rows with the newest first.
		open(new Intent().putExtra("code", "P1001"));
		// The history screen is built directly rather than reached by a tap, and it is read only
		// once its list adapter has rows.
		Activity history = Robolectric.buildActivity(LookHistoryActivity.class).setup().get();
		ListView rows = history.findViewById(R.id.history_lv);
		AppRun.until(() -> rows.getAdapter().getCount() > 0);
		assertEquals(2, rows.getAdapter().getCount());
		assertEquals("贵州茅台酒 飞天 53度 500ml",
				((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.title_txt)).getText().toString());
	}

	@Test
	public void aFlashSaleShowsItsPriceAndTimeLeft() {
		GoodsDetailActivity d = open(new Intent().putExtra("code", "P1001").putExtra("FlashID", "9001").putExtra("flashtype", "0"));
		assertTrue(d.findViewById(R.id.flash_ll).isShown());
		assertEquals("闪购价 ￥1399.00", text(d, R.id.flash_price_txt));
		// The time-left text is filled by a countdown after the screen opens, so the test waits
		// for its prefix rather than an exact value.
		AppRun.until(() -> text(d, R.id.flash_time_txt).startsWith("距结束 "));
		// The same product opened without FlashID and flashtype hides the flash-sale bar.
		assertFalse(open(new Intent().putExtra("code", "P1001")).findViewById(R.id.flash_ll).isShown());
	}
}
