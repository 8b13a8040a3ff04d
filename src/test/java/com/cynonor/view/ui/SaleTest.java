/*
 * Drives the home tab's sale screens under Robolectric on a tall 360dp-wide layout and checks what
 * each screen lists by reading its whole window as one newline-joined string. The screen helper
 * flattens a window's views through AppRun.texts. The count helper tallies a pattern in that text,
 * and secondsLeft parses the flash-sale countdown out of it. Each test builds the main screen with
 * HomeTest.main and taps a label or banner. It then takes the started activity from AppRun.next
 * and waits with AppRun.until for a known product or brand before asserting on the loaded data.
 */
package com.cynonor.view.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.List;

import com.cynonor.view.AppRun;
import com.cynonor.view.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Topics, brand sale, campaign pages and the flash sales, as reached from the home tab. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class SaleTest {

	/** Ends the home page's carousel, which Robolectric leaves running after a test (see AddressTest). */
	@After
	public void stopCarousel() {
		AppRun.stopCarousel();
	}

	static String screen(Activity a) {
		return AppRun.texts(a.getWindow().getDecorView());
	}

	static int count(String text, String part) {
		// split takes a regex, and limit -1 keeps trailing empty strings, so a match at the very
		// end still counts: "a\nb\n" split on "\n" gives ["a","b",""], which counts 2. Empty text
		// yields [""] and a count of 0. The patterns used here contain no regex metacharacters.
		return text.split(part, -1).length - 1;
	}

	@Test
	public void topicListsItsGoods() {
		MainActivity main = HomeTest.main();
		HomeTest.tapText(main, "名酒特惠");
		ZhuantiListActivity topic = AppRun.next();
		// The topic's goods arrive after the screen opens, so the test waits for one known product
		// before reading the text once.
		AppRun.until(() -> screen(topic).contains("郎酒 红花郎10 53度 500ml"));
		String shown = screen(topic);
		// The title comes first, and a product's name is followed directly by its price on the
		// next line.
		assertTrue(shown, shown.startsWith("名酒特惠\n") && shown.contains("贵州茅台酒 飞天 53度 500ml\n1499.0\n"));
		// Goods outside this topic must not appear.
		assertFalse(shown, shown.contains("拉菲"));
	}

	@Test
	public void brandSaleLists() {
		MainActivity main = HomeTest.main();
		HomeTest.tapText(main, "更多 >");
		BrandSaleListActivity sale = AppRun.next();
		// Waits for a known brand so that the list's data has arrived before counting.
		AppRun.until(() -> screen(sale).contains("古越龙山"));
		String shown = screen(sale);
		assertTrue(shown, shown.startsWith("品牌速购\n茅台\n8.5折起\n"));
		// Every brand row shows its discount ending in "折起" with a line starting " 剩" after it, so
		// counting that joined pattern counts brand rows: seven.
		assertEquals(7, count(shown, "折起\n 剩"));
	}

	@Test
	public void campaignPageScriptOpensGoodsList() throws Exception {
		MainActivity main = HomeTest.main();
		HomeTest.banner(main, "会员活动").performClick();
		ActiveWebActivity page = AppRun.next();
		WebView web = page.findViewById(R.id.web_v);
		// startsWith allows a query string appended to the campaign address.
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("http://pro.store.example/phone/activity.html"));
		Object identify = shadowOf(web).getJavascriptInterface("identify");
		// Reflection calls the JavaScript interface registered as "identify" the way the page's
		// script would, asking for brand 101's goods.
		identify.getClass().getMethod("toWindowDetail", String.class).invoke(identify, "101"); // brand 101
		GoodsListActivity list = AppRun.next();
		List<String> names = ProductListTest.rows(list, R.id.title_txt, 1);
		// Brand 101 has three goods, and each of them must carry the brand name.
		assertEquals(3, names.size());
		for (String n : names) assertTrue(n, n.contains("茅台"));
		AppRun.tap(list, R.id.price_rb); // 价格: cheapest first
		names = ProductListTest.rows(list, R.id.title_txt, 3);
		// After sorting by price, 茅台王子酒 is first and the 飞天 bottle is third.
		assertTrue(names.toString(), names.get(0).startsWith("茅台王子酒") && names.get(2).contains("飞天"));
	}

	@Test
	public void campaignPageLinksOpenTheirScreens() {
		// The page is started directly with a "weburl" extra, so no home screen is involved.
		Intent open = new Intent(RuntimeEnvironment.getApplication(), ActiveWebActivity.class).putExtra("weburl", "http://pro.store.example/a.html");
		ActiveWebActivity page = Robolectric.buildActivity(ActiveWebActivity.class, open).setup().get();
		WebView web = page.findViewById(R.id.web_v);
		WebViewClient links = shadowOf(web).getWebViewClient();
		links.shouldOverrideUrlLoading(web, "http://m.store.example/product/productinfo/P2003");
		Intent detail = HomeTest.started();
		assertEquals(GoodsDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The product code from the link is passed on lowercased: "P2003" becomes "p2003".
		assertEquals("p2003", detail.getStringExtra("code"));
		links.shouldOverrideUrlLoading(web, "http://pro.store.example/phone/game.html?action=yaoyiyao");
		// With nobody logged in, the shake game link opens the login screen.
		assertEquals(LoginActivity.class.getName(), HomeTest.started().getComponent().getClassName());
		links.shouldOverrideUrlLoading(web, "http://pro.store.example/c.html");
		// Any other link loads in the same WebView with a query string appended, and it starts no
		// activity.
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("http://pro.store.example/c.html?"));
		assertNull(HomeTest.started());
		links.shouldOverrideUrlLoading(web, "http://m.store.example/login/userLogin?rdUrl=http://pro.store.example/phone/b.html");
		// A login link carrying rdUrl starts login for a result, so it is read through
		// getNextStartedActivityForResult.
		assertEquals(LoginActivity.class.getName(), shadowOf(page).getNextStartedActivityForResult().intent.getComponent().getClassName());
	}

	@Test
	public void flashSaleListsGoodsWithRunningCountdown() {
		MainActivity main = HomeTest.main();
		// The && guard matters: secondsLeft runs only once "距结束 \n" is present, because otherwise
		// split(...)[1] would throw.
		AppRun.until(() -> screen(main).contains("距结束 \n") && secondsLeft(main) > 0); // the flash block comes with its own answer
		assertTrue(screen(main).contains("限时秒杀\n"));
		assertTrue(screen(main).contains("芝华士 12年 苏格兰威士忌 700ml\n"));
		long left = secondsLeft(main);
		AppRun.until(() -> secondsLeft(main) != left);
		// The countdown steps down by exactly one second at a time.
		assertEquals(left - 1, secondsLeft(main));
	}

	static long secondsLeft(Activity a) {
		// The text after the label has one value per line, with hours, minutes and seconds on
		// every other line (indexes 0, 2 and 4). For example "01", "02", "03" gives 1*3600 + 2*60
		// + 3 = 3723. A missing label throws ArrayIndexOutOfBoundsException.
		String[] t = screen(a).split("距结束 \n")[1].split("\n");
		return Long.parseLong(t[0]) * 3600 + Long.parseLong(t[2]) * 60 + Long.parseLong(t[4]);
	}

	@Test
	public void specialSaleListsBrandsAndFlashGoods() {
		MainActivity main = HomeTest.main();
		HomeTest.tapText(main, "特卖");
		ActivitySg sale = AppRun.next();
		// Waits for both the APP专享 section and three brand rows, because they fill in separately.
		AppRun.until(() -> screen(sale).contains("APP专享\n") && count(screen(sale), "\n 剩") == 3);
		String shown = screen(sale);
		assertTrue(shown, shown.startsWith("特卖\n") && shown.contains("品牌特卖\n茅台\n"));
		// Counting only in the text before APP专享 proves that all three brand rows sit above the
		// flash goods.
		assertEquals(3, count(shown.substring(0, shown.indexOf("APP专享")), "\n 剩"));
		// A flash row shows its name, a ￥ price with two decimals, and then its discount.
		assertTrue(shown, shown.contains("APP专享\n贵州茅台酒 飞天 53度 500ml\n￥1399.00\n9.3折\n"));
	}
}
