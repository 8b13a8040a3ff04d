/*
 * Builds a signed Alipay quick-login authorization URL and reads the user fields from the callback
 * URL that the gateway redirects to. The constructor sorts the fixed parameter pairs and then
 * signs them, so the signature covers the same order that makeUrl later sends. The getters share
 * cached fields filled by parseUrl, so after the first parse their url argument is ignored.
 */
package com.cynonor.view.threeApi;

import com.cynonor.view.AppException;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AliplayApi {

	private final String TAG = AliplayApi.class.getSimpleName();

	private final String return_url = "http://login.shop.example/union/alipaycallback.aspx";
	private final String charset = "UTF-8";
	private final String privateKey = "YOUR_ALIPAY_PRIVATE_KEY";
	private final String algorithm = "MD5";

	private String[] parameters = new String[] {
			"_input_charset=" + charset,
			"service=alipay.auth.authorize",
			"partner=" +"YOUR_ALIPAY_PARTNER_ID",
			"return_url=" + return_url,
			"target_service=user.auth.quick.login" };

	private String userId;
	private String realName;
	private String token;
	private String isSuccess;

	/**
	 * Sorting has to happen before makeSign, because the signature is taken over the joined pairs
	 * in array order. Field initializers have already run, so parameters is filled by this point.
	 */
	public AliplayApi() {
		sort(parameters);
		sign = makeSign();
	}

	/**
	 * 判断是否是返回路径
	 */
	public boolean isReturnUrl(String url) {
		return url.startsWith(return_url);
	}

	public String getUserId(String url) {
		if (userId == null) {
			parseUrl(url);
		}
		return userId;
	}

	public String getRealName(String url) {
		if (realName == null) {
			parseUrl(url);
		}
		return realName;
	}

	public String getIsSuccess(String url) {
		if (isSuccess == null) {
			parseUrl(url);
		}
		return isSuccess;
	}

	private void parseUrl(String url) {
		// With no '?', indexOf gives -1, so the whole string is parsed as the query.
		String str = url.substring(url.indexOf('?') + 1);
		String[] pts = str.split("&");
		for (String p : pts) {
			// Limit 2 keeps any '=' inside a value, e.g. "token=a=b" gives the value "a=b"; only
			// real_name is URL-decoded.
			String[] pItems = p.split("=", 2);
			if ("user_id".equals(pItems[0])) {
				userId = pItems[1];
			} else if ("real_name".equals(pItems[0])) {
				try {
					realName = URLDecoder.decode(pItems[1], "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			} else if ("is_success".equals(pItems[0])) {
				isSuccess = pItems[1];
			} else if ("token".equals(pItems[0])) {
				token = pItems[1];
			}
		}
	}

	public String makeUrl() {
		StringBuffer url = new StringBuffer("https://mapi.alipay.com/gateway.do?");
		try {
			url.append("&sign=" + URLEncoder.encode(sign, charset));
			url.append("&sign_type=" + algorithm);
			for (String item : parameters) {
				// The signed string keeps return_url raw, but the URL that is sent carries it
				// percent-encoded.
				if (item.contains("return_url")) {
					item = "return_url=" + URLEncoder.encode(return_url, charset);
				}
				url.append("&" + item);
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return url.toString();
	}

	private String sign;

	private String makeSign() {
		StringBuffer stringBuffer = new StringBuffer();
		for (int i = 0; i < parameters.length; i++) {
			String item = parameters[i];
			stringBuffer.append(item + "&");
		}
		// Drops the trailing "&", e.g. "a=1&b=2&" becomes "a=1&b=2", before the key is appended.
		String sg = stringBuffer.substring(0, stringBuffer.length() - 1);
		return toMd5(sg + privateKey);
	}

	private String toMd5(String str) {
		String hex = null;
		MessageDigest md5;
		try {
			md5 = MessageDigest.getInstance(algorithm);
			md5.update(str.getBytes());
			byte[] messageDigest = md5.digest();
			hex = toHexString(messageDigest);
		} catch (NoSuchAlgorithmException e) {
			new AppException((byte) 9, 0, e);
		}
		return hex;
	}

	private String toHexString(byte[] bytes) {
		StringBuilder hexstring = new StringBuilder();
		for (byte b : bytes) {
			// Masking keeps the value in 0..255, so byte -16 prints as "f0" rather than a negative
			// number. Single digits are zero-padded, e.g. 0x0A becomes "0a".
			String hex = Integer.toHexString(0xFF & b);
			if (hex.length() == 1) {
				hexstring.append('0');
			}
			hexstring.append(hex);
		}
		return hexstring.toString();
	}

	/**
	 * Compares first characters only, so these pairs end up as _input_charset, partner,
	 * return_url, service, target_service; pairs that share a first letter get no defined order.
	 */
	private void sort(String[] parameters) {

		for (int i = 0; i < parameters.length; i++) {
			String item = parameters[i];
			for (int k = i + 1; k < parameters.length; k++) {
				String item2 = parameters[k];
				if (item.charAt(0) > item2.charAt(0)) {
					parameters[k] = item;
					item = item2;
				}
			}
			parameters[i] = item;
		}
	}

}
