/*
 * Builds signed GET URLs for service calls and fetches text or bitmaps over HTTP, with three
 * transport paths: the Apache HttpClient, HttpURLConnection, and a queued asynchronous
 * StringRequest. Every service call goes through _MakeUrl, which adds device and protocol
 * parameters to the caller's HttpApiParams, signs them with _MakeSign, and then stores the sign
 * back into that same params object. The blocking text path (httGet to _httpClientGet) and
 * httpClientImg retry failed I/O up to three attempts, one second apart. httpImg makes a single
 * attempt. Failures surface as AppException.
 */
package com.cynonor.view.api;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;

import cn.brisarex.http.DefaultRetryPolicy;
import cn.brisarex.http.Response;
import cn.brisarex.http.toolbox.StringRequest;

import com.cynonor.view.AppContext;
import com.cynonor.view.AppException;
import com.cynonor.view.common.JSONUtil;
import com.cynonor.view.common.StringUtils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.Random;
import java.util.Set;
import java.util.TreeSet;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * @Description: HTTP 访问中心
 */
public class HttpApiClient {

	private static final String GET = "GET";
	private static final String POST = "POST";
	/**
	 * Connect timeout in milliseconds for the HttpURLConnection paths.
	 */
	private static final int TIME_OUT = 5000;
	/**
	 * Total number of attempts, not extra retries, in the retrying loops.
	 */
	private static final int RETRY_TIME = 3;
	/**
	 * Appended after the sorted parameters and before hashing, so the server can check the sign
	 * against the same suffix.
	 */
	private static final String KEY = "YOUR_SIGN_KEY";
	public static final String siteType = "2";


	/**
	 * get 请求
	 *
	 * @param ac
	 * @param baseUrl
	 * @param serviceName
	 * @param params
	 * @return
	 * @throws AppException
	 */
	public static String httGet(AppContext ac,String baseUrl, String serviceName, HttpApiParams params)
			throws AppException {
		// The method argument is passed through, but _httpClientGet always issues an HttpGet.
		String ret = _httpClientGet(ac,baseUrl, GET, serviceName, params);
		// 确保是JSON标准格式的字符串
		return JSONUtil.convertStandardJSONString(ret);
	}

	/**
	 * 拼接URL，包含Get请求的参数
	 * 
	 * @param ac
	 * @param baseUrl
	 * @param serviceName
	 * @param params
	 * @return
	 */
	private static String _MakeUrl(AppContext ac,String baseUrl, String serviceName , HttpApiParams params) {
		/**get当前手机分辨率**/
		DisplayMetrics dm = ac.getScreenSize();
		// The bare service name, not the full URL, becomes the prefix of the signed string.
		String url  = serviceName;
		
		// These fixed and device parameters are added before signing, so they are covered by the
		// hash.
		params.addParams("version", "3");
	    params.addParams("charset", "utf-8");
		params.addParams("sitetype", siteType);
		params.addParams("mobileversion", ""+Build.VERSION.SDK_INT);
		params.addParams("mobilesize", dm.widthPixels+"_"+dm.heightPixels+"_dpi_"+dm.densityDpi+"_"+dm.density);
		String sign = _MakeSign(url, params);
		// The query text is rendered before "sign" is put into params, so the sign appears only
		// once, at the front of the URL.
		url = "http://"+baseUrl+"/"+serviceName + "?sign=" + sign + "&" + params.toString();
		// The caller's params object is left holding the sign. _http then includes it when it
		// writes params.toString() as a POST body.
		params.addParams("sign", sign);
		Log.d(HttpApiClient.class.getName(), url);
		
		
		return url;
	}
	
	/**
	 * Volley get 数据 请求
	 * @param ac
	 * @param baseUrl
	 * @param serviceName
	 * @param params
	 * @param listener
	 * @param errorListener
	 */
	public final static void getVolleyJsonRequest(AppContext ac,String baseUrl, String serviceName,
			HttpApiParams params, Response.Listener<String> listener,
			Response.ErrorListener errorListener) {
		String url = _MakeUrl(ac,baseUrl,serviceName,params);
		// 0 = GET
		StringRequest req = new StringRequest(0, url,
				listener, errorListener);
		// The request has a 60-second timeout, no automatic retries, and a backoff multiplier of
		// 1.0. The request is then handed to the app's request queue, and the listeners receive
		// the result asynchronously.
		DefaultRetryPolicy dfpolicy =new DefaultRetryPolicy(60000, 0, 1.0f);
		req.setRetryPolicy(dfpolicy);
		ac.addRequest(req);



	}

	
	



	/**
	 * 生成sign参数
	 * 
	 * @param serviceName
	 * @param params
	 * @return
	 */
	private static String _MakeSign(String serviceName, HttpApiParams params) {
		// 按参数名排序，除去空值
		Set<String> set = new TreeSet<String>(params.getParams().keySet());
		// Holds the sorted keys concatenated with their values and no separators. For example,
		// a=1, b=empty, c=x gives "a1cx", because keys with empty values are skipped.
		StringBuffer url = new StringBuffer();
		Iterator<String> it = set.iterator();
		while (it.hasNext()) {
			String key = it.next();
			String value = params.getParamsValue(key);
			if (StringUtils.isEmpty(value)) {
				continue;
			}

			url.append(key + value);
		}

		String sign = "";
		Random rand1 = new Random();
		// nextInt(99) yields 0..98. Applying %90 and then +10 always gives two digits from 10 to
		// 99. For example, 95 becomes 5+10=15, and 40 becomes 50.
		int random = rand1.nextInt(99);
		sign = (random % 90 + 10) + "";
		String ret = serviceName + url.toString() + KEY;
		ret = StringUtils.toMd5(ret).toLowerCase();
		// The result is the lowercase hex MD5, followed by the two random digits, followed by a
		// literal "3".
		ret = ret + sign + "3";
		return ret;
	}

	/**
	 * 通过 HttpClient
	 * 
	 * @param ac
	 * @param baseUrl
	 * @param method
	 * @param serviceName
	 * @param params
	 */

	private static String _httpClientGet(AppContext ac,String baseUrl, String method,
			String serviceName, HttpApiParams params) throws AppException {
		HttpGet get = new HttpGet(_MakeUrl(ac,baseUrl, serviceName, params));
		HttpClient client = new DefaultHttpClient();
		int time = 0;
		String strResult = null;
		// Each pass reads the whole body and drops line breaks. On success the pass breaks out of
		// the loop. An IOException sleeps for one second and loops again until attempt 3, and then
		// it throws.
		do {
			BufferedReader bf = null;
			try {
				time++;
				HttpResponse resp = client.execute(get);
				InputStreamReader reader = new InputStreamReader(resp
						.getEntity().getContent());
				bf = new BufferedReader(reader);
				StringBuffer sb = new StringBuffer();
				String s = "";
				while ((s = bf.readLine()) != null) {
					sb.append(s);
				}
				strResult = sb.toString();
				break;
			} catch (IOException e) {
				// 尝试3次请求
				if (time < RETRY_TIME) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e1) {
					}
					
					continue;
				}
				
				// The connection manager is shut down here, because the throw skips the shutdown
				// after the loop.
				client.getConnectionManager().shutdown();
				throw new AppException((byte) 1, 0, e);
			} finally {
				if (bf != null) {
					try {
						bf.close();
					} catch (IOException e) {
					}
				}
			}
		} while (time < RETRY_TIME);
		// This is reached only after a successful read, so strResult holds the body text.
		client.getConnectionManager().shutdown();
		return strResult;
	}

	

	/**
	 * 图片下载 HttpClient
	 * 
	 * @param url
	 * @return
	 * @throws AppException
	 */
	public static Bitmap httpClientImg(String url) throws AppException {
		int time = 0;
		Bitmap bitmap = null;
		do {
			// A fresh client is built for each attempt. The finally block shuts that client down
			// after each try, whether the attempt succeeds or fails.
			HttpGet get = new HttpGet(url);
			HttpClient client = new DefaultHttpClient();
			try {
				time++;
				HttpResponse resp = client.execute(get);
				int resCode = resp.getStatusLine().getStatusCode();
				// BitmapFactory returns null for data it cannot decode, so a 200 response can
				// still yield a null bitmap.
				if (resCode == HttpStatus.SC_OK) {
					InputStream is = resp.getEntity().getContent();
					bitmap = BitmapFactory.decodeStream(is);
					is.close();
				} else {
					// Any status other than 200 is reported as an AppException that carries the
					// status code.
					throw new AppException((byte) 1, resCode,
							"网络异常");
				}
				break;

			} catch (IOException e) {
				if (time < RETRY_TIME) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e1) {
					}
					continue;
				}
				// 最后一次，如果错误就抛出异常
				e.printStackTrace();
				throw new AppException((byte) 1, 0, e);
			} finally {
				client.getConnectionManager().shutdown();
			}
		} while (time < RETRY_TIME);
		return bitmap;
	}

	/**
	 * 图片下载 HttpUrl
	 * 
	 * @param url
	 * @return
	 * @throws AppException
	 */
	public static Bitmap httpImg(String url) throws AppException {
		Bitmap bitmap = null;
		HttpURLConnection conn = null;
		try {
			URL pictureUrl = new URL(url);
			conn = (HttpURLConnection) pictureUrl.openConnection();
			conn.setDoInput(true);
			conn.setRequestMethod(GET);
			conn.setConnectTimeout(TIME_OUT);

			// No retry is made here. A status other than 200 leaves the bitmap null rather than
			// throwing.
			if (conn.getResponseCode() == 200) {
				InputStream in = conn.getInputStream();
				bitmap = BitmapFactory.decodeStream(in);
			}
		} catch (MalformedURLException e) {
			throw new AppException((byte) 1, 0, e);
		} catch (IOException e) {
			throw new AppException((byte) 1, 0, e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
		return bitmap;
	}

	/**
	 * 通过HttpURLConnection
	 * 
	 * @param ac
	 * @param baseUrl
	 * @param method
	 * @param serviceName
	 * @param params
	 */
	private static String _http(AppContext ac,String baseUrl, String method, String serviceName,
			HttpApiParams params) throws AppException {
		try {
			URL url = new URL(_MakeUrl(ac,baseUrl, serviceName, params));

			HttpURLConnection con = (HttpURLConnection) url.openConnection();

			con.setDoInput(true);
			// Output is enabled so that a POST can write its body. The same parameters are also
			// present in the URL built above.
			con.setDoOutput(true);
			con.setRequestMethod(method);
			con.setRequestProperty("Content-Type",
					"plain/text; charset=UTF-8");
			con.setConnectTimeout(TIME_OUT);

			if (POST.equals(method)) {
				DataOutputStream dop = new DataOutputStream(
						con.getOutputStream());
				// The body is params.toString(), which by this point includes the "sign" entry
				// added by _MakeUrl.
				dop.writeBytes(params.toString());
				dop.flush();
				dop.close();
			}

			InputStreamReader reader = new InputStreamReader(
					con.getInputStream());
			BufferedReader bf = new BufferedReader(reader);
			StringBuffer sb = new StringBuffer();
			String s = "";
			// Lines are joined without separators, so any newlines in the response are lost.
			while ((s = bf.readLine()) != null) {
				sb.append(s);
			}
			String ret = sb.toString();
			return ret;
		} catch (MalformedURLException e) {
			throw new AppException((byte) 1, 0, e);
		} catch (IOException e) {
			throw new AppException((byte) 1, 0, e);
		}
	}
	
}
