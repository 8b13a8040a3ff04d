/*
 * Drives HttpApiClient.getVolleyJsonRequest against a local JDK HttpServer whose status and body
 * each test can set. The helper call sends one request, pumps the main looper until a listener
 * fires, and checks that the listener ran on the main thread. One test rebuilds the signature from
 * the captured query and compares it with the sent sign. Another checks that an HTTP error and a
 * closed port reach the error listener as ServerError and NoConnectionError.
 */
package com.cynonor.view.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import cn.brisarex.http.NoConnectionError;
import cn.brisarex.http.Response;
import cn.brisarex.http.ServerError;

import com.cynonor.view.AppContext;
import com.cynonor.view.AppRun;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The request path every screen uses: HttpApiClient's URL and sign, the queue, the reply on the main thread. */
@RunWith(RobolectricTestRunner.class)
public class HttpApiClientTest {

	private HttpServer server;
	/**
	 * The server thread writes these and the test thread reads them, hence volatile. status and
	 * body set the next reply.
	 */
	private volatile String query;
	private volatile int status = 200;
	private volatile String body = "{}";

	@Before
	public void startServer() throws Exception {
		// Port 0 takes any free port; host() reads the one chosen.
		server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		server.createContext("/", ex -> {
			// The query is kept still percent-encoded and is decoded only when the test parses it.
			query = ex.getRequestURI().getRawQuery();
			byte[] out = body.getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
			// The length is the byte count of the UTF-8 body, which is not its character count
			// once non-ASCII text is present.
			ex.sendResponseHeaders(status, out.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(out);
			}
		});
		server.start();
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	/** Sends one call and waits, pumping the main looper, for its answer or error. */
	static List<Object> call(String host, String service, HttpApiParams params) {
		final List<Object> got = new ArrayList<Object>();
		// An array so the anonymous listeners can clear it; it stays true only if every callback
		// ran on the main looper.
		final boolean[] onMain = {true};
		HttpApiClient.getVolleyJsonRequest(AppContext.getAppContext(), host, service, params,
				new Response.Listener<String>() {
					public void onResponse(String s) {
						onMain[0] &= Looper.myLooper() == Looper.getMainLooper();
						got.add(s);
					}
				}, new Response.ErrorListener() {
					public void onErrorResponse(cn.brisarex.http.VolleyError e) {
						onMain[0] &= Looper.myLooper() == Looper.getMainLooper();
						got.add(e);
					}
				});
		// Answers come from the queue's threads and are handed to the main looper, so the looper
		// is pumped until one arrives.
		AppRun.until(() -> !got.isEmpty());
		assertTrue("answer delivered on the main thread", onMain[0]);
		return got;
	}

	private String host() {
		return "localhost:" + server.getAddress().getPort();
	}

	@Test
	public void signIsMd5OfServiceAndSortedNonEmptyParams() throws Exception {
		HttpApiParams params = new HttpApiParams();
		params.addParams("keyword", "红酒");
		params.addParams("empty", "");
		params.addParams("a", "1");
		call(host(), "getProductAutocomplete", params);

		TreeMap<String, String> sent = new TreeMap<String, String>();
		// Splitting on the first '=' only keeps any '=' inside a value, and a pair without '='
		// reads as an empty value. The TreeMap sorts the keys as the sign does.
		for (String pair : query.split("&")) {
			String[] kv = pair.split("=", 2);
			sent.put(kv[0], URLDecoder.decode(kv.length > 1 ? kv[1] : "", "UTF-8"));
		}
		assertEquals("红酒", sent.get("keyword"));
		assertEquals("3", sent.get("version"));
		// The sign is taken out so it is not part of the string it signs.
		String sign = sent.remove("sign");
		StringBuilder signed = new StringBuilder("getProductAutocomplete");
		for (String k : sent.keySet()) {
			// Empty values are skipped: "empty" adds nothing, while a=1 adds "a1" after the
			// service name.
			if (!sent.get(k).isEmpty()) signed.append(k).append(sent.get(k));
		}
		signed.append("YOUR_SIGN_KEY");
		// 35 characters: a 32-character lowercase hex MD5, then three more ending in "3".
		assertEquals(35, sign.length());
		StringBuilder md5 = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(signed.toString().getBytes(StandardCharsets.UTF_8))) {
			md5.append(String.format("%02x", b));
		}
		assertEquals(md5.toString(), sign.substring(0, 32));
		assertTrue(sign.endsWith("3"));
	}

	@Test
	public void httpErrorsReachTheErrorListenerByKind() {
		status = 404;
		assertTrue(call(host(), "nothing", new HttpApiParams()).get(0) instanceof ServerError);
		// The address is read before the stop so the second call targets the now-closed port.
		String closed = host();
		server.stop(0);
		assertTrue(call(closed, "cms.getContent", new HttpApiParams()).get(0) instanceof NoConnectionError);
	}
}
