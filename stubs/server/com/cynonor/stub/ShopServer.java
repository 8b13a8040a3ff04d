/*
 * Stand-in for the shop's backend (api1/api2/mall.shop.example), its image hosts (img*.example), its web pages
 * (m.store, pro.store, www.shop, login.shop ...) and the ad-conversion ping (t.gdt.qq.com), which cannot be had.
 * One instance per JVM on 127.0.0.1:80; stubs/hosts (-Djdk.net.hosts.file) points those names here.
 * Catalogue and content calls: CatalogueCalls; customer, cart and order calls: CustomerCalls.
 * Data: the seed stubs/data/shop.json (classpath /shop.json); dynamic state lives in memory.
 */
package com.cynonor.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ShopServer {

	/** A call of the shop's API: answers a JSONObject (JSON), a byte[] (PNG) or a String (HTML). */
	public interface Call {
		Object answer(Query q) throws Exception;
	}

	/** The request: host, service (path without the leading "/") and its query parameters. */
	public static final class Query {
		public final String host;
		public final String service;
		private final Map<String, String> params = new HashMap<String, String>();

		Query(String host, String service, String rawQuery) {
			this.host = host;
			this.service = service;
			if (rawQuery == null) return;
			for (String pair : rawQuery.split("&")) {
				int eq = pair.indexOf('=');
				String k = eq < 0 ? pair : pair.substring(0, eq);
				String v = eq < 0 ? "" : pair.substring(eq + 1);
				try {
					params.put(URLDecoder.decode(k, "UTF-8").toLowerCase(), URLDecoder.decode(v, "UTF-8"));
				} catch (Exception e) {
					params.put(k.toLowerCase(), v);
				}
			}
		}

		/** The value, or null when missing, empty or the text "null". Keys are case-insensitive. */
		public String get(String key) {
			String v = params.get(key.toLowerCase());
			return v == null || v.isEmpty() || v.equals("null") ? null : v;
		}

		/** The query as sorted "key=value" pairs, leaving out the given keys. */
		String without(String... keys) {
			java.util.TreeMap<String, String> rest = new java.util.TreeMap<String, String>(params);
			for (String k : keys) rest.remove(k.toLowerCase());
			return rest.toString();
		}

		public int getInt(String key, int def) {
			try {
				return Integer.parseInt(get(key).trim());
			} catch (Exception e) {
				return def;
			}
		}
	}

	private static ShopServer instance;

	/** The seed data (stubs/data/shop.json). */
	public final JSONObject seed;
	private final Map<String, Call> calls = new ConcurrentHashMap<String, Call>();
	private final Map<String, String> checkCodes = new ConcurrentHashMap<String, String>();
	private final Random random = new Random();
	private HttpServer http;

	public static synchronized ShopServer start() {
		if (instance == null) {
			ShopServer server = new ShopServer();
			CatalogueCalls.register(server);
			CustomerCalls.register(server);
			server.listen(); // throws when port 80 is taken, and then no half-started instance is kept
			instance = server;
		}
		return instance;
	}

	private ShopServer() {
		try (InputStream in = ShopServer.class.getResourceAsStream("/shop.json")) {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) b.write(buf, 0, n);
			seed = new JSONObject(new String(b.toByteArray(), StandardCharsets.UTF_8));
		} catch (Exception e) {
			throw new IllegalStateException("cannot read /shop.json", e);
		}
		on("handle/RegImgCode.ashx", new Call() {
			public Object answer(Query q) throws Exception {
				return codeImage(checkCodeFor(q.get("Guid")));
			}
		});
	}

	/** Binds 127.0.0.1:80 from a daemon thread, so that the server's own threads are daemons and end with the JVM. */
	private void listen() {
		final Exception[] failed = new Exception[1];
		Thread t = new Thread(new Runnable() {
			public void run() {
				try {
					http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
					http.createContext("/", ShopServer.this::handle);
					http.setExecutor(Executors.newCachedThreadPool(r -> {
						Thread w = new Thread(r, "shop-server");
						w.setDaemon(true);
						return w;
					}));
					http.start();
				} catch (Exception e) {
					failed[0] = e;
				}
			}
		}, "shop-server-start");
		t.setDaemon(true);
		t.start();
		try {
			t.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		if (failed[0] != null) throw new IllegalStateException("cannot listen on 127.0.0.1:80", failed[0]);
	}

	/** Registers the handler of a service (the URL path without the leading "/"). */
	public void on(String service, Call call) {
		calls.put(service.toLowerCase(), call);
	}

	/** Adds the success header to body. */
	public static JSONObject ok(JSONObject body) {
		try {
			return body.put("Header", header(0, "成功"));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static JSONObject fail(int code, String message) {
		try {
			return new JSONObject().put("Header", header(code, message));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static JSONObject header(int code, String message) throws Exception {
		return new JSONObject().put("Code", code).put("Message", message);
	}

	/** The image check-code kept for a device Guid (made on first use). */
	public String checkCodeFor(String guid) {
		String key = guid == null ? "" : guid;
		String code = checkCodes.get(key);
		if (code == null) {
			code = String.valueOf(1000 + random.nextInt(9000));
			checkCodes.put(key, code);
		}
		return code;
	}

	/** The SMS code last sent to a mobile, as the phone would show it (null: none). */
	public String smsSentTo(String mobile) {
		return CustomerCalls.smsSentTo(mobile);
	}

	private void handle(HttpExchange ex) {
		try {
			String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).toLowerCase().replaceFirst(":\\d+$", "");
			String path = ex.getRequestURI().getRawPath();
			String service = URLDecoder.decode(path.startsWith("/") ? path.substring(1) : path, "UTF-8");
			Call call = calls.get(service.toLowerCase());
			Object answer;
			if (call != null) answer = call.answer(new Query(host, service, ex.getRequestURI().getRawQuery()));
			else if (host.startsWith("img")) answer = shapeImage(path);
			else if (host.equals("t.gdt.qq.com")) answer = new JSONObject().put("ret", 0).put("msg", "stand-in");
			else if (host.startsWith("api") || host.startsWith("mall.")) answer = null;
			else answer = "<html><head><meta charset=\"utf-8\"><title>" + host + "</title></head><body><h1>" + host
					+ "</h1><p>" + path.replace("<", "&lt;") + "</p></body></html>";
			if (answer == null) {
				send(ex, 404, "text/plain; charset=utf-8", "no such service".getBytes(StandardCharsets.UTF_8));
			} else if (answer instanceof byte[]) {
				send(ex, 200, "image/png", (byte[]) answer);
			} else if (answer instanceof JSONObject) {
				send(ex, 200, "application/json; charset=utf-8", answer.toString().replace("\\/", "/").getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, 200, "text/html; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
			}
		} catch (Throwable e) {
			e.printStackTrace();
			try {
				send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
			} catch (Exception ignored) {
			}
		} finally {
			ex.close();
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws Exception {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.getResponseHeaders().set("Cache-Control", "no-cache");
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	/** A 120x120 PNG: a solid disc, square or triangle whose shape and colour come from the path. */
	static byte[] shapeImage(String path) throws Exception {
		int h = path.hashCode();
		int rgb = 0xff000000 | (0x40 + (h & 0x7f)) << 16 | (0x40 + (h >> 8 & 0x7f)) << 8 | 0x40 + (h >> 16 & 0x7f);
		int shape = (h >>> 24) % 3, n = 120;
		BufferedImage img = new BufferedImage(n, n, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < n; y++) {
			for (int x = 0; x < n; x++) {
				int dx = x - n / 2, dy = y - n / 2;
				boolean in = shape == 0 ? dx * dx + dy * dy < 50 * 50
						: shape == 1 ? Math.abs(dx) < 45 && Math.abs(dy) < 45 : y > 10 && Math.abs(dx) < (y - 10) / 2;
				img.setRGB(x, y, in ? rgb : 0xffffffff);
			}
		}
		return png(img);
	}

	/** 3x5 dot patterns of the digits 0-9, top row first, 3 bits a row. */
	private static final int[] DIGITS = { 075557, 026227, 071747, 071717, 055711, 074717, 074757, 071111, 075757, 075717 };

	/** A PNG showing the digits of code in dark blue on white. */
	static byte[] codeImage(String code) throws Exception {
		int cell = 5, w = code.length() * 4 * cell + cell, hgt = 7 * cell;
		BufferedImage img = new BufferedImage(w, hgt, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < hgt; y++)
			for (int x = 0; x < w; x++)
				img.setRGB(x, y, 0xffffffff);
		for (int i = 0; i < code.length(); i++) {
			int pattern = DIGITS[code.charAt(i) - '0'];
			for (int row = 0; row < 5; row++)
				for (int col = 0; col < 3; col++)
					if ((pattern >> (3 * (4 - row) + 2 - col) & 1) != 0)
						for (int y = 0; y < cell; y++)
							for (int x = 0; x < cell; x++)
								img.setRGB(cell + (i * 4 + col) * cell + x, cell + row * cell + y, 0xff1a237e);
		}
		return png(img);
	}

	private static byte[] png(BufferedImage img) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	/** The seed's list under key, never null. */
	public JSONArray list(String key) {
		JSONArray a = seed.optJSONArray(key);
		return a == null ? new JSONArray() : a;
	}

	/**
	 * The seed goods with this product code, or null. Keys: code, id, name, alias, cata (category id), brand (brand id),
	 * spec {origin, flavor or species: spec value ids}, sale, vip (prices), stock, sales, score, img (path under
	 * http://img1.shop.example/), degree, volume, desc; package 1 with activityId; tejia 1; flash {id, tag, price, qty}.
	 */
	public JSONObject goods(String code) {
		JSONArray all = list("goods");
		for (int i = 0; i < all.length(); i++) {
			JSONObject g = all.optJSONObject(i);
			if (g.optString("code").equalsIgnoreCase(code)) return g;
		}
		return null;
	}
}
