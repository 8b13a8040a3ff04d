/*
 * Start-up tests driven through AppRun.start against the in-process ShopServer. They cover the
 * guide on a fresh install and the main screen once a first start is recorded, the home content
 * the server supplies, and an offline start without the ad. They also cover the analytics session
 * and crash log, storing a newer area list, and starting when the server refuses calls. Each test
 * leaves no carousel thread running and puts back any server seed or handler it changed.
 */
package com.cynonor.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.cynonor.stub.ShopServer;
import com.cynonor.view.db.AreaDataBaseHelper;
import com.cynonor.view.ui.GuidActivity;
import com.cynonor.view.ui.MainActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.stream.Stream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The start: the guide on a first start, the main screen with the server's home content afterwards. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/** Ends the home page's carousel, which Robolectric leaves running after a test (as its fragment's onDestroy does). */
	@After
	public void stopCarousel() {
		AppRun.stopCarousel();
	}

	/**
	 * Nothing marks a first start here, so AppRun.start stops on GuidActivity.
	 */
	@Test
	public void firstStartShowsGuideWhoseLastPageOpensMainScreen() {
		Activity guide = AppRun.start();
		assertTrue(guide instanceof GuidActivity);
		ViewPager pager = guide.findViewById(R.id.guid_view_pager);
		assertEquals(4, pager.getAdapter().getCount());
		// Index 3 is the last of the four pages; guide_start_btn is tapped there.
		pager.setCurrentItem(3);
		AppRun.tap(guide, R.id.guide_start_btn);
		assertTrue(guide.isFinishing());
		assertTrue(AppRun.next() instanceof MainActivity);
	}

	/**
	 * A tall screen gives the list room to lay out enough blocks for the texts below to appear.
	 */
	@Test
	@Config(qualifiers = "w360dp-h2400dp")
	public void laterStartShowsHomeContentFromServer() {
		// With a first start recorded, the start skips the guide and ends on MainActivity, as
		// asserted.
		AppContext.getAppContext().setFirstStart();
		Activity main = AppRun.start();
		assertTrue(main instanceof MainActivity);
		// Polls the visible texts while the server's answers arrive. The regex uses (?s) so .* can
		// span the newlines between the section title and a price.
		AppRun.until(() -> {
			String home = AppRun.texts(main.getWindow().getDecorView());
			return home.contains("闪购\n特卖\n鉴酒\n收藏\n白酒\n红酒\n洋酒\n名酒特惠\n") && home.contains("芝华士 12年 苏格兰威士忌 700ml\n")
					&& home.contains("品牌推荐\n") && home.matches("(?s).*热销\n.*￥.*");
		});
		RecyclerView list = main.findViewById(R.id.recyclerview);
		// Each laid-out child of the list must be as wide as the list itself.
		for (int i = 0; i < list.getChildCount(); i++) assertEquals(list.getWidth(), list.getChildAt(i).getWidth()); // each block spans the list
	}

	@Test
	public void offlineStartGoesStraightToMainScreenWithoutTheAd() {
		// Starts online first so the start ad is cached; the second, offline start then checks the
		// ad is still hidden.
		AppContext.getAppContext().setFirstStart();
		AppRun.start(); // caches the start ad
		// Ends the first start's carousel before AppRun.start builds a second MainActivity.
		stopCarousel();
		ConnectivityManager cm = (ConnectivityManager) AppContext.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the app see no connection for the second start.
		shadowOf(cm).setActiveNetworkInfo(null);
		Activity main = AppRun.start();
		assertTrue(main instanceof MainActivity);
		assertEquals(View.GONE, main.findViewById(R.id.relative_ad).getVisibility());
	}

	@Test
	public void analyticsOpensASessionAndAnUncaughtExceptionIsLoggedAndHandedOn() throws Exception {
		AppRun.start();
		// The analytics library logs under this tag, either a new session or an extension of a
		// current one.
		assertTrue(ShadowLog.getLogsForTag("MobclickAgent").stream().anyMatch(l -> l.msg.matches("(Start new|Extend current) session.*")));
		Throwable[] handed = new Throwable[1];
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		// Stands in as the system's default handler, set before onCreate so the app's handler
		// wraps it and passes the exception on.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handed[0] = e); // the system's handler
		try {
			AppContext.getAppContext().onCreate(); // the app installs its handler over it
			// Mounted external storage gives the crash handler somewhere to write errorlog.txt,
			// which the walk below searches for.
			ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
			Thread worker = new Thread(() -> {
				throw new IllegalStateException("worker died");
			});
			worker.start();
			// The uncaught handler runs on the dying worker thread, so after join the handed-on
			// exception and the log file are both in place.
			worker.join();
		} finally {
			// Puts back the runner's own handler even if the steps above throw.
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
		assertEquals("worker died", handed[0].getMessage());
		try (Stream<Path> files = Files.walk(Environment.getExternalStorageDirectory().toPath())) {
			Path log = files.filter(f -> f.endsWith("errorlog.txt")).findFirst().get();
			assertTrue(new String(Files.readAllBytes(log), "UTF-8").contains("IllegalStateException: worker died"));
		}
	}

	@Test
	public void newerAreaDataFromServerIsStoredBeforeMainScreen() throws Exception {
		// Raises the server's area version by one and adds one city row, so the app sees a newer
		// list than the one it holds.
		JSONObject seed = ShopServer.start().seed;
		int version = seed.getInt("areaVersion");
		JSONArray areas = seed.getJSONArray("areas");
		seed.put("areaVersion", version + 1);
		areas.put(new JSONArray().put("520400").put("安顺市").put("520000"));
		try {
			AppContext.getAppContext().setFirstStart();
			assertTrue(AppRun.start() instanceof MainActivity);
			boolean progress = false;
			// A ProgressDialog shown during the start shows the area list was being stored.
			for (Dialog d : ShadowDialog.getShownDialogs()) progress |= d instanceof ProgressDialog;
			assertTrue(progress);
			// The store finishes on its own; the new city must be found exactly once.
			AppRun.until(() -> AreaDataBaseHelper.findAreasBy(AppContext.getAppContext(), "安顺").size() == 1);
			stopCarousel();
			// Clears the shown-dialog record so the second start's dialogs are checked alone.
			ShadowDialog.reset();
			assertTrue(AppRun.start() instanceof MainActivity); // the next start keeps the stored list
			for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse(d instanceof ProgressDialog);
		} finally {
			// Puts the seed back; the stored database file is deleted next so later tests start
			// from the app's bundled copy.
			seed.put("areaVersion", version);
			areas.remove(areas.length() - 1);
			// the installed app's own area database again, for the tests after this one
			new File(Environment.getDataDirectory(), "data/" + AppContext.getAppContext().getPackageName() + "/ssq_db").delete();
		}
	}

	@Test
	public void startReachesTheMainScreenWhenTheServerRefusesTheAdOrTheAreaList() throws Exception {
		ShopServer server = ShopServer.start();
		// Keeps the original handlers so a replacement can pass other calls to them and the
		// finally block can put them back.
		ShopServer.Call cms = AppRun.serverCall("cms.getContent"), areaList = AppRun.serverCall("getAraeList");
		int version = server.seed.getInt("areaVersion");
		try {
			AppContext.getAppContext().setFirstStart();
			// Refuses only the module 1226 content request and passes every other content request
			// to the original handler.
			server.on("cms.getContent", q -> "1226".equals(q.get("Module_Id")) ? ShopServer.fail(1, "暂无广告") : cms.answer(q));
			assertTrue(AppRun.start() instanceof MainActivity);
			stopCarousel();
			server.on("cms.getContent", cms);
			// A newer area version makes the app ask for the list, which the next line's handler
			// refuses.
			server.seed.put("areaVersion", version + 1);
			server.on("getAraeList", q -> ShopServer.fail(1, "暂停服务"));
			assertTrue(AppRun.start() instanceof MainActivity);
		} finally {
			server.on("cms.getContent", cms);
			server.on("getAraeList", areaList);
			server.seed.put("areaVersion", version);
		}
	}
}
