/*
 * Wraps the WeChat SDK and its HTTP endpoints for login and payment. For login, login sends an
 * auth request; the code that comes back goes to accessToken, whose access_token and openid are
 * then passed to getUserInfo. For payment, getToken gives a Token, createOrder uses that token to
 * give a GetPrepayIdResult, and sendPayReq starts payment with that result. HTTP calls are queued
 * on the AppContext request queue, so results arrive through the listeners, not as return values.
 */
package com.cynonor.view.pay.weixin;

import android.content.Context;
import android.util.Log;

import cn.brisarex.http.ParseError;
import cn.brisarex.http.Response;
import cn.brisarex.http.toolbox.NewJsonObjectRequest;
import cn.brisarex.http.toolbox.StringRequest;

import com.cynonor.view.AppContext;
import com.cynonor.view.common.StringUtils;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信授权登录与微信支付：授权请求、access_token 和用户信息，支付 token、预支付订单及支付请求
 */
public class WeiXinApi {

	private static final String TAG = "WeiXinApi";

	/**
	 * The same id registers the app with the SDK and goes into every request and signature.
	 */
	public static final String APP_ID = "YOUR_WX_APP_ID";
	private static final String APP_SECRET = "YOUR_WX_APP_SECRET";
	/** 支付签名密钥 paySignKey */
	private static final String APP_KEY = "YOUR_WX_PAY_SIGN_KEY";
	private static final String PARTNER_ID = "YOUR_WX_PARTNER_ID";
	private static final String PARTNER_KEY = "YOUR_WX_PARTNER_KEY";
	private static final String NOTIFY_URL = "http://www.shop.example/weixin/notify";

	/**
	 * Each HTTP endpoint is this base plus a path.
	 */
	private static final String API_URL = "http://api.weixin.qq.com/";
	/** 授权请求的 state 和 transaction，WXEntryActivity 以此识别授权登录的回调 */
	private static final String REQ_STATE = "ZHONGJIU_WEIXING_REQ_STATE";

	/**
	 * Used only to reach the application object. The cast at each call site needs
	 * getApplicationContext to return an AppContext.
	 */
	private final Context context;
	private final IWXAPI api;

	public WeiXinApi(Context context) {
		this.context = context;
		api = WXAPIFactory.createWXAPI(context, APP_ID);
		// Registering in the constructor means every instance is ready before any sendReq.
		api.registerApp(APP_ID);
	}

	public IWXAPI getIWXAPI() {
		return api;
	}

	public boolean isInstall() {
		return api.isWXAppInstalled();
	}

	/**
	 * 请求微信授权登录，结果回到 WXEntryActivity
	 */
	public void login() {
		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = REQ_STATE;
		req.transaction = REQ_STATE;
		api.sendReq(req);
	}

	/**
	 * 用授权 code 换取 access_token，返回 JSON 含 access_token、openid
	 */
	public void accessToken(String code, Response.Listener<String> listener, Response.ErrorListener errorListener) {
		get(API_URL + "sns/oauth2/access_token?appid=" + APP_ID + "&secret=" + APP_SECRET + "&code="
				+ encode(code) + "&grant_type=authorization_code", listener, errorListener);
	}

	/**
	 * 取授权用户信息，返回 JSON 含 nickname、headimgurl
	 */
	public void getUserInfo(String accessToken, String openId, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		get(API_URL + "sns/userinfo?access_token=" + encode(accessToken) + "&openid=" + encode(openId), listener,
				errorListener);
	}

	/**
	 * 取支付用的 access_token，返回内容交给 Token 解析
	 */
	public void getToken(Response.Listener<String> listener, Response.ErrorListener errorListener) {
		get(API_URL + "cgi-bin/token?grant_type=client_credential&appid=" + APP_ID + "&secret=" + APP_SECRET,
				listener, errorListener);
	}

	/**
	 * 生成预支付订单，返回 JSON 交给 GetPrepayIdResult 解析
	 *
	 * @param totalFee 金额，单位分
	 */
	public void createOrder(String accessToken, String body, String outTradeNo, String totalFee,
			Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		// A nonce and timestamp are made once and reused, because the signature and the request
		// body must carry the same values.
		String nonceStr = genNonceStr();
		String timeStamp = genTimeStamp();
		String packageValue = genPackage(body, outTradeNo, totalFee);
		// SHA-1 over the fields joined in alphabetical key order: appid, appkey, noncestr,
		// package, timestamp, traceid. APP_KEY is signed but not sent.
		String appSignature = sha1("appid=" + APP_ID + "&appkey=" + APP_KEY + "&noncestr=" + nonceStr
				+ "&package=" + packageValue + "&timestamp=" + timeStamp + "&traceid=" + outTradeNo);
		JSONObject json = new JSONObject();
		try {
			json.put("appid", APP_ID);
			json.put("traceid", outTradeNo);
			json.put("noncestr", nonceStr);
			json.put("package", packageValue);
			json.put("timestamp", timeStamp);
			json.put("app_signature", appSignature);
			json.put("sign_method", "sha1");
		} catch (JSONException e) {
			// A JSONException from building the body is reported as a ParseError, and no request
			// is sent.
			errorListener.onErrorResponse(new ParseError(e));
			return;
		}
		// 1 = POST
		NewJsonObjectRequest req = new NewJsonObjectRequest(1, API_URL + "pay/genprepay?access_token="
				+ encode(accessToken), json.toString(), listener, errorListener);
		((AppContext) context.getApplicationContext()).addRequest(req);
	}

	/**
	 * 用预支付订单调起微信支付，结果回到 WXPayEntryActivity
	 */
	public void sendPayReq(GetPrepayIdResult result) {
		PayReq req = new PayReq();
		req.appId = APP_ID;
		req.partnerId = PARTNER_ID;
		req.prepayId = result.prepayId;
		// A fresh nonce and timestamp, separate from the ones used in createOrder.
		req.nonceStr = genNonceStr();
		req.timeStamp = genTimeStamp();
		req.packageValue = "Sign=WXPay";
		// Signs appid, appkey, noncestr, package, partnerid, prepayid and timestamp in
		// alphabetical order, with the same SHA-1 helper.
		req.sign = sha1("appid=" + req.appId + "&appkey=" + APP_KEY + "&noncestr=" + req.nonceStr + "&package="
				+ req.packageValue + "&partnerid=" + req.partnerId + "&prepayid=" + req.prepayId + "&timestamp="
				+ req.timeStamp);
		Log.d(TAG, "sendPayReq prepayId=" + req.prepayId);
		api.sendReq(req);
	}

	/**
	 * The listener receives the reply body as text.
	 */
	private void get(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
		// 0 = GET
		StringRequest req = new StringRequest(0, url, listener, errorListener);
		((AppContext) context.getApplicationContext()).addRequest(req);
	}

	/**
	 * 订单参数按名排序，sign 为参数串加 key 的大写 MD5，参数值 URL 编码后附上 sign
	 */
	private String genPackage(String body, String outTradeNo, String totalFee) {
		// The array is already in alphabetical key order, which the signature needs, so any added
		// pair must keep that order. totalFee is in fen; for example,
		// BigDecimalUtil.multiply("12.5", "100") gives "1250".
		String[][] params = { { "bank_type", "WX" }, { "body", body }, { "fee_type", "1" },
				{ "input_charset", "UTF-8" }, { "notify_url", NOTIFY_URL }, { "out_trade_no", outTradeNo },
				{ "partner", PARTNER_ID }, { "spbill_create_ip", "127.0.0.1" }, { "total_fee", totalFee } };
		StringBuilder plain = new StringBuilder();
		StringBuilder encoded = new StringBuilder();
		for (String[] p : params) {
			// plain keeps raw values for signing, and encoded is the text that is sent. A body "a
			// b" is signed as "a b" and sent as "a+b".
			plain.append(p[0]).append('=').append(p[1]).append('&');
			encoded.append(p[0]).append('=').append(encode(p[1])).append('&');
		}
		// plain already ends with '&', so "key=" joins cleanly. toMd5 gives lowercase hex, which
		// is uppercased here.
		String sign = StringUtils.toMd5(plain.append("key=").append(PARTNER_KEY).toString()).toUpperCase();
		return encoded.append("sign=").append(sign).toString();
	}

	private static String genNonceStr() {
		// MD5 of a random number plus nanoTime gives 32 hex characters, which makes repeats
		// unlikely.
		return StringUtils.toMd5(String.valueOf(new Random().nextInt(10000)) + System.nanoTime());
	}

	private static String genTimeStamp() {
		// Seconds as text. For example, 1234567890123 ms gives "1234567890".
		return String.valueOf(System.currentTimeMillis() / 1000);
	}

	private static String encode(String value) {
		try {
			// null is sent as an empty value. The JVM always supports UTF-8, so the catch is not
			// expected to run.
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String sha1(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-1").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// b & 0xff maps a signed byte to 0–255, so (byte) -1 prints as "ff". The 20 digest
				// bytes give 40 characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
