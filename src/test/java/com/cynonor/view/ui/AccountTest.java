/*
 * Drives the app's account screens end to end under Robolectric: login, guest-cart merge,
 * third-party sign-in, registration and password reset. Each test starts from meTab, which resets
 * the Me tab's static receiver and the start queue, then walks through screens that open() picks
 * up from the application's started intents. Every controller made through build lands in OPENED,
 * and releaseApp destroys them and clears the signed-in users of the QQ, WeChat and Weibo classes
 * after each test. Server state is checked with call, which asks the shop host directly, and
 * newCustomer registers fresh numbers there so tests do not depend on each other's accounts.
 */
package com.cynonor.view.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.cynonor.stub.ShopServer;
import com.cynonor.view.AppContext;
import com.cynonor.view.AppStart;
import com.cynonor.view.AppRun;
import com.cynonor.view.R;
import com.cynonor.view.api.LocalApi;
import com.cynonor.view.cache.CacheLoginUtil;
import com.cynonor.view.threeApi.AliplayWebView;
import com.cynonor.view.ui.fragment.ForgetPasswordActivity;
import com.cynonor.view.ui.fragment.MeFragment;
import com.cynonor.view.wxapi.WXEntryActivity;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Login, third-party login, register and forgot password. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * Shared by freshMobile only; one generator for the class, so numbers differ between calls
	 * within a run.
	 */
	private static final Random RANDOM = new Random();
	/**
	 * Screens to destroy after a test, as the system would: a finished screen's countdown holds AsyncTask's serial
	 * executor, and the home tab's carousel thread runs until the main screen is destroyed.
	 */
	static final List<ActivityController<?>> OPENED = new ArrayList<>();

	@After
	public void release() {
		// Runs after every test, including failed ones, so the next test starts with no live
		// screens and no signed-in third-party user.
		releaseApp();
	}

	// ---- helpers (also used by MeTest) ----

	/** Ends what outlives a test here: the screens (with the Me tab's static login receiver) and the stand-ins' users. */
	static void releaseApp() {
		// Clears the users that tests such as qqAndWeiboLoginWithAUserLogIn set, so a later test's
		// QQ, WeChat or Weibo tap finds no one signed in.
		Tencent.setSignedInUser(null, null, null, null);
		WXAPIFactory.setSignInCode(null);
		SsoHandler.setSignedInUser(null, null);
		// Follows the lifecycle order pause, stop, destroy, so each screen's destroy step runs as
		// on a device.
		for (ActivityController<?> c : OPENED) c.pause().stop().destroy();
		OPENED.clear();
	}

	/** The main screen on its Me tab; returns the tab's view. */
	static View meTab(MainActivity[] keep) {
		// Must run before the main screen is built, so the new Me tab registers its own receiver
		// instead of finding one left in the static.
		forgetLoginReceiver();
		AppContext.getAppContext().setFirstStart();
		AppRun.prepare();
		// The start screen is set up on an empty queue, so entries left by an earlier test are not
		// replayed.
		AppStart.queue.clear();
		Robolectric.buildActivity(AppStart.class).setup();
		MainActivity main = AccountTest.<MainActivity>open().get(); // as AppRun.start, but destroyed after the test
		keep[0] = main;
		main.tabOnClick(main.findViewById(R.id.tab_me));
		// Looks through the support fragments for the MeFragment; its root view is what the tests
		// read the login state from.
		for (android.support.v4.app.Fragment f : main.getSupportFragmentManager().getFragments())
			if (f instanceof MeFragment) return f.getView();
		throw new AssertionError("no Me tab");
	}

	private View meTab() {
		return meTab(new MainActivity[1]);
	}

	/**
	 * The Me tab registers its login receiver once per process (a static); one left by a screen of an earlier test,
	 * in another application, would keep this test's Me tab from hearing the login.
	 */
	private static void forgetLoginReceiver() {
		try {
			// The field is static, so set(null, null) passes no instance and writes null into the
			// class itself.
			Field receiver = MeFragment.LoginBroadcastReceiver.class.getDeclaredField("loginBroadcastReceiver");
			receiver.setAccessible(true);
			receiver.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Opens the next screen the app starts, keeping its controller (pause, resume). */
	@SuppressWarnings("unchecked")
	static <T extends Activity> ActivityController<T> open() {
		final Intent[] started = new Intent[1];
		// The lambda can only write to an effectively final variable, so the intent is caught in a
		// one-element array while the condition polls for the next started activity.
		AppRun.until(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		try {
			// The class comes from the started intent's component, so the caller's type argument
			// must match the screen the app really started, or the cast fails later at the use
			// site.
			Class<T> type = (Class<T>) Class.forName(started[0].getComponent().getClassName());
			return build(type, started[0]);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	static <T extends Activity> ActivityController<T> build(Class<T> type, Intent intent) {
		// setup takes the screen through create, start and resume; keeping the controller in
		// OPENED is what lets releaseApp destroy it.
		ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
		OPENED.add(c);
		return c;
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static String toast() {
		return String.valueOf(ShadowToast.getTextOfLatestToast());
	}

	/** Waits for a toast with that text. */
	static void toastSays(String text) {
		AppRun.until(() -> text.equals(toast()));
	}

	static String freshMobile() {
		// Pads to eight digits, so the result always has 11 characters: nextInt returning 4217
		// gives "13900004217".
		return "139" + String.format("%08d", RANDOM.nextInt(100000000));
	}

	/** A call to the shop server, as the app makes it (GET, query parameters). */
	static JSONObject call(String service, String query) {
		// The body is read whole and parsed as a JSON object; any I/O or parse error turns into an
		// AssertionError that fails the test.
		try (InputStream in = new URL("http://api2.shop.example/" + service + "?" + query).openStream()) {
			return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Registers a new customer at the server; returns the mobile. */
	static String newCustomer(String password) {
		AppRun.prepare();
		String mobile = freshMobile();
		call("NewSendPhoneMail", "mobile=" + mobile + "&guid=test" + mobile);
		// The verification code is read back from ShopServer's record of the SMS sent to this
		// mobile, so it must follow the NewSendPhoneMail call.
		String code = ShopServer.start().smsSentTo(mobile);
		// A Header.Code of 0 is taken as success; anything else fails the setup before any screen
		// opens.
		assertEquals(0, call("regUser", "userid=" + mobile + "&password=" + password + "&mobile=" + mobile + "&code=" + code)
				.optJSONObject("Header").optInt("Code"));
		return mobile;
	}

	/** Logs in from the Me tab through the login screen; returns once the tab shows the customer. */
	static void logIn(View me, String mobile, String password) {
		me.findViewById(R.id.login_btn).performClick();
		LoginActivity login = AppRun.next();
		type(login, R.id.user_id_txt, mobile);
		type(login, R.id.password_txt, password);
		AppRun.tap(login, R.id.login_btn);
		// Both conditions are needed: the login screen finishing alone does not prove the Me tab
		// has switched to its logged-in layout.
		AppRun.until(() -> login.isFinishing() && me.findViewById(R.id.islogin_layout).getVisibility() == View.VISIBLE);
	}

	private ActivityController<LoginActivity> loginScreen(View me) {
		me.findViewById(R.id.login_btn).performClick();
		return open();
	}

	// ---- login ----

	@Test
	public void loginShowsTheNameOnTheMeTab() {
		View me = meTab();
		// The account that AddressTest also logs in with; the Me tab then shows the mobile as the
		// name.
		logIn(me, "13800000000", "123456");
		assertEquals("13800000000", text(me, R.id.user_id_txt));
	}

	@Test
	public void loginRefusesEmptyFieldsAndAWrongPassword() {
		LoginActivity login = loginScreen(meTab()).get();
		// The checks are met one at a time: empty account first, then empty password, and only
		// with both filled does the request reach the server.
		AppRun.tap(login, R.id.login_btn);
		assertEquals("账号不能为空", toast());
		type(login, R.id.user_id_txt, "13800000000");
		AppRun.tap(login, R.id.login_btn);
		assertEquals("密码不能为空", toast());
		type(login, R.id.password_txt, "654321");
		AppRun.tap(login, R.id.login_btn);
		// This message comes from the server's answer, not from the form, so it is waited for
		// instead of read at once.
		toastSays("用户名或密码错误");
		assertFalse(login.isFinishing());
		assertFalse(CacheLoginUtil.isLogin());
	}

	@Test
	public void loginMergesTheGuestCart() {
		String mobile = newCustomer("abc123");
		View me = meTab();
		AppContext app = AppContext.getAppContext();
		boolean[] added = { false };
		// The line is added while no one is logged in; the listener only sets the flag, and errors
		// are ignored, so a failed add shows up as the wait below never ending.
		LocalApi.getInstall(app).addSkuNoShoppingCar("P1003", "2", "1", "1", app, new LocalApi.Listener() {
			@Override
			public void onResponseResult(JSONObject answer) {
				added[0] = true;
			}
		}, error -> {
		});
		AppRun.until(() -> added[0]);
		logIn(me, mobile, "abc123");
		// Polls the server's cart for the customer now cached as logged in, until the guest line
		// appears there.
		AppRun.until(() -> call("ShoppingCart.getList", "userId=" + CacheLoginUtil.getCacheCustomerId()).toString().contains("P1003"));
	}

	// ---- third-party login ----

	@Test
	public void thirdPartyLoginCancelledStaysOnTheLoginScreen() {
		ActivityController<LoginActivity> screen = loginScreen(meTab());
		LoginActivity login = screen.get();
		// No QQ or Weibo user is set, so these taps must not log anyone in.
		AppRun.tap(login, R.id.qqlogin);
		AppRun.tap(login, R.id.sinalogin);
		AppRun.tap(login, R.id.weixinglogin);
		ActivityController<WXEntryActivity> wechat = open();
		assertTrue(wechat.get().isFinishing());
		// Pausing and resuming the login screen is what makes it act on the WeChat outcome, here
		// the login_error toast.
		screen.pause().resume();
		assertEquals(login.getString(R.string.login_error), toast());
		AppRun.tap(login, R.id.zfblogin);
		ActivityController<AliplayWebView> alipay = open();
		AppRun.tap(alipay.get(), R.id.back_imv);
		// Hands RESULT_CANCELED for the request the Alipay screen was started with back to the
		// login screen, as after tapping back.
		shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		AppRun.until(() -> true);
		assertFalse(login.isFinishing());
		assertFalse(CacheLoginUtil.isLogin());
	}

	@Test
	public void qqAndWeiboLoginWithAUserLogIn() {
		View me = meTab();
		// The fresh number in the id makes each run a new QQ user; the nickname is what the Me tab
		// should show.
		Tencent.setSignedInUser("QQ" + freshMobile(), "qqtoken", "qq-nick", "http://img.shop.example/head/qq.png");
		LoginActivity login = loginScreen(me).get();
		AppRun.tap(login, R.id.qqlogin);
		AppRun.until(() -> login.isFinishing() && "qq-nick".equals(text(me, R.id.user_id_txt)));
		assertEquals(CacheLoginUtil.QQ_LOGIN, CacheLoginUtil.getLoginType());

		String uid = freshMobile();
		SsoHandler.setSignedInUser(uid, "wbtoken");
		LoginActivity again = loginScreen(me).get();
		AppRun.tap(again, R.id.sinalogin);
		// A Weibo login shows "weibo" followed by the uid as the name.
		AppRun.until(() -> again.isFinishing() && ("weibo" + uid).equals(text(me, R.id.user_id_txt)));
		assertEquals(CacheLoginUtil.SINA_LOGIN, CacheLoginUtil.getLoginType());
	}

	@Test
	public void weChatAndAlipayLoginWithAUserLogIn() {
		View me = meTab();
		WXAPIFactory.setSignInCode("code" + freshMobile());
		ActivityController<LoginActivity> screen = loginScreen(me);
		AppRun.tap(screen.get(), R.id.weixinglogin);
		open(); // WeChat answers through the app's WXEntryActivity
		// As in the cancelled case, the login screen acts on the WeChat answer when it resumes.
		screen.pause().resume();
		AppRun.until(() -> screen.get().isFinishing() && text(me, R.id.user_id_txt).startsWith("wxuser"));
		assertEquals(CacheLoginUtil.WX_LOGIN, CacheLoginUtil.getLoginType());

		LoginActivity login = loginScreen(me).get();
		AppRun.tap(login, R.id.zfblogin);
		AliplayWebView web = AppRun.next();
		WebView page = web.findViewById(R.id.webView);
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page,
				"http://login.shop.example/union/alipaycallback.aspx?is_success=T&real_name=%E6%94%AF%E4%BB%98%E5%AE%9D&user_id=2088" + freshMobile());
		assertTrue(web.isFinishing());
		// Forwards the web screen's own result code and intent to the login screen's pending
		// request.
		shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivityForResult().intent, shadowOf(web).getResultCode(),
				shadowOf(web).getResultIntent());
		AppRun.until(() -> login.isFinishing() && "支付宝".equals(text(me, R.id.user_id_txt)));
		assertEquals(CacheLoginUtil.ZFB_LOGIN, CacheLoginUtil.getLoginType());
	}

	// ---- register ----

	@Test
	public void registerANewMobileAndBeLoggedIn() {
		View me = meTab();
		LoginActivity login = loginScreen(me).get();
		AppRun.tap(login, R.id.txt_register);
		FastRegistrationActivity reg = AccountTest.<FastRegistrationActivity>open().get();
		String mobile = freshMobile();
		type(reg, R.id.mobile_txt, mobile);
		AppRun.tap(reg, R.id.get_code);
		// The code is read only once the server has recorded sending it to this mobile.
		AppRun.until(() -> ShopServer.start().smsSentTo(mobile) != null);
		type(reg, R.id.code_txt, ShopServer.start().smsSentTo(mobile));
		type(reg, R.id.password_txt, "abc123");
		type(reg, R.id.re_password_txt, "abc123");
		AppRun.tap(reg, R.id.submit);
		AppRun.until(() -> reg.isFinishing() && mobile.equals(text(me, R.id.user_id_txt)));
		assertEquals(login.getString(R.string.login_success), toast());
	}

	@Test
	public void registerRefusesAUsedMobileAndChecksTheForm() {
		LoginActivity login = loginScreen(meTab()).get();
		AppRun.tap(login, R.id.txt_register);
		FastRegistrationActivity reg = AccountTest.<FastRegistrationActivity>open().get();
		// The submit button starts disabled.
		assertFalse(reg.findViewById(R.id.submit).isEnabled());
		AppRun.tap(reg, R.id.agreement_txt);
		assertEquals(ProtocolActiviy.class.getName(), shadowOf(reg).getNextStartedActivity().getComponent().getClassName());
		type(reg, R.id.mobile_txt, "13800000000");
		AppRun.tap(reg, R.id.get_code);
		// A mobile already known to the server is refused when the code is asked for, and the code
		// button stays usable.
		toastSays("该手机号已注册");
		assertTrue(reg.findViewById(R.id.get_code).isEnabled());

		// Each check is set off in turn by fixing the one before it: password length, then
		// matching passwords, then mobile format, then the server's used-mobile answer.
		type(reg, R.id.code_txt, "123456");
		type(reg, R.id.password_txt, "abc");
		type(reg, R.id.re_password_txt, "abc");
		AppRun.tap(reg, R.id.submit);
		assertEquals("密码请输入6-16位数字或字母", toast());
		type(reg, R.id.password_txt, "abc123");
		AppRun.tap(reg, R.id.submit);
		assertEquals("两次密码输入不一致", toast());
		type(reg, R.id.mobile_txt, "1380000");
		AppRun.tap(reg, R.id.submit);
		assertEquals("手机号码输入不正确", toast());
		type(reg, R.id.mobile_txt, "13800000000");
		type(reg, R.id.re_password_txt, "abc123");
		AppRun.tap(reg, R.id.submit);
		toastSays("该手机号已注册");
		assertFalse(reg.isFinishing());
	}

	@Test
	public void aSecondCodeFromTheSameDeviceNeedsTheImageCode() {
		LoginActivity login = loginScreen(meTab()).get();
		AppRun.tap(login, R.id.txt_register);
		FastRegistrationActivity first = AccountTest.<FastRegistrationActivity>open().get();
		String one = freshMobile();
		type(first, R.id.mobile_txt, one);
		AppRun.tap(first, R.id.get_code);
		AppRun.until(() -> ShopServer.start().smsSentTo(one) != null);
		// The second registration screen comes from the same device, so the server now asks for
		// the image code and the form shows it.
		first.finish();

		FastRegistrationActivity reg = build(FastRegistrationActivity.class, null).get();
		AppRun.until(() -> reg.findViewById(R.id.imageLLayout).getVisibility() == View.VISIBLE);
		String two = freshMobile();
		type(reg, R.id.mobile_txt, two);
		AppRun.tap(reg, R.id.get_code);
		toastSays("请输入图片验证码");
		// The server keys the image code by the device's Android id.
		type(reg, R.id.imgcode, ShopServer.start().checkCodeFor(AppContext.getAppContext().getAndroidId()));
		AppRun.tap(reg, R.id.get_code);
		AppRun.until(() -> ShopServer.start().smsSentTo(two) != null);
	}

	// ---- forgot password ----

	@Test
	public void resetThePasswordAndLogInWithTheNewOne() {
		String mobile = newCustomer("old123");
		View me = meTab();
		LoginActivity login = loginScreen(me).get();
		AppRun.tap(login, R.id.forget_txt);
		ForgetPasswordActivity reset = AccountTest.<ForgetPasswordActivity>open().get();
		type(reset, R.id.mobile_txt, mobile);
		AppRun.tap(reset, R.id.get_code);
		AppRun.until(() -> ShopServer.start().smsSentTo(mobile) != null);
		type(reset, R.id.code_txt, ShopServer.start().smsSentTo(mobile));
		type(reset, R.id.password_txt, "new123");
		type(reset, R.id.re_password_txt, "new123");
		AppRun.tap(reset, R.id.submit);
		AppRun.until(() -> reset.isFinishing());
		assertEquals("密码修改成功", toast());
		LoginActivity again = AppRun.next();
		type(again, R.id.user_id_txt, mobile);
		type(again, R.id.password_txt, "new123");
		AppRun.tap(again, R.id.login_btn);
		AppRun.until(() -> again.isFinishing() && mobile.equals(text(me, R.id.user_id_txt)));
	}

	@Test
	public void resetRefusesAWrongCodeAndTheCodesOwnChecks() {
		String mobile = newCustomer("old123");
		// Built directly, without the login screen, since only the reset form is under test.
		ForgetPasswordActivity reset = build(ForgetPasswordActivity.class, null).get();
		type(reset, R.id.mobile_txt, mobile);
		AppRun.tap(reset, R.id.get_code);
		AppRun.until(() -> ShopServer.start().smsSentTo(mobile) != null);
		AppRun.tap(reset, R.id.submit);
		assertEquals("请输入密码", toast());
		type(reset, R.id.password_txt, "new12");
		AppRun.tap(reset, R.id.submit);
		assertEquals("密码请输入6-16位数字或字母", toast());
		type(reset, R.id.password_txt, "new123");
		AppRun.tap(reset, R.id.submit);
		assertEquals("两次密码输入不一致", toast());
		type(reset, R.id.re_password_txt, "new123");
		// Chooses a code that surely differs from the one sent: "111111" when the sent code is
		// "000000", else "000000".
		type(reset, R.id.code_txt, "000000".equals(ShopServer.start().smsSentTo(mobile)) ? "111111" : "000000");
		AppRun.tap(reset, R.id.submit);
		toastSays("短信验证码错误");
		assertFalse(reset.isFinishing());
		// A User in the answer shows the old password still works after the refused reset.
		assertNotNull(call("loginUser", "userid=" + mobile + "&password=old123").optJSONObject("User"));
	}
}
