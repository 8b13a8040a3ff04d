/*
 * "My orders" calls of the shop server stand-in (part of ShopServer): lists by state, detail, cancel, buy again,
 * processing steps. Nothing tells the server that an order was paid, so online-paid orders stay unpaid; cash on
 * delivery moves an order on to "to be shipped".
 */
package com.cynonor.stub;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import com.cynonor.stub.Customers.Address;
import com.cynonor.stub.Customers.Customer;
import com.cynonor.stub.Customers.Order;

final class Orders {

	private final ShopServer s;
	private final Customers db;

	Orders(ShopServer s, Customers db) {
		this.s = s;
		this.db = db;
	}

	static void step(Order o, int state, String text) {
		o.state = state;
		o.steps.add(new String[] { Customers.now(), text });
	}

	static String stateName(int state) {
		switch (state) {
		case Customers.UNPAID: return "待支付";
		case Customers.TO_SHIP: return "待发货";
		case Customers.SHIPPED: return "待收货";
		case Customers.DONE: return "已完成";
		default: return "取消";
		}
	}

	/** The OrderStats an order list's state filter asks for (1 unpaid, 2 to ship, 3 shipped, 4 done, 5 cancelled), 0 = all. */
	private static int filter(int state) {
		return state == 4 ? Customers.DONE : state == 5 ? Customers.CANCELLED : state >= 1 && state <= 3 ? state : 0;
	}

	static String payName(String payWay) {
		return Carts.COD.equals(payWay) ? "货到付款" : "1_98".equals(payWay) ? "微信支付" : "支付宝";
	}

	private JSONObject summary(Order o) throws Exception {
		return new JSONObject().put("OrderNo", o.no).put("OrderTotalPrice", Customers.money(o.total)).put("OrderTimes", o.created)
				.put("OrderStats", String.valueOf(o.state)).put("OrderStatsName", stateName(o.state)).put("ProductList", new JSONArray(o.lines));
	}

	void register(Customers.Registrar on) {
		on.call("getUserOrderList", q -> {
			Customer c = db.tokens.get(String.valueOf(q.get("token")));
			if (c == null) return ShopServer.fail(2, "请先登录");
			int want = filter(q.getInt("state", 0)), size = Math.max(q.getInt("pagesize", 15), 1), from = Math.max(q.getInt("pageindex", 0), 0) * size;
			JSONArray list = new JSONArray();
			int n = 0;
			for (Order o : db.orders(c)) {
				if (want != 0 && o.state != want) continue;
				if (n >= from && n < from + size) list.put(summary(o));
				n++;
			}
			return ShopServer.ok(new JSONObject().put("Order", new JSONObject().put("OrderList", list)));
		});
		on.call("getUserOrderInfo", q -> {
			Customer c = db.tokens.get(String.valueOf(q.get("token")));
			if (c == null) return ShopServer.fail(2, "请先登录");
			Order o = db.order(c, String.valueOf(q.get("orderid")));
			if (o == null) return ShopServer.fail(1, "订单不存在");
			Address a = o.address;
			JSONObject way = Carts.way(s, o.way);
			String[] times = { "工作日、双休日与假日均可送", "只工作日送货", "只双休日、假日送货" };
			JSONObject info = summary(o).put("Consignee", a.name).put("Mobile", a.mobile)
					.put("Address", CustomerCalls.areaName(s, a.province) + CustomerCalls.areaName(s, a.city) + CustomerCalls.areaName(s, a.county) + a.detail)
					.put("PayType", o.payWay).put("PayTypeName", payName(o.payWay)).put("PostTypeName", way == null ? "" : way.optString("Companyname"))
					.put("TimesRequest", times[Math.max(0, Math.min(2, Integer.parseInt(o.time) - 1))]).put("Title", o.invoiceTitle)
					.put("Content", o.invoiceContent).put("OrderPrice", Customers.money(o.goods)).put("OrderProductPrice", Customers.money(o.goods))
					.put("OrderPostPrice", Customers.money(o.freight)).put("OrderCardPrice", Customers.money(o.couponMoney))
					.put("OrderActivityPrice", Customers.money(o.jian)).put("OrderPreDepositPrice", "0.00")
					.put("Point", String.valueOf((int) o.total)).put("IsOrderCanel", o.state == Customers.UNPAID ? "1" : "0");
			return ShopServer.ok(new JSONObject().put("OrderInfo", info));
		});
		on.call("cancelOrder", q -> {
			Customer c = db.tokens.get(String.valueOf(q.get("token")));
			if (c == null) return ShopServer.fail(2, "请先登录");
			Order o = db.order(c, String.valueOf(q.get("orderid")));
			if (o == null) return ShopServer.fail(1, "订单不存在");
			if (o.state != Customers.UNPAID) return ShopServer.fail(1, "该订单已不能取消");
			step(o, Customers.CANCELLED, "订单已取消");
			for (JSONObject l : o.lines)
				Carts.take(s.goods(l.getString("productCode")), l.getString("Activity"), l.getString("ActivityId"), -l.getInt("ProductNum"));
			if (!o.coupon.isEmpty() && db.coupon(c, o.coupon) != null) db.coupon(c, o.coupon).order = "";
			return Customers.ok(new JSONObject(), "订单已取消");
		});
		on.call("OrderBuyAgain", q -> {
			Customer c = db.find(q.get("userId"));
			if (c == null) return ShopServer.fail(2, "请先登录");
			Order o = db.order(c, String.valueOf(q.get("orderid")));
			if (o == null) return ShopServer.fail(1, "订单不存在");
			int added = 0;
			for (JSONObject l : o.lines) {
				JSONObject g = s.goods(l.getString("productCode"));
				if (g == null || "6".equals(l.optString("Activity")) || Carts.stock(g) <= 0) continue;
				db.add(c.id, g.optString("code"), "1", "1", Math.min(l.getInt("ProductNum"), Carts.stock(g)));
				added++;
			}
			return ShopServer.ok(new JSONObject().put("json", new JSONObject().put("ReturnInfo", added == 0 ? "1" : "0")));
		});
		on.call("getOrderOrderProcessing", q -> {
			Customer c = db.tokens.get(String.valueOf(q.get("token")));
			if (c == null) return ShopServer.fail(2, "请先登录");
			Order o = db.order(c, String.valueOf(q.get("orderid")));
			if (o == null) return ShopServer.fail(1, "订单不存在");
			JSONArray steps = new JSONArray();
			List<String[]> all = o.steps;
			for (int i = all.size() - 1; i >= 0; i--)
				steps.put(new JSONObject().put("Times", all.get(i)[0]).put("Description", all.get(i)[1]));
			return ShopServer.ok(new JSONObject().put("OrderProcessingList", steps));
		});
	}
}
