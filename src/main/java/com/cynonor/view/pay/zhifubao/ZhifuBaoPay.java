/*
 * Joins the fixed partner settings and the caller's item into one quoted key="value" string, then
 * appends its MD5-based sign and the sign type. The whole string goes to the Alipay PayTask, and
 * its raw reply becomes a Result.
 */
package com.cynonor.view.pay.zhifubao;

import android.app.Activity;

import com.alipay.sdk.app.PayTask;
import com.cynonor.view.common.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 支付宝客户端支付：拼订单串、签名，调用 PayTask 同步支付（须在子线程调用）
 */
public class ZhifuBaoPay {

	private static final String PARTNER = "YOUR_ALIPAY_PARTNER_ID";
	private static final String SELLER = "YOUR_ALIPAY_SELLER_ID";
	private static final String PRIVATE_KEY = "YOUR_ALIPAY_PRIVATE_KEY";
	private static final String NOTIFY_URL = "http://www.shop.example/alipay/notify";

	/**
	 * @param subject    商品名称
	 * @param body       商品详情
	 * @param price      金额，单位元
	 * @param outTradeNo 订单号
	 */
	public static Result pay(Activity activity, String subject, String body, String price, String outTradeNo)
			throws UnsupportedEncodingException {
		String orderInfo = getOrderInfo(subject, body, price, outTradeNo);
		// The digest is taken over orderInfo exactly as it is sent, so nothing may be added to
		// orderInfo after this line; the sign is URL-encoded before it is quoted.
		String sign = URLEncoder.encode(StringUtils.toMd5(orderInfo + PRIVATE_KEY), "UTF-8");
		String payInfo = orderInfo + "&sign=\"" + sign + "\"&sign_type=\"MD5\"";
		PayTask payTask = new PayTask(activity);
		return new Result(payTask.pay(payInfo));
	}

	/**
	 * Plain concatenation: values go in as given, in this fixed order.
	 */
	private static String getOrderInfo(String subject, String body, String price, String outTradeNo) {
		return "partner=\"" + PARTNER + "\""
				+ "&seller_id=\"" + SELLER + "\""
				+ "&out_trade_no=\"" + outTradeNo + "\""
				+ "&subject=\"" + subject + "\""
				+ "&body=\"" + body + "\""
				+ "&total_fee=\"" + price + "\""
				+ "&notify_url=\"" + NOTIFY_URL + "\""
				+ "&service=\"mobile.securitypay.pay\""
				+ "&payment_type=\"1\""
				+ "&_input_charset=\"utf-8\""
				+ "&it_b_pay=\"30m\"";
	}
}
