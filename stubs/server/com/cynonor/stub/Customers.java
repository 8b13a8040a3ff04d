/*
 * The shop server stand-in's state per customer (part of ShopServer): accounts, tokens, SMS codes, addresses,
 * favourites, coupons, carts, checkouts and orders. Kept in memory; the seed's "customers" key gives the start.
 */
package com.cynonor.stub;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

final class Customers {

	static final class Customer {
		String id, login = "", password = "";
		final List<Address> addresses = new ArrayList<Address>();
		/** Product codes, newest first. */
		final List<String> favourites = new ArrayList<String>();
		final List<Coupon> coupons = new ArrayList<Coupon>();
		/** Coupon definitions already handed out by app.bindCoupon. */
		final Set<String> bound = new HashSet<String>();
		final Checkout checkout = new Checkout();
		String shakeDay = "";
		int shakes;
	}

	static final class Address {
		String id, name = "", detail = "", province = "", city = "", county = "", mobile = "", phone = "", zip = "";
		boolean isDefault;
	}

	/** A coupon held by a customer; def is the seed's coupon definition. */
	static final class Coupon {
		String num, begin, end, order = "";
		JSONObject def;
	}

	/** A cart line: product code, activity ("1" normal, "17" flash or package price) and quantity. */
	static final class Line {
		String sku, activity = "1", activityId = "1";
		int num;
	}

	/** The settlement in progress: address, delivery way and time, pay way, coupon, invoice. */
	static final class Checkout {
		String address = "", way = "", time = "1", payWay = "1_17", coupon = "", invoiceTitle = "", invoiceContent = "",
				invoiceType = "", lastOrder = "";
		boolean open;
	}

	static final class Order {
		String no, customer, created, payWay, way, time, invoiceTitle = "", invoiceContent = "";
		int state;
		Address address;
		String coupon = "";
		/** Lines as shown: productCode, ProductName, ProductNum, ProductPrice, ProductImg (+ Activity, gift lines price 0). */
		final List<JSONObject> lines = new ArrayList<JSONObject>();
		double goods, freight, jian, couponMoney, total;
		/** {time, text}, oldest first. */
		final List<String[]> steps = new ArrayList<String[]>();
	}

	/** Registers a call of the stand-in (CustomerCalls runs them one at a time). */
	interface Registrar {
		void call(String service, ShopServer.Call call);
	}

	/** The success header with its own message (the app shows it). */
	static JSONObject ok(JSONObject body, String message) throws Exception {
		ShopServer.ok(body).getJSONObject("Header").put("Message", message);
		return body;
	}

	static final int UNPAID = 1, TO_SHIP = 2, SHIPPED = 3, CANCELLED = 9, DONE = 28;

	final ShopServer s;
	final Map<String, Customer> byId = new LinkedHashMap<String, Customer>();
	final Map<String, Customer> tokens = new HashMap<String, Customer>();
	/** Third-party ids ("from:userid") to customers. */
	final Map<String, Customer> others = new HashMap<String, Customer>();
	/** SMS codes sent, per mobile. */
	final Map<String, String> sms = new HashMap<String, String>();
	/** Devices (Guid) that had an SMS code sent: they need the image check-code from then on. */
	final Set<String> smsDevices = new HashSet<String>();
	/** Carts per owner: a CustomerID, or a device id for a guest. */
	final Map<String, List<Line>> carts = new HashMap<String, List<Line>>();
	final List<Order> orders = new ArrayList<Order>();
	final Set<String> usedActivationCodes = new HashSet<String>();
	final List<JSONObject> feedback = new ArrayList<JSONObject>();
	final Random random = new Random();
	private int nextId = 100001, nextAddress = 1, nextOrder = 1;

	Customers(ShopServer s) {
		this.s = s;
		try {
			seed();
		} catch (Exception e) {
			throw new IllegalStateException("bad customers in shop.json", e);
		}
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
	}

	static String day(long offsetDays) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
				.format(new Date(System.currentTimeMillis() + offsetDays * 86400000L));
	}

	static String money(double v) {
		return String.format(Locale.US, "%.2f", v);
	}

	/** The customer of a token or a CustomerID, or null. */
	Customer find(String tokenOrId) {
		if (tokenOrId == null) return null;
		Customer c = tokens.get(tokenOrId);
		return c != null ? c : byId.get(tokenOrId);
	}

	Customer byLogin(String login) {
		for (Customer c : byId.values())
			if (c.login.length() > 0 && c.login.equalsIgnoreCase(login)) return c;
		return null;
	}

	Customer create(String login, String password) {
		Customer c = new Customer();
		c.id = String.valueOf(nextId++);
		c.login = login;
		c.password = password;
		byId.put(c.id, c);
		return c;
	}

	String login(Customer c) {
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, c);
		return token;
	}

	String smsCode(String mobile) {
		String code = String.valueOf(100000 + random.nextInt(900000));
		sms.put(mobile, code);
		return code;
	}

	List<Line> cart(String owner) {
		List<Line> lines = carts.get(owner);
		if (lines == null) carts.put(owner, lines = new ArrayList<Line>());
		return lines;
	}

	/** Adds num of (sku, activity) to the owner's cart, on the existing line if there is one. */
	void add(String owner, String sku, String activity, String activityId, int num) {
		List<Line> lines = cart(owner);
		for (Line l : lines) {
			if (l.sku.equalsIgnoreCase(sku) && l.activity.equals(activity)) {
				l.num += num;
				return;
			}
		}
		Line l = new Line();
		l.sku = sku;
		l.activity = activity;
		l.activityId = activityId;
		l.num = num;
		lines.add(l);
	}

	Address address(Customer c, String id) {
		for (Address a : c.addresses)
			if (a.id.equals(id)) return a;
		return null;
	}

	Address newAddress(Customer c) {
		Address a = new Address();
		a.id = String.valueOf(nextAddress++);
		c.addresses.add(a);
		return a;
	}

	/** Makes a the only default address of c. */
	void setDefault(Customer c, Address a) {
		for (Address o : c.addresses)
			o.isDefault = o == a;
	}

	Coupon giveCoupon(Customer c, JSONObject def) {
		Coupon k = new Coupon();
		k.def = def;
		k.num = String.valueOf(8800000000L + random.nextInt(100000000));
		k.begin = now();
		k.end = day(def.optInt("days", 30));
		c.coupons.add(0, k);
		return k;
	}

	JSONObject couponDef(String id) {
		JSONArray all = s.list("coupons");
		for (int i = 0; i < all.length(); i++)
			if (all.optJSONObject(i).optString("id").equalsIgnoreCase(id)) return all.optJSONObject(i);
		return null;
	}

	static boolean expired(Coupon k) {
		return k.end.compareTo(now()) < 0;
	}

	Coupon coupon(Customer c, String num) {
		for (Coupon k : c.coupons)
			if (k.num.equals(num)) return k;
		return null;
	}

	List<Order> orders(Customer c) {
		List<Order> mine = new ArrayList<Order>();
		for (int i = orders.size() - 1; i >= 0; i--)
			if (orders.get(i).customer.equals(c.id)) mine.add(orders.get(i));
		return mine;
	}

	Order order(Customer c, String no) {
		for (Order o : orders)
			if (o.customer.equals(c.id) && o.no.equals(no)) return o;
		return null;
	}

	String orderNo() {
		return new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()) + String.format(Locale.US, "%04d", nextOrder++);
	}

	/** Reads the seed's customers, with their addresses, favourites, coupons and past orders. */
	private void seed() throws Exception {
		JSONArray all = s.list("customers");
		for (int i = 0; i < all.length(); i++) {
			JSONObject j = all.getJSONObject(i);
			Customer c = new Customer();
			c.id = j.getString("CustomerID");
			nextId = Math.max(nextId, Integer.parseInt(c.id) + 1);
			c.login = j.optString("mobile");
			c.password = j.optString("password");
			byId.put(c.id, c);
			JSONArray as = j.optJSONArray("addresses");
			for (int k = 0; as != null && k < as.length(); k++) {
				JSONObject o = as.getJSONObject(k);
				Address a = newAddress(c);
				a.name = o.optString("name");
				a.detail = o.optString("address");
				a.province = o.optString("province");
				a.city = o.optString("city");
				a.county = o.optString("county");
				a.mobile = o.optString("mobile");
				a.phone = a.mobile;
				a.isDefault = o.optBoolean("default");
			}
			JSONArray fs = j.optJSONArray("favourites");
			for (int k = 0; fs != null && k < fs.length(); k++)
				c.favourites.add(fs.getString(k));
			JSONArray ks = j.optJSONArray("coupons");
			for (int k = ks == null ? -1 : ks.length() - 1; k >= 0; k--) {
				JSONObject o = ks.getJSONObject(k);
				Coupon cp = giveCoupon(c, couponDef(o.getString("coupon")));
				cp.num = o.getString("CardNum");
				if (o.optBoolean("expired")) {
					cp.begin = day(-cp.def.optInt("days", 30) - 1);
					cp.end = day(-1);
				}
			}
			JSONArray os = j.optJSONArray("orders");
			for (int k = 0; os != null && k < os.length(); k++)
				seedOrder(c, os.getJSONObject(k));
		}
	}

	private void seedOrder(Customer c, JSONObject j) throws Exception {
		Order o = new Order();
		o.no = j.getString("no");
		o.customer = c.id;
		o.created = j.getString("created");
		o.state = j.getInt("state");
		o.payWay = j.optString("payWay", "1_17");
		o.way = j.optString("way", "1");
		o.time = "1";
		o.address = c.addresses.isEmpty() ? new Address() : c.addresses.get(0);
		JSONArray ls = j.getJSONArray("lines");
		for (int i = 0; i < ls.length(); i++) {
			JSONObject l = ls.getJSONObject(i);
			JSONObject g = s.goods(l.getString("sku"));
			double price = Carts.price(g, "1", "");
			int num = l.getInt("num");
			o.lines.add(Carts.orderLine(g, l.getString("sku"), num, price, "1", "1"));
			o.goods += price * num;
		}
		o.freight = j.optDouble("freight", 0);
		Coupon k = coupon(c, j.optString("coupon"));
		if (k != null) {
			k.order = o.no;
			o.coupon = k.num;
			o.couponMoney = k.def.optDouble("CardMoney");
		}
		o.total = o.goods + o.freight - o.couponMoney;
		JSONArray st = j.getJSONArray("steps");
		for (int i = 0; i < st.length(); i++)
			o.steps.add(new String[] { st.getJSONArray(i).getString(0), st.getJSONArray(i).getString(1) });
		orders.add(o);
	}
}
