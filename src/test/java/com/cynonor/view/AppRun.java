package com.cynonor.view;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cynonor.stub.ShopServer;
import com.cynonor.view.cache.CartCacheUtil;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Test helper: runs the app as its host would (server up, data folder there, started screens opened). */
public final class AppRun {

	/** The replacement server, and the data folder the database helpers copy their assets into. */
	public static void prepare() {
		ShopServer.start();
		new File(Environment.getDataDirectory(), "data/" + RuntimeEnvironment.getApplication().getPackageName()).mkdirs();
	}

	/** Runs the main looper until the condition holds (network answers arrive from other threads). */
	public static void until(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) fail("timed out waiting");
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** Waits for the next screen the app starts, and opens it as the system would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next() {
		final Intent[] started = new Intent[1];
		until(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		try {
			Class<T> type = (Class<T>) Class.forName(started[0].getComponent().getClassName());
			return Robolectric.buildActivity(type, started[0]).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Launches AppStart and follows it to the screen it opens (the guide on a first start, else the main screen). */
	public static Activity start() {
		prepare();
		AppStart.queue.clear(); // a new process starts with an empty queue; statics outlive a test here
		Robolectric.buildActivity(AppStart.class).setup();
		return next();
	}

	/**
	 * Waits for the main screen's own cart load (a new guest's empty cart): the app keeps the cart and its count in
	 * statics, and until that load lands they are an earlier test's, whose late answers can still come in.
	 */
	public static void cartLoaded() {
		String guest = AppContext.getAppContext().getAndroidId();
		until(() -> CartCacheUtil.getCartCacheObject() != null && guest.equals(CartCacheUtil.getCartCacheObject().getUserId())
				&& CartCacheUtil.getGoodsNum() == 0);
	}

	/** The texts a person sees on the screen, in order. */
	public static String texts(View v) {
		StringBuilder out = new StringBuilder();
		collect(v, out);
		return out.toString();
	}

	private static void collect(View v, StringBuilder out) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.append(((TextView) v).getText()).append('\n');
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
		}
	}

	/** Ends the home tab's carousel thread, which outlives a test's screens here and would tick into the next test's. */
	public static void stopCarousel() {
		if (com.cynonor.view.ui.fragment.HomeFragment.homeFragment != null) {
			com.cynonor.view.ui.fragment.HomeFragment.homeFragment.onDestroy();
		}
	}

	/** Taps the view with that id, as a finger would. */
	public static void tap(Activity a, int id) {
		View v = a.findViewById(id);
		assertNotNull("view on screen", v);
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
