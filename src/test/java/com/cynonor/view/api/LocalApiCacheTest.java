package com.cynonor.view.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.cynonor.stub.ShopServer;
import com.cynonor.view.AppContext;
import com.cynonor.view.AppRun;
import com.cynonor.view.AppException;
import com.cynonor.view.bean.FlashShopping;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** LocalApi's file cache: a fresh entry answers, a stale one only while offline, else the server does. */
@RunWith(RobolectricTestRunner.class)
public class LocalApiCacheTest {

	private static Object load() {
		final List<Object> got = new ArrayList<Object>();
		new LocalApi<Object>(AppContext.getAppContext()).getSGList(0, -1, new LocalApi.ApiListner<Object>() {
			public void complete(Object result, AppException e) {
				got.add(result);
			}
		});
		AppRun.until(() -> !got.isEmpty());
		return got.get(0);
	}

	@Test
	public void freshCacheAnswersStaleOneOnlyOffline() {
		ShopServer.start();
		AppContext ac = AppContext.getAppContext();
		ArrayList<String> cached = new ArrayList<String>();
		cached.add("cached");
		ac.saveObject(cached, "getSGList_0_-1");
		assertEquals(cached, load());

		ac.getFileStreamPath("getSGList_0_-1").setLastModified(System.currentTimeMillis() - 2 * AppContext.CACHE_TIME);
		ConnectivityManager cm = (ConnectivityManager) ac.getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals(cached, load());

		shadowOf(cm).setActiveNetworkInfo(online);
		Object fromServer = load();
		assertNotEquals(cached, fromServer);
		assertTrue(((List<?>) fromServer).get(0) instanceof FlashShopping);
	}
}
