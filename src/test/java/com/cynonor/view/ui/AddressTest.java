package com.cynonor.view.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.cynonor.view.AppContext;
import com.cynonor.view.AppRun;
import com.cynonor.view.R;
import com.cynonor.view.bean.Address;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Delivery addresses (Me tab "收货地址"): list, add and edit with the area picker, default, delete. */
@RunWith(RobolectricTestRunner.class)
public class AddressTest {

	/** Starts the app, opens the Me tab entry with that id and logs in with the seeded customer as the app asks. */
	static Activity loggedIn(int entry) {
		AppContext.getAppContext().setFirstStart();
		Activity main = AppRun.start();
		AppRun.tap(main, R.id.tab_me);
		AppRun.tap(main, entry);
		LoginActivity login = AppRun.next();
		((EditText) login.findViewById(R.id.user_id_txt)).setText("13800000000");
		((EditText) login.findViewById(R.id.password_txt)).setText("123456");
		AppRun.tap(login, R.id.login_btn);
		AppRun.until(login::isFinishing);
		AppRun.tap(main, entry);
		return main;
	}

	/**
	 * Ends the home page's carousel thread as its fragment's onDestroy does: Robolectric destroys no screen at the
	 * end of a test, and a carousel left running turns the pager of the next test's home page.
	 */
	@After
	public void stopCarousel() {
		AppRun.stopCarousel();
	}

	/** The next screen the app starts, with its controller, to pause and resume it. */
	static <T extends Activity> ActivityController<T> open() {
		final Intent[] started = new Intent[1];
		AppRun.until(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		try {
			@SuppressWarnings("unchecked")
			Class<T> type = (Class<T>) Class.forName(started[0].getComponent().getClassName());
			return Robolectric.buildActivity(type, started[0]).setup();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Waits until the loading dialog is gone (the server has answered). */
	static void settle() {
		AppRun.until(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d == null || !d.isShowing();
		});
	}

	/** The row views the list shows, made by its adapter as the list would. */
	static View[] rows(ListView list) {
		View[] out = new View[list.getAdapter().getCount()];
		for (int i = 0; i < out.length; i++) out[i] = list.getAdapter().getView(i, null, list);
		return out;
	}

	/** The address row whose name is that text. */
	static View row(ListView list, String name) {
		for (View r : rows(list))
			if (name.contentEquals(((TextView) r.findViewById(R.id.name)).getText())) return r;
		return null;
	}

	/** The name on the row marked default, or null. */
	static String defaultName(ListView list) {
		for (View r : rows(list))
			if (((RadioButton) r.findViewById(R.id.check_on)).isChecked()) return ((TextView) r.findViewById(R.id.name)).getText().toString();
		return null;
	}

	/** Taps the default mark on the row with that name, and waits until the list shows it. */
	static void setDefault(ListView list, String name) {
		row(list, name).findViewById(R.id.check_on).performClick();
		AppRun.until(() -> name.equals(defaultName(list)));
	}

	/** Picks province, city and county in the area screen that the edit screen opens, and hands the result back. */
	static void pickArea(Activity edit, String... names) {
		AppRun.tap(edit, R.id.address);
		Intent asked = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
		AreaActivity area = AppRun.next();
		ListView list = area.findViewById(R.id.rv_list);
		for (String name : names) {
			int[] at = {-1};
			AppRun.until(() -> {
				View[] r = rows(list);
				for (at[0] = 0; at[0] < r.length; at[0]++)
					if (name.equals(AppRun.texts(r[at[0]]).trim())) return true;
				return false;
			});
			list.performItemClick(null, at[0], 0);
			if (name.equals(names[0])) { // the phone locks and unlocks once the province is picked
				InstrumentationRegistry.getInstrumentation().callActivityOnPause(area);
				InstrumentationRegistry.getInstrumentation().callActivityOnResume(area);
			}
		}
		assertTrue(area.isFinishing());
		shadowOf(edit).receiveResult(asked, shadowOf(area).getResultCode(), shadowOf(area).getResultIntent());
	}

	/** Fills the edit screen's fields with those that are not null, and saves. */
	static void save(Activity edit, String name, String mobile, String detail) {
		if (name != null) ((EditText) edit.findViewById(R.id.name)).setText(name);
		if (mobile != null) ((EditText) edit.findViewById(R.id.mobile)).setText(mobile);
		if (detail != null) ((EditText) edit.findViewById(R.id.detail_address)).setText(detail);
		AppRun.tap(edit, R.id.submit);
	}

	@Test
	public void addEditSetDefaultAndDelete() {
		loggedIn(R.id.my_address);
		ActivityController<AddressActivity> screen = open();
		settle();
		ListView list = screen.get().findViewById(R.id.list_lv);
		int before = list.getAdapter().getCount();
		String was = defaultName(list);

		AppRun.tap(screen.get(), R.id.right_txt);
		screen.pause();
		EditAddressActivity add = AppRun.next();
		pickArea(add, "浙江省", "杭州市", "上城区");
		save(add, "李四", "13900000001", "解放路1号");
		AppRun.until(add::isFinishing);
		screen.resume();
		settle();
		assertEquals(before + 1, list.getAdapter().getCount());
		View mine = row(list, "李四");
		assertEquals("浙江省杭州市上城区解放路1号", ((TextView) mine.findViewById(R.id.address)).getText().toString());

		mine.findViewById(R.id.txt_edit).performClick();
		screen.pause();
		EditAddressActivity edit = AppRun.next();
		pickArea(edit, "上海", "上海市", "浦东新区");
		save(edit, null, null, "世纪大道2号");
		AppRun.until(edit::isFinishing);
		screen.resume();
		settle();
		mine = row(list, "李四");
		assertEquals("上海市上海市浦东新区世纪大道2号", ((TextView) mine.findViewById(R.id.address)).getText().toString());

		setDefault(list, "李四");
		row(list, "李四").findViewById(R.id.txt_delete).performClick();
		AppRun.until(() -> row(list, "李四") == null);
		assertEquals(before, list.getAdapter().getCount());
		if (was != null) setDefault(list, was);
	}

	/** Only one address is the default: one saved with "设为默认地址" takes the mark from the one that had it. */
	@Test
	public void onlyOneDefault() {
		loggedIn(R.id.my_address);
		ActivityController<AddressActivity> screen = open();
		settle();
		ListView list = screen.get().findViewById(R.id.list_lv);
		String was = defaultName(list);
		AppRun.tap(screen.get(), R.id.right_txt);
		screen.pause();
		EditAddressActivity add = AppRun.next();
		pickArea(add, "北京", "北京市", "东城区");
		((CheckBox) add.findViewById(R.id.check_on)).setChecked(true);
		save(add, "王五", "13900000002", "东单1号");
		AppRun.until(add::isFinishing);
		screen.resume();
		settle();
		int marked = 0;
		for (View r : rows(list))
			if (((RadioButton) r.findViewById(R.id.check_on)).isChecked()) marked++;
		assertEquals(1, marked);
		assertEquals("王五", defaultName(list));
		if (was != null) setDefault(list, was);
		row(list, "王五").findViewById(R.id.txt_delete).performClick();
		AppRun.until(() -> row(list, "王五") == null);
	}

	/** Opened to pick for the settlement (TYPE 1, the current address): a tapped row comes back, back alone gives the current one. */
	@Test
	public void pickForSettlement() {
		loggedIn(R.id.my_address);
		AppRun.next();
		settle();
		Intent asked = new Intent(RuntimeEnvironment.getApplication(), AddressActivity.class).putExtra("TYPE", 1).putExtra("addressId", "current");
		AddressActivity pick = Robolectric.buildActivity(AddressActivity.class, new Intent(asked)).setup().get();
		settle();
		ListView list = pick.findViewById(R.id.list_lv);
		rows(list)[0].performClick();
		assertTrue(pick.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
		assertEquals(((Address) list.getAdapter().getItem(0)).getAutoid(), shadowOf(pick).getResultIntent().getStringExtra("addressId"));

		pick = Robolectric.buildActivity(AddressActivity.class, new Intent(asked)).setup().get();
		pick.onBackPressed();
		assertEquals("current", shadowOf(pick).getResultIntent().getStringExtra("addressId"));
	}

	/**
	 * The form's own checks: save stays off until name, mobile, area and detail are filled (spaces count as
	 * empty), and a mobile of other than 11 characters is refused before anything is sent.
	 */
	@Test
	public void formChecks() {
		AppRun.prepare();
		EditAddressActivity add = Robolectric.buildActivity(EditAddressActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), EditAddressActivity.class).putExtra("TYPE", 1)).setup().get();
		View submit = add.findViewById(R.id.submit);
		((EditText) add.findViewById(R.id.name)).setText("李四");
		((EditText) add.findViewById(R.id.mobile)).setText("1390000000");
		((EditText) add.findViewById(R.id.detail_address)).setText("解放路1号");
		assertFalse(submit.isEnabled());
		pickArea(add, "浙江省", "杭州市", "上城区");
		assertTrue(submit.isEnabled());
		((EditText) add.findViewById(R.id.name)).setText("  ");
		assertFalse(submit.isEnabled());
		((EditText) add.findViewById(R.id.name)).setText("李四");
		AppRun.tap(add, R.id.submit);
		assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
		assertFalse(add.isFinishing());
	}
}
