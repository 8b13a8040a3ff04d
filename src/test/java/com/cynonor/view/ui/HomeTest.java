/*
 * Drives the main screen's home, categories and find tabs under Robolectric, checking which screen
 * and extras each tap starts and how the home hot list loads, pages and follows the chosen city.
 * The main helper starts the app through AppRun after setFirstStart and waits until the decor text
 * contains the hot-list heading. find, tapText and banner search the shown view tree, and hot
 * returns all the decor text after that heading. Several tests swap the stub ShopServer's handler
 * for the hot-list call and restore the saved handler in a finally block, so later tests get
 * normal answers.
 */
package com.cynonor.view.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.cynonor.stub.ShopServer;
import com.cynonor.view.AppContext;
import com.cynonor.view.AppRun;
import com.cynonor.view.R;
import com.cynonor.view.bean.ScrollImage;
import com.cynonor.view.cache.CacheDataUtil;
import com.cynonor.view.ui.fragment.HomeFragment;
import com.cynonor.view.ui.fragment.TypeFragment;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** The main screen's home, categories and find tabs: what a tap there opens. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2400dp")
public class HomeTest {

	/** Ends the home page's carousel, which Robolectric leaves running after a test (see AddressTest). */
	@After
	public void stopCarousel() {
		AppRun.stopCarousel();
	}

	static MainActivity main() {
		// setFirstStart runs before each AppRun.start, and the screen is returned only once its
		// hot-list heading, followed by a newline, appears in the decor text.
		AppContext.getAppContext().setFirstStart();
		MainActivity main = (MainActivity) AppRun.start();
		AppRun.until(() -> AppRun.texts(main.getWindow().getDecorView()).contains("热销\n"));
		return main;
	}

	/** The first shown view that matches, or null. */
	static View find(View v, Predicate<View> p) {
		// A view that is not VISIBLE ends the search down its branch, so a match is never inside a
		// hidden parent.
		if (v.getVisibility() != View.VISIBLE) return null;
		// Each view is tested before its children, depth-first in child order, so the first match
		// in that order wins.
		if (p.test(v)) return v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), p);
				if (f != null) return f;
			}
		}
		return null;
	}

	/** Taps the text on screen as a finger would: the nearest view around it that listens for taps. */
	static void tapText(Activity a, String text) {
		View[] found = new View[1];
		// The one-element array lets the lambda hand out the view it found; the wait also needs a
		// visible on-screen rectangle, so text scrolled out of view keeps it waiting.
		AppRun.until(() -> (found[0] = find(a.getWindow().getDecorView(), x -> x instanceof TextView
				&& text.equals(((TextView) x).getText().toString()) && x.getGlobalVisibleRect(new Rect()))) != null);
		View v = found[0];
		while (!v.hasOnClickListeners()) v = (View) v.getParent();
		v.performClick();
		// Idling the main looper runs the work the click posted before the caller checks its
		// effect.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The home banner image with that title, once the banners have come. */
	static View banner(Activity main, String title) {
		View[] found = new View[1];
		// Banner images carry no text, so they are matched by the title in their ScrollImage tag.
		AppRun.until(() -> (found[0] = find(main.getWindow().getDecorView(),
				v -> v.getTag() instanceof ScrollImage && title.equals(((ScrollImage) v.getTag()).getTitle()))) != null);
		return found[0];
	}

	static Intent started() {
		// Takes the next intent started through the application context off Robolectric's queue,
		// so each call returns the start that follows the one before.
		return shadowOf(AppContext.getAppContext()).getNextStartedActivity();
	}

	@Test
	public void bannerAndTileOpenTheirTargets() {
		MainActivity main = main();
		banner(main, "飞天茅台").performClick();
		Intent detail = started();
		assertEquals(GoodsDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("P1001", detail.getStringExtra("code"));

		// The category tile is found by its text and must open the product list for category 533.
		tapText(main, "白酒");
		Intent list = started();
		assertEquals(ProductListActivity.class.getName(), list.getComponent().getClassName());
		assertEquals("533", list.getStringExtra("productCataId"));
	}

	@Test
	public void theFlashSaleTileOpensTheCategoriesTab() {
		MainActivity main = main();
		tapText(main, "闪购");
		assertTrue(((RadioButton) main.findViewById(R.id.tab_flash_shopping)).isChecked());
		assertFalse(((RadioButton) main.findViewById(R.id.tab_home)).isChecked());
		View categories = null;
		// If there are several, the last TypeFragment among the fragments supplies the view
		// checked below.
		for (Fragment f : main.getSupportFragmentManager().getFragments()) if (f instanceof TypeFragment) categories = f.getView();
		assertTrue("the categories are on screen", categories.getGlobalVisibleRect(new Rect()));
		assertFalse("the home page is not", HomeFragment.homeFragment.getView().getGlobalVisibleRect(new Rect()));
	}

	@Test
	public void aLocationFixShowsItsCityAndSelectsIt() {
		// The location client is given a province and city before the main screen starts, and both
		// are set back to null in finally so no later test sees them.
		LocationClient.setLocation("贵州省", "遵义市");
		try {
			MainActivity main = main();
			// The label shows the short city name while the cache keeps the full one with its
			// final character.
			AppRun.until(() -> ((TextView) main.findViewById(R.id.txt_lbs)).getText().toString().equals("遵义"));
			assertEquals("遵义市", CacheDataUtil.getCacheSelectAreaCityName());
			AppRun.until(() -> hot(main).startsWith("贵州茅台酒"));
		} finally {
			LocationClient.setLocation(null, null);
		}
	}

	@Test
	public void pickingCityChangesHotList() {
		MainActivity main = main();
		// Before picking, the hot list must start differently from the one expected for the picked
		// city, so the later wait proves that the list changed.
		assertFalse(hot(main).startsWith("贵州茅台酒"));
		AppRun.tap(main, R.id.txt_lbs);
		// The tap starts the area picker for a result; the test builds that activity from the
		// recorded intent and feeds its result back by hand through receiveResult.
		ShadowActivity.IntentForResult forResult = shadowOf(main).getNextStartedActivityForResult();
		AreaSearchActivity pick = Robolectric.buildActivity(AreaSearchActivity.class, forResult.intent).setup().get();
		ListView cities = pick.findViewById(R.id.area_lv);
		((EditText) pick.findViewById(R.id.search_edt)).setText("遵义");
		// Typing into the search field filters the city list down to one match.
		assertEquals(1, cities.getCount());
		shadowOf(cities).performItemClick(0);
		assertTrue(pick.isFinishing());
		shadowOf(main).receiveResult(forResult.intent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
		AppRun.until(() -> hot(main).startsWith("贵州茅台酒"));
		assertEquals("遵义市", ((TextView) main.findViewById(R.id.txt_lbs)).getText().toString());
	}

	@Test
	public void hotListPagesOnScroll() {
		MainActivity main = main();
		RecyclerView home = HomeFragment.homeFragment.getView().findViewById(R.id.recyclerview);
		// Item count of the first page, the baseline the paging wait compares against.
		int firstPage = home.getAdapter().getItemCount();
		// Keeps the stub's current handler so the replacement can delegate to it and the finally
		// block can put it back.
		ShopServer.Call hotList = AppRun.serverCall("GetApProductListByCityID");
		List<String> asked = new Vector<String>();
		try {
			ShopServer.start().on("GetApProductListByCityID", q -> {
				// Records the pageIndex of each request; the first request throws, so that page
				// fails once.
				asked.add(q.get("pageIndex"));
				if (asked.size() == 1) throw new IllegalStateException("down"); // the network fails once
				return hotList.answer(q);
			});
			// Scrolling far past the end asks for the next page, and that request fails.
			home.scrollBy(0, 100000);
			AppRun.settle();
			// Scrolling back a little and then down again reaches the end anew, so the same page
			// is asked for a second time and this time answered.
			home.scrollBy(0, -200);
			home.scrollBy(0, 100000); // the page that failed is asked again
			AppRun.until(() -> home.getAdapter().getItemCount() > firstPage);
			home.scrollBy(0, 100000); // past the last page, which was short: nothing more is asked
			AppRun.settle();
			// Two requests in all, both for page 2: the one that failed and its retry; the final
			// scroll past the short last page asks for nothing.
			assertEquals("[2, 2]", asked.toString());
		} finally {
			ShopServer.start().on("GetApProductListByCityID", hotList);
		}
	}

	@Test
	public void scrollingWhileAPullToRefreshWaitsForTheHotList() throws Exception {
		MainActivity main = main();
		String shown = hot(main);
		RecyclerView home = HomeFragment.homeFragment.getView().findViewById(R.id.recyclerview);
		ShopServer.Call hotList = AppRun.serverCall("GetApProductListByCityID");
		// The latch holds the hot-list answer for up to 20 seconds, so the scroll lands while the
		// pull-to-refresh is still waiting.
		CountDownLatch answer = new CountDownLatch(1);
		try {
			ShopServer.start().on("GetApProductListByCityID", q -> {
				answer.await(20, TimeUnit.SECONDS);
				return hotList.answer(q);
			});
			// onHeaderRefresh with a null argument starts the refresh as a pull would; the scroll
			// to the end then happens mid-refresh.
			HomeFragment.homeFragment.onHeaderRefresh(null);
			home.scrollBy(0, 100000);
		} finally {
			// Releasing the latch in finally lets the held request answer even if a step above
			// throws, and the handler is restored before the final wait.
			answer.countDown();
			ShopServer.start().on("GetApProductListByCityID", hotList);
		}
		// Once the refresh answers, the hot list must show what it showed before, so the scroll
		// during the refresh added or changed nothing.
		AppRun.until(() -> hot(main).equals(shown));
	}

	static String hot(Activity a) {
		String t = AppRun.texts(a.getWindow().getDecorView());
		// Adding 3 skips the heading's two characters and its newline, so the result starts at the
		// first hot item; without the heading, indexOf gives -1 and the result starts at offset 2.
		return t.substring(t.indexOf("热销\n") + 3);
	}

	@Test
	public void categoryOpensProductList() throws Exception {
		// a new process: the categories the tab keeps for the process's life are not there yet
		for (String kept : new String[] {"types", "typeChildViews", "currentIndex"}) {
			Field f = TypeFragment.class.getDeclaredField(kept);
			f.setAccessible(true);
			f.set(null, f.getType() == int.class ? (Object) 0 : null);
		}
		MainActivity main = main();
		AppRun.tap(main, R.id.tab_flash_shopping);
		tapText(main, "茅台");
		Intent list = started();
		assertEquals(ProductListActivity.class.getName(), list.getComponent().getClassName());
		// The started intent is built into a real list activity, which must then show a product
		// from that category.
		Activity shown = Robolectric.buildActivity(ProductListActivity.class, list).setup().get();
		AppRun.until(() -> AppRun.texts(shown.getWindow().getDecorView()).contains("飞天"));
	}

	@Test
	public void scannedProductCodeOpensDetail() throws Exception {
		// Camera permission is granted up front so the scan screen can open the camera.
		shadowOf(AppContext.getAppContext()).grantPermissions(Manifest.permission.CAMERA);
		MainActivity main = main();
		AppRun.tap(main, R.id.tab_find);
		tapText(main, "扫一扫");
		ScanActivity scan = AppRun.next();
		// The preview size of the camera Robolectric provides sets both the QR matrix size and the
		// frame size.
		Camera.Size size = Camera.open().getParameters().getPreviewSize();
		// Encodes a product URL ending in P1003 into a QR matrix the size of the preview.
		BitMatrix qr = new QRCodeWriter().encode("http://m.store.example/product/productinfo/P1003", BarcodeFormat.QR_CODE,
				size.width, size.height);
		// Width times height times 3/2 bytes is the size of a 4:2:0 YUV frame such as NV21; only
		// the leading luminance plane is written, 0 for set modules and 255 otherwise, and the
		// chroma stays at zero.
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		for (int y = 0; y < size.height; y++)
			for (int x = 0; x < size.width; x++) frame[y * size.width + x] = (byte) (qr.get(x, y) ? 0 : 255);
		// Hands the frame to the scan screen as if the camera had delivered it, passing null for
		// the camera.
		scan.onPreviewFrame(frame, null);
		GoodsDetailActivity detail = AppRun.next();
		assertEquals("P1003", detail.getIntent().getStringExtra("code")); // as scanned
		AppRun.until(() -> AppRun.texts(detail.getWindow().getDecorView()).contains("五粮液 52度 500ml"));
		// The scan screen must also finish once it has opened the detail screen.
		assertTrue(scan.isFinishing());
	}
}
