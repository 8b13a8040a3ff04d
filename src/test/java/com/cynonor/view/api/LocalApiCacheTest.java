/*
 * Tests LocalApi's file cache through the collectionList call. A cache file is written by hand,
 * the network is switched off or on through the ConnectivityManager shadow, and the "cached"
 * marker shows where each answer came from. Offline a fresh file is replayed and a stale one is
 * not. Online the server answers and its reply replaces the file.
 */
package com.cynonor.view.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.cynonor.stub.ShopServer;
import com.cynonor.view.AppContext;
import com.cynonor.view.AppRun;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** LocalApi's file cache, through the favourites list's call: offline a fresh answer is replayed, a stale one is asked again; online the server answers. */
@RunWith(RobolectricTestRunner.class)
public class LocalApiCacheTest {

	/**
	 * The cache file the call with page "1" and size "10" reads and writes.
	 */
	private static final String FILE = "collectionList_1_10";

	/**
	 * Waits for either listener and casts the first result, so an error answer fails the test with
	 * a ClassCastException.
	 */
	private static JSONObject load() {
		final List<Object> got = new ArrayList<Object>();
		AppContext ac = AppContext.getAppContext();
		LocalApi.getInstall(ac).collectionList("1", "10", ac, new LocalApi.Listener() {
			public void onResponseResult(JSONObject json) {
				got.add(json);
			}
		}, e -> got.add(e));
		AppRun.until(() -> !got.isEmpty());
		return (JSONObject) got.get(0);
	}

	@Test
	public void freshCacheAnswersOnlyOfflineAndAStaleOneGoesToTheServer() throws Exception {
		ShopServer.start();
		AppContext ac = AppContext.getAppContext();
		// The "cached" key marks an answer that came from the file rather than the server.
		String cached = "{\"Header\":{\"Code\":0,\"Message\":\"\"},\"cached\":true}";
		ac.saveObject(cached, FILE);
		ConnectivityManager cm = (ConnectivityManager) ac.getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		assertTrue(load().has("cached"));

		// Backdating the file by two cache periods makes it stale, so even offline the answer must
		// come from the in-process server.
		ac.getFileStreamPath(FILE).setLastModified(System.currentTimeMillis() - 2 * AppContext.CACHE_TIME);
		assertFalse(load().has("cached"));

		shadowOf(cm).setActiveNetworkInfo(online);
		// A fresh file again, yet online the server is still asked, and its reply overwrites the
		// file.
		ac.saveObject(cached, FILE);
		JSONObject fromServer = load();
		assertFalse(fromServer.has("cached"));
		assertEquals(fromServer.toString(), new JSONObject((String) ac.readCache(FILE)).toString()); // kept for offline
	}
}
