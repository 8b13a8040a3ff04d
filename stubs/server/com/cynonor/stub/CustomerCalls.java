/*
 * Customer calls of the shop server stand-in (part of ShopServer): account, SMS codes, addresses, favourites,
 * coupons, feedback and shake here; cart and settlement in Carts, orders in Orders; state in Customers.
 * Also plain stand-ins for the outside services the app's sign-in and pay code reach: WeChat (access token, user
 * info, pay token and prepay order) and Weibo (users/show).
 */
package com.cynonor.stub;

import java.net.URLDecoder;

import org.json.JSONArray;
import org.json.JSONObject;

import com.cynonor.stub.Customers.Address;
import com.cynonor.stub.Customers.Coupon;
import com.cynonor.stub.Customers.Customer;
import com.cynonor.stub.ShopServer.Query;

final class CustomerCalls {

	private static Customers state;

	static void register(final ShopServer s) {
		final Customers db = new Customers(s);
		state = db;
		Customers.Registrar on = (service, call) -> s.on(service, q -> {
			synchronized (db) {
				return call.answer(q);
			}
		});
		new Carts(s, db).register(on);
		new Orders(s, db).register(on);
		account(s, db, on);
		addresses(s, db, on);
		perks(s, db, on);
		outside(on);
	}

	/** Whether the customer of token (a token or a CustomerID) keeps product code among the favourites. */
	static boolean isFavorite(ShopServer s, String token, String code) {
		Customers db = state;
		if (db == null) return false;
		synchronized (db) {
			Customer c = db.find(token);
			return c != null && indexOf(c, code) >= 0;
		}
	}

	static String smsSentTo(String mobile) {
		Customers db = state;
		if (db == null) return null;
		synchronized (db) {
			return db.sms.get(mobile);
		}
	}

	private static int indexOf(Customer c, String code) {
		for (int i = 0; i < c.favourites.size(); i++)
			if (c.favourites.get(i).equalsIgnoreCase(code)) return i;
		return -1;
	}

	/** The name of an area id (seed "areas": [CityId, CityName, ParentId]), or "". */
	static String areaName(ShopServer s, String id) {
		JSONArray all = s.list("areas");
		for (int i = 0; i < all.length(); i++)
			if (all.optJSONArray(i).optString(0).equals(id)) return all.optJSONArray(i).optString(1);
		return "";
	}

	/** An address as the Address bean reads it. */
	static JSONObject address(ShopServer s, Customer c, Address a) throws Exception {
		JSONObject way = Carts.way(s, c.checkout.way);
		return new JSONObject().put("Autoid", a.id).put("Userid", c.id).put("Name", a.name).put("Address", a.detail).put("City", a.province)
				.put("City2", a.city).put("City3", a.county).put("CityName", areaName(s, a.province)).put("City2Name", areaName(s, a.city))
				.put("City3Name2", areaName(s, a.county)).put("Phone", a.phone).put("Shouji", a.mobile).put("Email", "").put("Code", a.zip)
				.put("Sex", "").put("Checkway", "").put("IsDefault", a.isDefault ? "True" : "False")
				.put("Typeid", way == null ? 0 : way.optInt("DispatchWay"));
	}

	private static JSONObject user(Customers db, Customer c) throws Exception {
		return new JSONObject().put("User", new JSONObject().put("token", db.login(c)).put("CustomerID", c.id));
	}

	private static Customer byToken(Customers db, Query q) {
		return db.tokens.get(String.valueOf(q.get("token")));
	}

	/** Sends an SMS code to the mobile of q; image: whether a device that had a code before must give the image check-code. */
	private static JSONObject sendCode(ShopServer s, Customers db, Query q, boolean register, boolean image) throws Exception {
		String mobile = q.get("mobile");
		if (mobile == null || !mobile.matches("1\\d{10}")) return ShopServer.fail(1, "请输入正确的手机号码");
		Customer c = db.byLogin(mobile);
		if (register && c != null) return ShopServer.fail(1, "该手机号已注册");
		if (!register && c == null) return ShopServer.fail(1, "该手机号未注册");
		if (image) {
			String guid = q.get("guid") == null ? "" : q.get("guid"), typed = q.get("imgcode");
			if (db.smsDevices.contains(guid) && typed == null) return ShopServer.fail(106, "请输入图片验证码");
			if (db.smsDevices.contains(guid) && !typed.equalsIgnoreCase(s.checkCodeFor(guid))) return ShopServer.fail(106, "图片验证码错误");
			db.smsDevices.add(guid);
		}
		return Customers.ok(new JSONObject().put("MobileShow", new JSONObject().put("Code", db.smsCode(mobile)).put("Mobile", mobile)),
				"验证码已发送");
	}

	private static void account(final ShopServer s, final Customers db, Customers.Registrar on) {
		on.call("loginUser", q -> {
			String name = q.get("userid"), password = q.get("password");
			if (name == null || password == null) return ShopServer.fail(1, "请输入用户名和密码");
			Customer c = db.byLogin(name);
			if (c == null || !c.password.equals(password)) return ShopServer.fail(1, "用户名或密码错误");
			return Customers.ok(user(db, c), "登录成功");
		});
		on.call("loginUserToOther", q -> {
			String id = q.get("userid"), from = q.get("from");
			if (id == null || from == null) return ShopServer.fail(1, "第三方登录信息不完整");
			Customer c = db.others.get(from + ":" + id);
			if (c == null) db.others.put(from + ":" + id, c = db.create("", ""));
			return Customers.ok(user(db, c), "登录成功");
		});
		on.call("getUserinfo", q -> {
			Customer c = byToken(db, q);
			if (c == null) return ShopServer.fail(2, "请先登录");
			int cards = 0;
			for (Coupon k : c.coupons)
				if (k.order.isEmpty() && !Customers.expired(k)) cards++;
			return ShopServer.ok(new JSONObject().put("UserInfo", new JSONObject().put("CardCount", String.valueOf(cards))));
		});
		ShopServer.Call windows = q -> ShopServer.ok(new JSONObject().put("MobileShow",
				new JSONObject().put("isshow", db.smsDevices.contains(q.get("Guid") == null ? "" : q.get("Guid")) ? "1" : "0")));
		on.call("LoadRegWindows", windows);
		on.call("LoadfindPwdWindows", windows);
		on.call("NewSendPhoneMail", q -> sendCode(s, db, q, true, true));
		on.call("NewSendPhoneFindPwd", q -> sendCode(s, db, q, false, true));
		on.call("sendPhoneMail", q -> sendCode(s, db, q, true, false));
		on.call("findPwdSendPhoneMail", q -> sendCode(s, db, q, false, false));
		on.call("regUser", q -> {
			String mobile = q.get("mobile") == null ? q.get("userid") : q.get("mobile"), password = q.get("password"), code = q.get("code");
			if (mobile == null || !mobile.matches("1\\d{10}")) return ShopServer.fail(1, "请输入正确的手机号码");
			if (db.byLogin(mobile) != null) return ShopServer.fail(1, "该手机号已注册");
			if (password == null || password.length() < 6) return ShopServer.fail(1, "密码请输入6-16位数字或字母");
			String sent = db.sms.get(mobile);
			if (sent == null) return ShopServer.fail(1, "请先获取短信验证码");
			if (code != null && !code.equals(sent)) return ShopServer.fail(1, "短信验证码错误");
			db.sms.remove(mobile);
			Customer c = db.create(mobile, password);
			return Customers.ok(user(db, c), "注册成功");
		});
		on.call("forgetPwd", q -> {
			String mobile = q.get("mobile"), password = q.get("newPwd"), code = q.get("code");
			Customer c = mobile == null ? null : db.byLogin(mobile);
			if (c == null) return ShopServer.fail(1, "该手机号未注册");
			if (code == null || !code.equals(db.sms.get(mobile))) return ShopServer.fail(1, "短信验证码错误");
			if (password == null || password.length() < 6) return ShopServer.fail(1, "密码请输入6-16位数字或字母");
			db.sms.remove(mobile);
			c.password = password;
			return Customers.ok(new JSONObject(), "密码修改成功");
		});
	}

	/** A value the app URL-encoded itself before the transport encoded it again. */
	private static String twice(String v) throws Exception {
		return v != null && v.matches("(?s).*%[0-9A-Fa-f]{2}.*") ? URLDecoder.decode(v, "UTF-8") : v;
	}

	/** Fills a from an add or edit; false when a field is missing. */
	private static boolean fill(Address a, Query q) throws Exception {
		String name = twice(q.get("name")), detail = twice(q.get("address")), mobile = q.get("mobile") != null ? q.get("mobile") : q.get("shouji");
		if (name == null || detail == null || mobile == null || q.get("provice") == null) return false;
		a.name = name;
		a.detail = detail;
		a.mobile = mobile;
		a.phone = q.get("phone") == null ? mobile : q.get("phone");
		a.province = q.get("provice");
		a.city = q.get("city") == null ? "" : q.get("city");
		a.county = q.get("area") == null ? "" : q.get("area");
		a.zip = q.get("code") == null ? "" : q.get("code");
		return true;
	}

	private static void addresses(final ShopServer s, final Customers db, Customers.Registrar on) {
		on.call("getUserAddressList", q -> {
			Customer c = byToken(db, q);
			if (c == null) return ShopServer.fail(2, "请先登录");
			JSONArray list = new JSONArray();
			for (Address a : c.addresses)
				list.put(address(s, c, a));
			return ShopServer.ok(new JSONObject().put("AddressList", list));
		});
		on.call("addUserAddress", q -> {
			Customer c = byToken(db, q);
			if (c == null) return ShopServer.fail(2, "请先登录");
			Address a = new Address();
			if (!fill(a, q)) return ShopServer.fail(1, "请填写完整的收货信息");
			Address added = db.newAddress(c);
			fill(added, q);
			if ("1".equals(q.get("default")) || c.addresses.size() == 1) db.setDefault(c, added);
			return Customers.ok(new JSONObject().put("Autoid", added.id), "保存成功");
		});
		on.call("editeUserAddress", q -> {
			Customer c = byToken(db, q);
			if (c == null) return ShopServer.fail(2, "请先登录");
			Address a = db.address(c, String.valueOf(q.get("addressid")));
			if (a == null) return ShopServer.fail(1, "收货地址不存在");
			if (!fill(new Address(), q)) return ShopServer.fail(1, "请填写完整的收货信息");
			fill(a, q);
			if ("1".equals(q.get("default"))) db.setDefault(c, a);
			else if ("0".equals(q.get("default"))) a.isDefault = false;
			return Customers.ok(new JSONObject(), "保存成功");
		});
		on.call("deleteUserAddress", q -> {
			Customer c = byToken(db, q);
			if (c == null) return ShopServer.fail(2, "请先登录");
			Address a = db.address(c, String.valueOf(q.get("addressid")));
			if (a == null) return ShopServer.fail(1, "收货地址不存在");
			c.addresses.remove(a);
			if (c.checkout.address.equals(a.id)) c.checkout.address = "";
			return Customers.ok(new JSONObject(), "删除成功");
		});
		on.call("RetSetIsDefault", q -> {
			Customer c = byToken(db, q);
			if (c == null) return ShopServer.fail(2, "请先登录");
			Address a = db.address(c, String.valueOf(q.get("addressid")));
			if (a == null) return ShopServer.fail(1, "收货地址不存在");
			db.setDefault(c, a);
			return Customers.ok(new JSONObject(), "设置成功");
		});
	}

	private static JSONObject coupon(Coupon k, int usable) throws Exception {
		JSONObject d = k.def;
		return new JSONObject().put("CardNum", k.num).put("CardName", d.optString("CardName")).put("CardTypeName", d.optString("CardTypeName"))
				.put("CardMoney", d.optString("CardMoney")).put("CardRule", d.optString("CardRule")).put("CardLimit", d.optString("CardLimit"))
				.put("CardBeginDate", k.begin).put("CardEndDate", k.end).put("IsUsed", usable);
	}

	/** Favourites, coupons, feedback and shake. */
	private static void perks(final ShopServer s, final Customers db, Customers.Registrar on) {
		on.call("favorite", q -> {
			Customer c = byToken(db, q);
			if (c == null) return ShopServer.fail(2, "请先登录");
			JSONObject g = s.goods(q.get("productcode"));
			if (g == null) return ShopServer.fail(1, "商品不存在");
			if (indexOf(c, g.optString("code")) < 0) c.favourites.add(0, g.optString("code"));
			return Customers.ok(new JSONObject(), "收藏成功");
		});
		on.call("deleteFavorite", q -> {
			Customer c = byToken(db, q);
			if (c == null) return ShopServer.fail(2, "请先登录");
			int i = indexOf(c, String.valueOf(q.get("productcode")));
			if (i < 0) return ShopServer.fail(1, "该商品不在收藏夹中");
			c.favourites.remove(i);
			return Customers.ok(new JSONObject(), "已取消收藏");
		});
		on.call("collectionList", q -> {
			Customer c = byToken(db, q);
			if (c == null) return ShopServer.fail(2, "请先登录");
			int size = Math.max(q.getInt("pagesize", 15), 1), from = Math.max(q.getInt("pageindex", 0), 0) * size;
			JSONArray list = new JSONArray();
			for (int i = from; i < Math.min(from + size, c.favourites.size()); i++) {
				String code = c.favourites.get(i);
				JSONObject g = s.goods(code);
				if (g == null) continue;
				list.put(new JSONObject().put("Id", String.valueOf(i + 1)).put("Userid", c.id).put("ProductId", g.optString("id", code))
						.put("ProductCode", code).put("Productname", Carts.name(g)).put("ProductType", g.optString("cata"))
						.put("BigTypeId", g.optString("cata")).put("ProductSalePrice", Customers.money(g.optDouble("sale")))
						.put("ProductVipPrice", Customers.money(g.optDouble("vip"))).put("ProductUrl", "").put("ImgUrl", Carts.image(g)));
			}
			return ShopServer.ok(new JSONObject().put("CollectionList", new JSONObject().put("productList", list)));
		});
		ShopServer.Call list = q -> {
			Customer c = byToken(db, q);
			if (c == null) return ShopServer.fail(2, "请先登录");
			int status = q.getInt("status", -1);
			Carts.Sum sum = new Carts(s, db).new Sum(db.cart(c.id));
			JSONArray out = new JSONArray();
			for (Coupon k : c.coupons) {
				int is = !k.order.isEmpty() ? 2 : Customers.expired(k) ? 1 : 0;
				if (status == -1 ? is == 2 : is != status) continue;
				out.put(coupon(k, Carts.couponMoney(k, sum.goods - sum.jian) >= 0 ? 1 : 0));
			}
			return ShopServer.ok(new JSONObject().put("CoupenList", out));
		};
		on.call("NewCoupenListByToken", list);
		on.call("requestCoupenListByToken", list);
		on.call("activeCoupen", q -> {
			Customer c = byToken(db, q);
			if (c == null) return ShopServer.fail(2, "请先登录");
			String code = q.get("cardNum") == null ? "" : q.get("cardNum").trim();
			JSONArray codes = s.list("activationCodes");
			for (int i = 0; i < codes.length(); i++) {
				JSONObject a = codes.getJSONObject(i);
				if (!a.getString("code").equalsIgnoreCase(code)) continue;
				if (!db.usedActivationCodes.add(a.getString("code"))) return ShopServer.fail(1, "该优惠券码已被使用");
				db.giveCoupon(c, db.couponDef(a.getString("coupon")));
				return Customers.ok(new JSONObject(), "激活成功");
			}
			return ShopServer.fail(1, "优惠券码不存在");
		});
		on.call("app.bindCoupon", q -> {
			Customer c = byToken(db, q);
			if (c == null) return ShopServer.fail(2, "请先登录后领取");
			JSONObject def = db.couponDef(String.valueOf(q.get("couponId")));
			if (def == null) return ShopServer.fail(1, "优惠券不存在");
			if (!c.bound.add(def.getString("id"))) return ShopServer.fail(1, "您已领取过该优惠券");
			db.giveCoupon(c, def);
			return Customers.ok(new JSONObject(), "领取成功，" + def.optString("CardName") + "已放入您的账户");
		});
		on.call("FeedBack", q -> {
			if (q.get("feedbackcontent") == null) return ShopServer.fail(1, "请填写反馈内容");
			db.feedback.add(new JSONObject().put("userid", String.valueOf(q.get("userid"))).put("type", String.valueOf(q.get("feedbacktype")))
					.put("content", q.get("feedbackcontent")).put("mobile", String.valueOf(q.get("mobile")))
					.put("order", String.valueOf(q.get("ordercode"))).put("time", Customers.now()));
			return Customers.ok(new JSONObject(), "感谢您的反馈");
		});
		on.call("getYYYRule", q -> {
			if (byToken(db, q) == null) return ShopServer.fail(2, "请先登录");
			JSONObject rule = s.seed.getJSONObject("shake");
			return ShopServer.ok(new JSONObject().put("YYYRule",
					new JSONObject().put("SumCount", rule.getInt("SumCount")).put("RuleList", rule.getJSONArray("RuleList"))));
		});
		on.call("getYYYAction", q -> {
			Customer c = byToken(db, q);
			if (c == null) return ShopServer.fail(2, "请先登录");
			JSONObject rule = s.seed.getJSONObject("shake");
			String today = Customers.now().substring(0, 10);
			if (!today.equals(c.shakeDay)) {
				c.shakeDay = today;
				c.shakes = 0;
			}
			if (c.shakes >= rule.getInt("SumCount")) return ShopServer.fail(1, "今天的次数已用完，明天再来吧");
			c.shakes++;
			String prize = "";
			JSONArray prizes = rule.getJSONArray("prizes");
			if (prizes.length() > 0 && db.random.nextDouble() < s.seed.optDouble("shakeWinChance", 0.5)) {
				JSONObject def = db.couponDef(prizes.getString(db.random.nextInt(prizes.length())));
				db.giveCoupon(c, def);
				prize = def.optString("CardName");
			}
			return ShopServer.ok(new JSONObject().put("YYYAction", new JSONObject().put("CurrCount", rule.getInt("SumCount") - c.shakes)
					.put("IsGift", prize.isEmpty() ? "0" : "1").put("Message", prize).put("Result", true)));
		});
	}

	/** Stand-ins for WeChat (api.weixin.qq.com) and Weibo (api.weibo.com): ids made from what is sent. */
	private static void outside(Customers.Registrar on) {
		on.call("sns/oauth2/access_token", q -> {
			String code = q.get("code");
			// The real WeChat OAuth endpoint also checks appid, secret and grant_type and accepts
			// each code once and only for a few minutes. This stub reads only code, ignores the
			// other arguments and answers the same code again with the same result.
			if (code == null) return new JSONObject().put("errcode", 40029).put("errmsg", "invalid code");
			// WeChat gives one fixed openid per user and app, whatever code was exchanged. Here
			// the openid is made from the code's hash, so two different codes stand for two
			// different users, and a repeated code stands for the same user.
			String openid = "wx" + Integer.toHexString(code.hashCode());
			return new JSONObject().put("access_token", "at" + openid).put("expires_in", 7200).put("refresh_token", "rt" + openid)
					.put("openid", openid).put("scope", "snsapi_userinfo");
		});
		on.call("sns/userinfo", q -> {
			String openid = q.get("openid");
			// The real userinfo call rejects an access_token that is expired or was not issued for
			// this openid. This stub accepts any non-null token, and it returns whatever openid it
			// is given instead of looking up a real account.
			if (openid == null || q.get("access_token") == null) return new JSONObject().put("errcode", 40003).put("errmsg", "invalid openid");
			return new JSONObject().put("openid", openid).put("nickname", "wxuser" + openid.substring(Math.max(0, openid.length() - 4)))
					.put("sex", 1).put("headimgurl", "http://img.shop.example/head/" + openid + ".png");
		});
		// The real cgi-bin/token call needs a valid appid and secret and refuses a missing or
		// wrong one. This stub ignores every argument and always returns a new token.
		on.call("cgi-bin/token", q -> new JSONObject().put("access_token", "pay" + Long.toHexString(System.nanoTime())).put("expires_in", 7200));
		on.call("pay/genprepay", q -> q.get("access_token") == null
				? new JSONObject().put("errcode", 41001).put("errmsg", "access_token missing")
				: new JSONObject().put("prepayid", "wx" + Long.toHexString(System.nanoTime())).put("errcode", 0).put("errmsg", "Success"));
		on.call("2/users/show.json", q -> {
			String uid = q.get("uid");
			// Real Weibo users/show also needs an access_token and accepts screen_name in place of
			// uid. This stub never checks a token, and it answers only by uid.
			if (uid == null) return new JSONObject().put("error_code", 10016).put("error", "miss required parameter (uid)");
			return new JSONObject().put("id", Long.parseLong(uid)).put("idstr", uid).put("screen_name", "weibo" + uid).put("name", "weibo" + uid)
					.put("avatar_large", "http://img.shop.example/head/" + uid + ".png")
					.put("profile_image_url", "http://img.shop.example/head/" + uid + ".png");
		});
	}
}
