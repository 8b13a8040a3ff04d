package com.cynonor.view;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.brisarex.http.ExecutorDelivery;
import cn.brisarex.http.Request;
import cn.brisarex.http.RequestQueue;
import cn.brisarex.http.Response;
import cn.brisarex.http.ResponseDelivery;
import cn.brisarex.http.VolleyError;

import com.cynonor.stub.ShopServer;
import com.cynonor.view.cache.CartCacheUtil;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Collection;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Test helper: runs the app as its host would (server up, data folder there, started screens opened). */
public final class AppRun {

	/** The replacement server, and the data folder the database helpers copy their assets into. */
	public static void prepare() {
		ShopServer.start();
		new File(Environment.getDataDirectory(), "data/" + RuntimeEnvironment.getApplication().getPackageName()).mkdirs();
		dropEarlierAnswers();
	}

	/** The app of an earlier test (Robolectric makes a new one for each test). */
	private static AppContext earlier;

	/**
	 * A new process hears nothing of the one before: the answers still on their way to an earlier test's app are dropped.
	 * Its request queue's threads outlive that test and would hand them to this test's main looper, onto the earlier
	 * screens (their toasts, dialogs and layouts) and into the statics the app shares (cart count, start-up queue).
	 */
	private static void dropEarlierAnswers() {
		AppContext now = AppContext.getAppContext();
		if (earlier != null && earlier != now) {
			try {
				RequestQueue queue = queueOf(earlier);
				Field delivery = field(RequestQueue.class, "delivery");
				Handler handler = (Handler) field(ExecutorDelivery.class, "handler").get(delivery.get(queue));
				delivery.set(queue, new ResponseDelivery() {
					public void postResponse(Request<?> request, Response<?> response) {
					}

					public void postResponse(Request<?> request, Response<?> response, Runnable runnable) {
					}

					public void postError(Request<?> request, VolleyError error) {
					}
				});
				handler.removeCallbacksAndMessages(null); // those already handed over
			} catch (ReflectiveOperationException e) {
				throw new AssertionError(e);
			}
		}
		earlier = now;
	}

	/** Waits until the app's requests have all been answered, and hands the answers to their screens. */
	public static void settle() {
		until(() -> {
			try {
				RequestQueue queue = queueOf(AppContext.getAppContext());
				if (!((Collection<?>) field(RequestQueue.class, "networkQueue").get(queue)).isEmpty()) return false;
				for (Thread t : (Thread[]) field(RequestQueue.class, "dispatchers").get(queue))
					if (t.getState() != Thread.State.WAITING) return false; // one is still asking
				return true;
			} catch (ReflectiveOperationException e) {
				throw new AssertionError(e);
			}
		});
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static RequestQueue queueOf(AppContext app) throws ReflectiveOperationException {
		return (RequestQueue) field(AppContext.class, "requestQueue").get(app);
	}

	private static Field field(Class<?> type, String name) throws NoSuchFieldException {
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}

	/** The replacement server's handler of a service, to put back after a test has answered it otherwise. */
	@SuppressWarnings("unchecked")
	public static ShopServer.Call serverCall(String service) {
		try {
			return ((java.util.Map<String, ShopServer.Call>) field(ShopServer.class, "calls").get(ShopServer.start())).get(service.toLowerCase());
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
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
