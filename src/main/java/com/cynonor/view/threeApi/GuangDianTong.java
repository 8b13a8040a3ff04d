/*
 * Reports an app-activation conversion to the GDT conversion endpoint. request builds a query from
 * the hashed device id and the time in seconds, and signs it with an MD5 over the sign key and the
 * full GET URL. It then XORs the signed query with encryptKey and Base64-encodes the result into
 * the v parameter. The send runs on an AsyncTask, where http makes up to three attempts and only
 * logs the reply.
 */
package com.cynonor.view.threeApi;

import android.os.AsyncTask;
import android.util.Log;

import cn.brisarex.common.Base64Util;
import cn.brisarex.common.StringUtils;

import com.cynonor.view.AppContext;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class GuangDianTong {

	private String appId = "YOUR_GDT_APP_ID";

	private String uid = "YOUR_GDT_ADVERTISER_ID";

	private String url = "http://t.gdt.qq.com/conv/app/%s/conv";

	private String signKey = "YOUR_GDT_SIGN_KEY";
	private String encryptKey = "YOUR_GDT_ENCRYPT_KEY";

	private String queryString;
	private String baseData;
	private String signature;

	/**
	 * Each call uses a fresh instance, so the query, data and signature fields are never shared
	 * between reports.
	 */
	public static void requestActivite() {
		GuangDianTong guangDianTong = new GuangDianTong();
		guangDianTong.request();
	}

	public void request() {
		try {
			// Milliseconds are divided down to whole seconds, e.g. 5500 ms gives "5".
			String conTime = System.currentTimeMillis() / 1000 + "";
			queryString = String.format("muid=%s&conv_time=%s",
					URLEncoder.encode(getMuid(), "UTF-8"),
					URLEncoder.encode(conTime, "UTF-8"));

			// queryString becomes part of the format pattern, so it must contain no '%'. The hex
			// muid and the digit-only time encode to themselves, and only appId fills %s.
			String page = String.format(url + "?" + queryString, appId);

			// The whole page URL, query included, is percent-encoded after "GET" before hashing.
			String property = signKey + "&GET&" + URLEncoder.encode(page, "UTF-8");
			signature = StringUtils.toMd5Low(property);
			baseData = queryString + "&sign=" + URLEncoder.encode(signature, "UTF-8");
			String base64 = simpleXor();
			// getBytes uses the platform charset, so XORed chars above 127 may not map to one byte
			// each.
			String data = new String(Base64Util.encode(base64.getBytes()));
			String attachment = "conv_type=" + URLEncoder.encode("MOBILEAPP_ACTIVITE", "UTF-8") + "&app_type="
					+ URLEncoder.encode("ANDROID", "UTF-8") + "&advertiser_id=" + URLEncoder.encode(uid, "UTF-8");

			final String requestUrl = "http://t.gdt.qq.com/conv/app/" + appId + "/conv?v=" + data + "&" + attachment;

			Log.d("GuangDianTong", "requestUrl=" + requestUrl);

			new AsyncTask<String, Object, Object>() {
				@Override
				protected Object doInBackground(String... params) {
					http(params[0]);
					return null;
				}
			}.execute(requestUrl);

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	private void http(final String requestUrl) {
		HttpGet httpGet = new HttpGet(requestUrl);
		HttpClient httpClient = new DefaultHttpClient();
		int time = 0;
		// Each IOException sleeps one second and retries while fewer than three attempts have been
		// made. After the third failure the loop falls through and shuts the client down.
		while (true) {
			time++;
			BufferedReader bufferedReader = null;
			try {
				HttpResponse response = httpClient.execute(httpGet);
				InputStreamReader in = new InputStreamReader(response.getEntity().getContent());
				bufferedReader = new BufferedReader(in);
				StringBuffer strBuffer = new StringBuffer();
				String line = null;
				while ((line = bufferedReader.readLine()) != null) {
					strBuffer.append(line);
				}
				String result = strBuffer.toString();
				Log.d("GuangDianTong", "requestUrl=" + requestUrl + " 返回结果：" + result);
				httpClient.getConnectionManager().shutdown();
				return;
			} catch (IOException e) {
				// 最多尝试 3 次，每次失败后等待 1 秒
				if (time < 3) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e1) {
					}
				}
				if (time < 3) {
					continue;
				}
			} finally {
				// Runs on every attempt, so each response reader is closed before a retry.
				if (bufferedReader != null) {
					try {
						bufferedReader.close();
					} catch (IOException e) {
					}
				}
			}
			httpClient.getConnectionManager().shutdown();
			return;
		}
	}

	private String simpleXor() throws UnsupportedEncodingException {
		int i = 0;
		int j = 0;
		char[] base_datachar = baseData.toCharArray();
		char[] base_datacharBak = new char[base_datachar.length];
		char[] encrypt_keychar = encryptKey.toCharArray();
		for (i = 0; i < base_datachar.length; i++) {
			// The key repeats cyclically: with a 3-char key, data indices 0..5 use key indices
			// 0,1,2,0,1,2.
			base_datacharBak[i] = (char) (base_datachar[i] ^ encrypt_keychar[j]);
			j++;
			j %= encrypt_keychar.length;
		}

		String base64Bak = new String(base_datacharBak);
		return base64Bak;
	}

	private String getMuid() {
		String imei = AppContext.getAppContext().getDeviceId_2();
		return StringUtils.toMd5Low(imei.toLowerCase());
	}

}
