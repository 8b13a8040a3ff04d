/*
 * Tests UpdateAppUtil against ShopServer's app entry, whose Version and IsUpdate the offer helper
 * sets. A newer version at start raises a dialog whose negative button downloads the package and
 * opens an install intent. A current version stays silent from a direct check and is reported from
 * Settings. A forced newer version gives a dialog that cannot be cancelled and shows no positive
 * button. After each test the seed is put back and the carousel stopped.
 */
package com.cynonor.view.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.cynonor.stub.ShopServer;
import com.cynonor.view.AppContext;
import com.cynonor.view.AppRun;
import com.cynonor.view.R;
import com.cynonor.view.ui.SettingActivity;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The update check (UpdateAppUtil) against the server's checkApp: silent at start, with dialogs from Settings. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {

	/** Makes the server offer this version (the seed's 72 is the app's own). */
	private static void offer(int version, String isUpdate) throws Exception {
		// Starts the server first, since the seed lives on the started instance.
		AppRun.prepare();
		ShopServer.start().seed.getJSONObject("app").put("Version", version).put("IsUpdate", isUpdate);
	}

	@After
	public void seedBack() throws Exception {
		offer(72, "0");
		AppRun.stopCarousel();
	}

	@Test
	public void newerVersionAtStartOffersUpdateAndDownloadsIt() throws Exception {
		offer(73, "0");
		AppContext.getAppContext().setFirstStart();
		// The update dialog comes up during the start itself; a first start is recorded above so
		// no guide comes first.
		AlertDialog dialog = dialogAfter(AppRun::start);
		assertEquals("有新的版本,是否更新?", shadowOf(dialog).getMessage().toString());
		// Here the negative button is the one that starts the download.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Intent[] install = new Intent[1];
		// Skips other started screens, such as MainActivity, until a VIEW intent for the
		// downloaded package turns up.
		AppRun.until(() -> {
			Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (i != null && Intent.ACTION_VIEW.equals(i.getAction())) install[0] = i;
			return install[0] != null;
		});
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		File apk = new File(install[0].getData().getPath());
		assertEquals("zhongjiu.apk", apk.getName());
		assertTrue(apk.length() > 0);
	}

	@Test
	public void latestIsSilentAtStartAndSaidInSettingsAndForcedUpdateCannotBeDeclined() throws Exception {
		// IsUpdate is "1" but the version is the app's own, so no update is offered.
		offer(72, "1");
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		ShadowAlertDialog.reset();
		UpdateAppUtil silent = new UpdateAppUtil(AppContext.getAppContext(), true, settings);
		silent.checkUpdate();
		// isNoUpdate is set once the server's answer has been handled; no dialog may have come up
		// by then.
		AppRun.until(() -> silent.isNoUpdate);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// Each run taps the Settings button again, so the next dialog reflects the seed at that
		// moment.
		Runnable check = () -> AppRun.tap(settings, R.id.check_update);
		assertEquals("亲,已经是最新版本", shadowOf(dialogAfter(check)).getMessage().toString());

		offer(73, "1");
		AlertDialog forced = dialogAfter(check);
		assertEquals("有重大更新，请下载最新版本,进行更新!", shadowOf(forced).getMessage().toString());
		assertFalse(shadowOf(forced).isCancelable());
		// A forced update shows no positive button and cannot be cancelled, so it cannot be
		// declined.
		assertFalse(forced.getButton(DialogInterface.BUTTON_POSITIVE).isShown());
	}

	/** The alert dialog that comes up after the action. */
	private static AlertDialog dialogAfter(Runnable action) {
		// Clears any earlier dialog so only one raised by this action counts; the wait also needs
		// it to be showing.
		ShadowAlertDialog.reset();
		action.run();
		AppRun.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return ShadowAlertDialog.getLatestAlertDialog();
	}
}
