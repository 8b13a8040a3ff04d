/*
 * Cart and settlement calls of the shop server stand-in (part of ShopServer): lines per owner, prices and the
 * cart promotions (seed "promotions", "cartGifts", "addOnPurchases"), the checkout of a
 * customer (address, delivery way and time, pay way, coupon, invoice) and the order it submits.
 */
package com.cynonor.stub;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.cynonor.stub.Customers.Address;
import com.cynonor.stub.Customers.Checkout;
import com.cynonor.stub.Customers.Coupon;
import com.cynonor.stub.Customers.Customer;
import com.cynonor.stub.Customers.Line;
import com.cynonor.stub.Customers.Order;
import com.cynonor.stub.ShopServer.Query;

final class Carts {

	static final String COD = "CASH_PAY_WAY";

	private final ShopServer s;
	private final Customers db;

	Carts(ShopServer s, Customers db) {
		this.s = s;
		this.db = db;
	}

	// ---- catalogue look-ups (seed "goods": code, name, vip, img, stock, flash {id, price}) ----

	static String name(JSONObject g) {
		return g.optString("name");
	}

	static String image(JSONObject g) {
		return "http://img1.shop.example/" + g.optString("img");
	}

	static int stock(JSONObject g) {
		return g.optInt("stock");
	}

	/** The flash sale of a line: activity "17" with the product's FlashID; else null. */
	static JSONObject flash(JSONObject g, String activity, String activityId) {
		JSONObject f = g == null ? null : g.optJSONObject("flash");
		return "17".equals(activity) && f != null && f.optString("id").equals(activityId) ? f : null;
	}

	/** What can be had of a line: the stock, and of a flash line no more than the sale has left. */
	static int stock(JSONObject g, String activity, String activityId) {
		JSONObject f = flash(g, activity, activityId);
		return f == null ? stock(g) : Math.min(stock(g), f.optInt("qty"));
	}

	/** Takes num of a line out of the stock (and of its flash sale); a negative num puts it back. */
	static void take(JSONObject g, String activity, String activityId, int num) throws Exception {
		if (g == null) return;
		g.put("stock", stock(g) - num);
		JSONObject f = flash(g, activity, activityId);
		if (f != null) f.put("qty", f.optInt("qty") - num);
	}

	/** The unit price of a line: the flash price of a flash line, else the vip price. */
	static double price(JSONObject g, String activity, String activityId) {
		JSONObject f = flash(g, activity, activityId);
		return g == null ? 0 : f != null ? f.optDouble("price") : g.optDouble("vip");
	}

	/** A line of an order as OrderGoods / OrderDetailGoods read it (ProductImg relative to the image host). */
	static JSONObject orderLine(JSONObject g, String sku, int num, double price, String activity, String activityId) throws Exception {
		String img = g == null ? "" : g.optString("img");
		return new JSONObject().put("productCode", sku).put("ProductName", g == null ? sku : name(g)).put("ProductNum", String.valueOf(num))
				.put("ProductPrice", Customers.money(price)).put("ProductImg", img).put("Activity", activity)
				.put("ActivityId", activityId);
	}

	// ---- the cart's sum ----

	/** A cart priced: its shown lines (gifts included), the lines that can be bought, totals and promotions. */
	final class Sum {
		final JSONArray shown = new JSONArray();
		final List<Line> buyable = new ArrayList<Line>();
		final List<JSONObject> orderLines = new ArrayList<JSONObject>();
		final JSONArray promotion = new JSONArray();
		double goods;
		int jian;
		boolean freeShipping;
		String problem, message = "";

		Sum(List<Line> cart) throws Exception {
			for (Line l : cart) {
				JSONObject g = s.goods(l.sku);
				double price = price(g, l.activity, l.activityId);
				JSONObject d = new JSONObject().put("SkuId", l.sku).put("Num", l.num).put("Prices", price).put("Activity", l.activity)
						.put("ActivityId", l.activityId).put("CouponId", "").put("PricesJian", "").put("JiaPrices", "").put("B", "");
				String a;
				if (g == null) {
					d.put("Name", l.sku).put("ImageSrc", "").put("NowStock", "0");
					a = "商品已下架";
				} else {
					int stock = stock(g, l.activity, l.activityId);
					d.put("Name", name(g)).put("ImageSrc", image(g)).put("NowStock", String.valueOf(stock))
							.put("BrandId", g.optString("brand")).put("TypeId", g.optString("cata"));
					a = stock <= 0 ? "商品已售罄" : l.num > stock ? "库存不足，仅剩" + stock + "件" : "";
				}
				d.put("A", a);
				shown.put(d);
				if (a.isEmpty()) {
					goods += price * l.num;
					buyable.add(l);
					orderLines.add(orderLine(g, l.sku, l.num, price, l.activity, l.activityId));
				} else if (problem == null) {
					problem = d.getString("Name") + ": " + a;
				}
			}
			promotions();
		}

		/** The total of the buyable lines whose product is among skus. */
		private double subtotal(JSONArray skus, JSONArray values) throws Exception {
			double t = 0;
			for (Line l : buyable) {
				for (int i = 0; i < skus.length(); i++) {
					if (skus.getString(i).equalsIgnoreCase(l.sku)) {
						t += price(s.goods(l.sku), l.activity, l.activityId) * l.num;
						values.put(new JSONObject().put("SkuId", l.sku));
					}
				}
			}
			return t;
		}

		/**
		 * The seed's "promotions" on the buyable lines: ManLiJian takes Jian off (JianType 2: Jian tenths) once the
		 * lines of its codes reach Man; ManLiSong adds the gift of its "cartGifts" entry (joined on Value) once they
		 * reach that Man; BaoYou lines alone ship free. "addOnPurchases" are offered (JiaJiaGou) when the match is in the cart.
		 */
		private void promotions() throws Exception {
			JSONArray all = s.list("promotions"), gifts = s.list("cartGifts"), jianList = new JSONArray(), songList = new JSONArray();
			int baoYou = 0;
			for (int i = 0; i < all.length(); i++) {
				JSONObject r = all.getJSONObject(i);
				JSONArray values = new JSONArray();
				double t = subtotal(r.getJSONArray("codes"), values);
				if (values.length() == 0) continue;
				String code = r.getString("RuleCode");
				if (code.equals("BaoYou")) baoYou += values.length();
				if (code.equals("ManLiJian")) {
					double man = r.getDouble("Man"), jianOf = r.getDouble("Jian");
					boolean reached = t >= man, rate = "2".equals(r.optString("JianType"));
					if (reached) jian += (int) Math.round(rate ? t * (10 - jianOf) / 10 : jianOf);
					message += (reached ? "已享受" : "还差" + Customers.money(man - t) + "元可享受") + r.getString("Value") + "；";
					jianList.put(new JSONObject().put("JianType", rate ? "2" : "1").put("IsReach", reached ? "1" : "0")
							.put("Man", r.getString("Man")).put("Jian", r.getString("Jian")).put("Values", values));
				}
				for (int k = 0; code.equals("ManLiSong") && k < gifts.length(); k++) {
					JSONObject gift = gifts.getJSONObject(k);
					if (!gift.getString("promotion").equals(r.getString("Value"))) continue;
					boolean reached = t >= gift.getDouble("Man");
					songList.put(new JSONObject().put("IsReach", reached ? "1" : "0").put("Man", gift.getString("Man"))
							.put("SkuId", gift.getString("code")).put("Values", values));
					if (!reached) continue;
					String img = "http://img1.shop.example/" + gift.getString("img");
					shown.put(new JSONObject().put("SkuId", gift.getString("code")).put("Name", gift.getString("name")).put("Num", 1)
							.put("Prices", 0.0).put("ImageSrc", img).put("Activity", "6").put("ActivityId", "6").put("A", "").put("B", "")
							.put("CouponId", "").put("NowStock", "1"));
					orderLines.add(new JSONObject().put("productCode", gift.getString("code")).put("ProductName", gift.getString("name"))
							.put("ProductNum", "1").put("ProductPrice", "0.00").put("ProductImg", gift.getString("img")).put("Activity", "6").put("ActivityId", "6"));
					message += "已获赠" + gift.getString("name") + "；";
				}
			}
			freeShipping = baoYou > 0 && baoYou == buyable.size();
			if (jianList.length() > 0) promotion.put(new JSONObject().put("RuleCode", "ManLiJian").put("SubList", jianList));
			if (songList.length() > 0) promotion.put(new JSONObject().put("RuleCode", "ManLiSong").put("SubList", songList));
			JSONArray addOns = s.list("addOnPurchases"), jjg = new JSONArray();
			for (int i = 0; i < addOns.length(); i++) {
				JSONObject r = addOns.getJSONObject(i);
				if (subtotal(new JSONArray().put(r.getString("match")), new JSONArray()) == 0) continue;
				JSONArray values = new JSONArray(), skus = r.getJSONArray("skus");
				for (int k = 0; k < skus.length(); k++)
					values.put(new JSONObject().put("Man", r.getString("Man")).put("Jia", r.getString("Jia")).put("SkuId", skus.getString(k)));
				jjg.put(new JSONObject().put("ActivId", r.getString("id")).put("Dimension", r.optString("Dimension", "1"))
						.put("MatchSkuID", new JSONArray().put(new JSONObject().put("SkuId", r.getString("match")))).put("Values", values));
			}
			if (jjg.length() > 0) promotion.put(new JSONObject().put("RuleCode", "JiaJiaGou").put("SubList", jjg));
		}
	}

	// ---- settlement: delivery ways, coupon, totals ----

	/** The delivery way with this DispatchWay, else the first one (null when the seed has none). */
	static JSONObject way(ShopServer s, String id) {
		JSONArray ways = s.list("deliveryWays");
		for (int i = 0; i < ways.length(); i++)
			if (ways.optJSONObject(i).optString("DispatchWay").equals(id)) return ways.optJSONObject(i);
		for (int i = 0; i < ways.length(); i++)
			if (ways.optJSONObject(i).optBoolean("default")) return ways.optJSONObject(i);
		return ways.optJSONObject(0);
	}

	/** The money a coupon takes off a payable amount, or -1 when it cannot be used on it. */
	static double couponMoney(Coupon k, double payable) {
		if (k == null || !k.order.isEmpty() || Customers.expired(k) || payable < k.def.optDouble("CardLimit", 0)) return -1;
		return Math.min(k.def.optDouble("CardMoney"), payable);
	}

	/** The settlement of c: the sum of the cart plus freight and coupon. */
	final class Settlement {
		final Sum sum;
		final JSONObject way;
		final double freight, coupon, pay;

		Settlement(Customer c) throws Exception {
			Checkout k = c.checkout;
			sum = new Sum(db.cart(c.id));
			way = way(s, k.way);
			double payable = sum.goods - sum.jian;
			freight = way == null || sum.freeShipping || payable >= way.optDouble("FreeOver", Double.MAX_VALUE) ? 0 : way.optDouble("Freight");
			double m = couponMoney(db.coupon(c, k.coupon), payable);
			if (m < 0) k.coupon = "";
			coupon = Math.max(m, 0);
			pay = payable - coupon + freight;
		}
	}

	// ---- calls ----

	void register(Customers.Registrar on) {
		on.call("ShoppingCartOther.addSku", q -> {
			String owner = q.get("userId"), sku = q.get("skuid");
			JSONObject g = s.goods(sku);
			if (owner == null) return ShopServer.fail(1, "缺少用户标识");
			if (g == null) return ShopServer.fail(1, "商品不存在或已下架");
			int num = Math.max(q.getInt("num", 1), 1);
			String activity = q.get("activity") == null ? "1" : q.get("activity");
			String activityId = q.get("activityId") == null ? "1" : q.get("activityId");
			int inCart = 0, stock = stock(g, activity, activityId);
			for (Line l : db.cart(owner))
				if (l.sku.equalsIgnoreCase(sku)) inCart += l.num;
			if (inCart + num > stock) return ShopServer.fail(1, stock <= 0 ? "该商品已售罄" : "库存不足，仅剩" + stock + "件");
			db.add(owner, g.optString("code"), activity, activityId, num);
			return Customers.ok(new JSONObject(), "已加入购物车");
		});
		on.call("ShoppingCart.getList", q -> {
			String owner = q.get("userId");
			if (owner == null) return ShopServer.fail(1, "缺少用户标识");
			Sum sum = new Sum(db.cart(owner));
			return ShopServer.ok(new JSONObject().put("CartCacheobject", cartObject(owner, sum, null))
					.put("PromotionItem", new JSONObject().put("promotion", sum.promotion)));
		});
		on.call("ShoppingCart.updateSku", q -> {
			Line l = line(q);
			if (l == null) return ShopServer.fail(1, "购物车中没有该商品");
			int num = q.getInt("num", 0);
			JSONObject g = s.goods(l.sku);
			if (num < 1) return ShopServer.fail(1, "商品数量至少为1");
			int stock = stock(g, l.activity, l.activityId);
			if (g == null || num > stock) return ShopServer.fail(1, g == null ? "商品已下架" : "库存不足，仅剩" + stock + "件");
			l.num = num;
			return ShopServer.ok(new JSONObject());
		});
		on.call("ShoppingCart.deleteSku", q -> {
			Line l = line(q);
			if (l == null) return ShopServer.fail(1, "购物车中没有该商品");
			db.cart(q.get("userId")).remove(l);
			return Customers.ok(new JSONObject(), "删除成功");
		});
		on.call("ShoppingCart.vailCart", q -> {
			Customer c = db.byId.get(String.valueOf(q.get("userId")));
			if (c == null) return ShopServer.fail(2, "请先登录");
			Sum sum = new Sum(db.cart(c.id));
			if (sum.problem != null) return ShopServer.fail(1, sum.problem);
			if (sum.buyable.isEmpty()) return ShopServer.fail(1, "购物车中没有商品");
			c.checkout.open = true;
			c.checkout.coupon = "";
			if (db.address(c, c.checkout.address) == null) {
				c.checkout.address = "";
				for (Address a : c.addresses)
					if (a.isDefault || c.checkout.address.isEmpty()) c.checkout.address = a.id;
			}
			return ShopServer.ok(new JSONObject());
		});
		on.call("ShoppingCartOther.phoneToUserId", q -> {
			Customer c = db.byId.get(String.valueOf(q.get("userId")));
			if (c == null) return ShopServer.fail(2, "用户不存在");
			String device = q.get("phoneId");
			List<Line> guest = device == null ? null : db.carts.remove(device);
			for (int i = 0; guest != null && i < guest.size(); i++)
				db.add(c.id, guest.get(i).sku, guest.get(i).activity, guest.get(i).activityId, guest.get(i).num);
			return Customers.ok(new JSONObject(), "登录成功");
		});
		on.call("order.getList", q -> {
			Customer c = customer(q);
			if (c == null) return ShopServer.fail(2, "请先登录");
			Settlement st = new Settlement(c);
			if (st.sum.buyable.isEmpty()) return ShopServer.fail(1, "购物车中没有可结算的商品");
			return ShopServer.ok(new JSONObject().put("CartCacheObject", cartObject(c.id, st.sum, st)));
		});
		on.call("order.checkAddress", q -> {
			Customer c = customer(q);
			if (c == null) return ShopServer.fail(2, "请先登录");
			Address a = db.address(c, String.valueOf(q.get("addressId")));
			if (a == null) return ShopServer.fail(1, "收货地址不存在");
			c.checkout.address = a.id;
			JSONObject way = way(s, c.checkout.way);
			c.checkout.way = way == null ? "" : way.optString("DispatchWay");
			JSONArray list = new JSONArray();
			JSONArray ways = s.list("deliveryWays");
			for (int i = 0; i < ways.length(); i++) {
				JSONObject w = ways.getJSONObject(i);
				list.put(new JSONObject().put("DispatchWay", w.getInt("DispatchWay")).put("Companyname", w.getString("Companyname"))
						.put("IsCOD", w.optString("IsCOD", "0")));
			}
			return ShopServer.ok(new JSONObject().put("Useraddress", CustomerCalls.address(s, c, a))
					.put("PayToPostList", new JSONObject().put("List", list)));
		});
		on.call("order.deliveryConfirm", q -> {
			Customer c = customer(q);
			if (c == null) return ShopServer.fail(2, "请先登录");
			String id = String.valueOf(q.get("typeid")), time = String.valueOf(q.get("typeTime"));
			JSONObject way = way(s, id);
			if (way == null || !way.optString("DispatchWay").equals(id)) return ShopServer.fail(1, "不支持该配送方式");
			if (!time.matches("[123]")) return ShopServer.fail(1, "请选择送货时间");
			c.checkout.way = id;
			c.checkout.time = time;
			if (COD.equals(c.checkout.payWay) && !"1".equals(way.optString("IsCOD"))) c.checkout.payWay = "1_17";
			return ShopServer.ok(new JSONObject());
		});
		on.call("order.payConfirm", q -> {
			Customer c = customer(q);
			if (c == null) return ShopServer.fail(2, "请先登录");
			String sub = String.valueOf(q.get("checkWaySub"));
			if (!sub.equals("1_17") && !sub.equals("1_98") && !sub.equals(COD)) return ShopServer.fail(1, "不支持该支付方式");
			Order o = c.checkout.open ? null : db.order(c, c.checkout.lastOrder);
			JSONObject way = way(s, o == null ? c.checkout.way : o.way);
			if (COD.equals(sub) && (way == null || !"1".equals(way.optString("IsCOD"))))
				return ShopServer.fail(1, "该配送方式不支持货到付款");
			if (o == null) {
				c.checkout.payWay = sub;
			} else if (o.state == Customers.UNPAID) {
				o.payWay = sub;
				if (COD.equals(sub)) Orders.step(o, Customers.TO_SHIP, "已选择货到付款，订单等待发货");
			}
			return ShopServer.ok(new JSONObject());
		});
		on.call("requesetUseCoupen", q -> {
			Customer c = db.tokens.get(String.valueOf(q.get("token")));
			if (c == null) return ShopServer.fail(2, "请先登录");
			Coupon k = db.coupon(c, String.valueOf(q.get("cardNum")));
			if (k == null) return ShopServer.fail(1, "优惠券不存在");
			if (!k.order.isEmpty()) return ShopServer.fail(1, "该优惠券已使用");
			if (Customers.expired(k)) return ShopServer.fail(1, "该优惠券已过期");
			Sum sum = new Sum(db.cart(c.id));
			if (couponMoney(k, sum.goods - sum.jian) < 0) return ShopServer.fail(1, "订单金额未满足优惠券的使用条件");
			c.checkout.coupon = k.num;
			return ShopServer.ok(new JSONObject());
		});
		on.call("requesetCancelCoupen", q -> {
			Customer c = db.tokens.get(String.valueOf(q.get("token")));
			if (c == null) return ShopServer.fail(2, "请先登录");
			c.checkout.coupon = "";
			return ShopServer.ok(new JSONObject());
		});
		on.call("order.saveReceipt", q -> {
			Customer c = customer(q);
			if (c == null) return ShopServer.fail(2, "请先登录");
			if (q.get("name") == null) return ShopServer.fail(1, "请填写发票抬头");
			c.checkout.invoiceTitle = q.get("name");
			c.checkout.invoiceContent = q.get("content") == null ? "" : q.get("content");
			c.checkout.invoiceType = q.get("loop") == null ? "" : q.get("loop");
			return ShopServer.ok(new JSONObject());
		});
		on.call("BodyActivityMsg", q -> {
			Customer c = customer(q);
			if (c == null) return ShopServer.fail(2, "请先登录");
			Sum sum = new Sum(db.cart(c.id));
			return ShopServer.ok(new JSONObject().put("BodyActivityMsg", new JSONObject().put("BodyActivityMsg", sum.message)
					.put("WebsiteDiscount", String.valueOf(sum.jian)).put("OnlinePayYHPrices", "")));
		});
		on.call("getPayList", q -> ShopServer.ok(new JSONObject().put("PayList", s.list("payList"))));
		on.call("order.submitOrder", q -> {
			Customer c = customer(q);
			if (c == null) return ShopServer.fail(2, "请先登录");
			return submit(c);
		});
	}

	private Customer customer(Query q) {
		return db.byId.get(String.valueOf(q.get("userId")));
	}

	/** The cart line (userId, skuId, activity) of an update or delete. */
	private Line line(Query q) {
		String owner = q.get("userId"), sku = q.get("skuId"), activity = q.get("activity");
		if (owner == null || !db.carts.containsKey(owner)) return null;
		for (Line l : db.cart(owner))
			if (l.sku.equalsIgnoreCase(String.valueOf(sku)) && (activity == null || l.activity.equals(activity))) return l;
		return null;
	}

	/** CartCacheobject of the cart (st null) or CartCacheObject of the settlement. */
	private JSONObject cartObject(String owner, Sum sum, Settlement st) throws Exception {
		double payable = sum.goods - sum.jian;
		JSONObject o = new JSONObject().put("UserId", owner).put("Qudao", "").put("TotalPrices", Customers.money(sum.goods))
				.put("JianPrices", String.valueOf(sum.jian)).put("PayPricesNoFree", Customers.money(payable))
				.put("ManSkuPrices", Customers.money(sum.goods)).put("Desc", sum.message).put("CartCacheBaselist", sum.shown);
		if (st == null) return o;
		Checkout k = db.find(owner).checkout;
		return o.put("Free", Customers.money(st.freight)).put("CouponPrices", st.coupon == 0 ? "0" : Customers.money(st.coupon))
				.put("CouponId", k.coupon).put("CouponNo", k.coupon).put("PayPricesFree", Customers.money(st.pay))
				.put("CheckWay", COD.equals(k.payWay) ? "1" : "17").put("CheckWaySub", k.payWay)
				.put("TypeId", st.way == null ? "" : st.way.optString("DispatchWay")).put("TypeTime", k.time)
				.put("Address", k.address).put("Invoice", k.invoiceTitle);
	}

	/** Makes the order from the checkout and the buyable cart lines, then takes those lines out of the cart. */
	private JSONObject submit(Customer c) throws Exception {
		Checkout k = c.checkout;
		Settlement st = new Settlement(c);
		if (st.sum.buyable.isEmpty()) return ShopServer.fail(1, "购物车中没有可结算的商品");
		Address a = db.address(c, k.address);
		if (a == null) return ShopServer.fail(1, "请选择收货地址");
		if (st.way == null) return ShopServer.fail(1, "请选择配送方式");
		Order o = new Order();
		o.no = db.orderNo();
		o.customer = c.id;
		o.created = Customers.now();
		o.payWay = k.payWay;
		o.way = st.way.optString("DispatchWay");
		o.time = k.time;
		o.address = a;
		o.lines.addAll(st.sum.orderLines);
		o.goods = st.sum.goods;
		o.jian = st.sum.jian;
		o.freight = st.freight;
		o.couponMoney = st.coupon;
		o.total = st.pay;
		o.invoiceTitle = k.invoiceTitle;
		o.invoiceContent = k.invoiceContent;
		if (!k.coupon.isEmpty()) {
			o.coupon = k.coupon;
			db.coupon(c, k.coupon).order = o.no;
		}
		for (JSONObject l : o.lines)
			take(s.goods(l.getString("productCode")), l.getString("Activity"), l.getString("ActivityId"), l.getInt("ProductNum"));
		List<Line> cart = db.cart(c.id);
		for (Iterator<Line> it = cart.iterator(); it.hasNext();)
			if (st.sum.buyable.contains(it.next())) it.remove();
		Orders.step(o, Customers.UNPAID, "您的订单已提交");
		if (COD.equals(o.payWay)) Orders.step(o, Customers.TO_SHIP, "货到付款订单已确认，等待发货");
		db.orders.add(o);
		k.open = false;
		k.lastOrder = o.no;
		k.coupon = k.invoiceTitle = k.invoiceContent = k.invoiceType = "";
		return ShopServer.ok(new JSONObject().put("json",
				new JSONObject().put("orderId", o.no).put("OrderTotalPrice", Customers.money(o.total))));
	}
}
