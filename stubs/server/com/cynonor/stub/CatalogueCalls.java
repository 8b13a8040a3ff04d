/*
 * Catalogue, content and start-up calls of the shop backend stand-in (ShopServer): start-up switches, areas and app
 * version, CMS modules and banners, categories, search and product lists, goods detail, comments and Q&A, special
 * topics, help, and flash sales. Every answer is computed from the seed (shop.json) and the clock.
 */
package com.cynonor.stub;

import com.cynonor.stub.ShopServer.Call;
import com.cynonor.stub.ShopServer.Query;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;

import org.json.JSONArray;
import org.json.JSONObject;

final class CatalogueCalls {

	static final String IMG = "http://img.shop.example";
	static final String IMG1 = "http://img1.shop.example/";
	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss");

	private final ShopServer s;
	/** Per filter list (its query without the page), the last page served to a caller that counts pages from 0. */
	private final Map<String, Integer> zeroBased = new ConcurrentHashMap<String, Integer>();
	private final Map<String, String> pinyin = new ConcurrentHashMap<String, String>();

	private CatalogueCalls(ShopServer s) {
		this.s = s;
	}

	static void register(final ShopServer s) {
		final CatalogueCalls c = new CatalogueCalls(s);
		s.on("gdSystemOpen", new Call() {
			public Object answer(Query q) throws Exception {
				JSONObject item = new JSONObject().put("ItemName", "Version2015").put("IsOpen", s.seed.optInt("areaVersion"));
				return ShopServer.ok(new JSONObject().put("System", new JSONArray().put(item)));
			}
		});
		s.on("getAraeList", new Call() {
			public Object answer(Query q) throws Exception {
				JSONArray out = new JSONArray();
				JSONArray areas = s.list("areas");
				for (int i = 0; i < areas.length(); i++) {
					JSONArray a = areas.getJSONArray(i);
					out.put(new JSONObject().put("CityId", a.getString(0)).put("CityName", a.getString(1)).put("ParentId", a.getString(2)));
				}
				return ShopServer.ok(new JSONObject().put("AraeList", out));
			}
		});
		s.on("checkApp", new Call() {
			public Object answer(Query q) throws Exception {
				return ShopServer.ok(new JSONObject().put("System", s.seed.getJSONObject("app")));
			}
		});
		s.on("cms.getContent", new Call() {
			public Object answer(Query q) throws Exception {
				return ShopServer.ok(new JSONObject().put("CmsModuleList", c.cms(q.get("Module_Id"))));
			}
		});
		s.on("GetFloatAd", new Call() {
			public Object answer(Query q) throws Exception {
				JSONArray items = c.cms(q.get("Module_Id") == null ? "1443" : q.get("Module_Id"));
				if (items.length() == 0) return ShopServer.fail(1, "暂无广告");
				return ShopServer.ok(new JSONObject().put("CmsFloatAd", items.get(0)));
			}
		});
		s.on("cms.getHomePageMaskPop", new Call() {
			public Object answer(Query q) throws Exception {
				JSONArray items = c.cms("maskPop");
				if (items.length() == 0) return ShopServer.fail(1, "暂无活动");
				return ShopServer.ok(new JSONObject().put("CmsHomePageMaskPop", items.get(0)));
			}
		});
		s.on("getScrollList", new Call() {
			public Object answer(Query q) throws Exception {
				JSONArray items = s.seed.getJSONObject("scroll").optJSONArray(String.valueOf(q.get("scrolltype")));
				JSONArray out = new JSONArray();
				for (int i = 0; items != null && i < items.length(); i++) {
					JSONObject item = new JSONObject(items.getJSONObject(i).toString());
					item.put("ToType", item.getString("ToCode")).put("ActivityStyle", "0");
					item.put("DiscountInfo", "6".equals(item.getString("ToCode")) ? c.flashInfo(item.getString("URLaddress")) : "");
					out.put(item);
				}
				return ShopServer.ok(new JSONObject().put("ScrollList", out));
			}
		});
		s.on("GetApProductListByCityID", new Call() {
			public Object answer(Query q) throws Exception {
				return c.hotInCity(q.get("cityid"), q.getInt("pageindex", 1), q.getInt("pagesize", 16));
			}
		});
		s.on("NewProductTypeList", new Call() {
			public Object answer(Query q) throws Exception {
				return ShopServer.ok(new JSONObject().put("ProductTypeList", c.typeTree()));
			}
		});
		s.on("getProductAutocomplete", new Call() {
			public Object answer(Query q) throws Exception {
				JSONArray out = new JSONArray();
				String kw = q.get("keyword");
				for (JSONObject g : c.allGoods()) {
					if (kw != null && out.length() < 10 && c.matches(g, kw.trim()))
						out.put(new JSONObject().put("ProductName", g.getString("name")).put("ProductCode", g.getString("code")));
				}
				return ShopServer.ok(new JSONObject().put("ProductNameList", out));
			}
		});
		s.on("getProductTypeByFilter", new Call() {
			public Object answer(Query q) throws Exception {
				return c.filterTree();
			}
		});
		s.on("getTypeSelect", new Call() {
			public Object answer(Query q) throws Exception {
				return c.typeSelect(q.get("threetypeid"));
			}
		});
		s.on("NewGetProductFilterList", new Call() {
			public Object answer(Query q) throws Exception {
				// ProductListActivity counts pages from 1, GoodsListActivity from 0 and asks for the next page only
				// after a full one: page p continues a count from 0 when page p-1 of that count was served and was full.
				int page = Math.max(0, q.getInt("pageindex", 1)), size = q.getInt("pagesize", 15);
				String list = q.without("pageindex", "sign");
				List<JSONObject> rows = c.filtered(q);
				Integer last = c.zeroBased.remove(list);
				boolean fromZero = page == 0 || (last != null && last == page - 1 && page * size <= rows.size());
				if (fromZero) c.zeroBased.put(list, page);
				return c.listPage(rows, fromZero ? page * size : (page - 1) * size, size);
			}
		});
		s.on("getProductListByType", new Call() {
			public Object answer(Query q) throws Exception {
				int size = q.getInt("pagesize", 15);
				return c.listPage(c.filtered(q), Math.max(0, q.getInt("pageindex", 0)) * size, size);
			}
		});
		s.on("getZhuanTiInfo", new Call() {
			public Object answer(Query q) throws Exception {
				return c.topic(q.get("zhuanti"), q.getInt("pageindex", 1));
			}
		});
		s.on("getProductInfo", new Call() {
			public Object answer(Query q) throws Exception {
				JSONObject g = s.goods(String.valueOf(q.get("productcode")));
				if (g == null) return ShopServer.fail(1, "商品不存在或已下架");
				boolean favorite = q.get("Token") != null && CustomerCalls.isFavorite(s, q.get("Token"), g.getString("code"));
				return ShopServer.ok(new JSONObject().put("ProductInfo", c.detail(g)).put("IsFavorite", favorite ? "0" : "1"));
			}
		});
		s.on("getProductComment", new Call() {
			public Object answer(Query q) throws Exception {
				return c.comments(String.valueOf(q.get("productcode")), q.getInt("talktype", 0), q.getInt("pageindex", 1),
						q.getInt("Pagesize", 15));
			}
		});
		s.on("getProductAdvice", new Call() {
			public Object answer(Query q) throws Exception {
				List<JSONObject> rows = c.rowsOf("advice", String.valueOf(q.get("productcode")), 0);
				JSONArray out = new JSONArray();
				for (JSONObject a : page(rows, q.getInt("pageindex", 1), q.getInt("Pagesize", 15)))
					out.put(new JSONObject().put("Qucontent", a.getString("q")).put("Ancontent", a.getString("a"))
							.put("Qudate", a.getString("date")).put("UserID", a.getString("user")));
				return ShopServer.ok(new JSONObject().put("AdviceList", new JSONObject().put("Advice", out)));
			}
		});
		s.on("getSameTypeProduct", new Call() {
			public Object answer(Query q) throws Exception {
				return c.sameType(String.valueOf(q.get("productcode")));
			}
		});
		s.on("PromotionAction/PromotionToJsonApi.ashx", new Call() {
			public Object answer(Query q) throws Exception {
				JSONArray out = new JSONArray();
				for (JSONObject p : c.promotionsOf(String.valueOf(q.get("productid"))))
					out.put(new JSONObject().put("Title", p.getString("Title")).put("Value", p.getString("Value")));
				return ShopServer.ok(new JSONObject().put("Promotion", out));
			}
		});
		s.on("getSystemHelp", new Call() {
			public Object answer(Query q) throws Exception {
				JSONArray out = new JSONArray(), help = s.list("help");
				for (int i = 0; i < help.length(); i++) {
					JSONArray lines = help.getJSONObject(i).getJSONArray("desc"), desc = new JSONArray();
					for (int j = 0; j < lines.length(); j++) desc.put(new JSONObject().put("item", lines.getString(j)));
					out.put(new JSONObject().put("Title", help.getJSONObject(i).getString("Title")).put("desc", desc));
				}
				return ShopServer.ok(new JSONObject().put("Helps", out));
			}
		});
		s.on("getSGList", new Call() {
			public Object answer(Query q) throws Exception {
				return c.flashList(q.getInt("SGTag", 0));
			}
		});
	}

	// ---- goods and their common forms ----

	List<JSONObject> allGoods() {
		List<JSONObject> out = new ArrayList<JSONObject>();
		JSONArray all = s.list("goods");
		for (int i = 0; i < all.length(); i++) out.add(all.optJSONObject(i));
		return out;
	}

	static String money(double v) {
		return String.format(Locale.US, "%.2f", v);
	}

	static String imgUrl(JSONObject g) {
		return IMG1 + g.optString("img");
	}

	JSONObject find(String list, String key, Object value) {
		JSONArray all = s.list(list);
		for (int i = 0; i < all.length(); i++)
			if (String.valueOf(value).equals(all.optJSONObject(i).optString(key))) return all.optJSONObject(i);
		return null;
	}

	String name(String list, Object id) {
		JSONObject o = find(list, "id", id);
		return o == null ? "" : o.optString("name");
	}

	/** The name of a spec value (origin, flavour, species) by its id. */
	String specValueName(Object id) {
		JSONArray specs = s.list("specs");
		for (int i = 0; i < specs.length(); i++) {
			JSONArray values = specs.optJSONObject(i).optJSONArray("values");
			for (int j = 0; j < values.length(); j++)
				if (String.valueOf(id).equals(values.optJSONObject(j).optString("id"))) return values.optJSONObject(j).optString("name");
		}
		return "";
	}

	List<JSONObject> promotionsOf(String code) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		JSONArray all = s.list("promotions");
		for (int i = 0; i < all.length(); i++) {
			JSONArray codes = all.optJSONObject(i).optJSONArray("codes");
			for (int j = 0; codes != null && j < codes.length(); j++)
				if (codes.optString(j).equalsIgnoreCase(code)) out.add(all.optJSONObject(i));
		}
		return out;
	}

	/** The Value text of the promotion of this kind on the goods, or "". */
	String promotion(JSONObject g, String ruleCode) {
		for (JSONObject p : promotionsOf(g.optString("code")))
			if (ruleCode.equals(p.optString("RuleCode"))) return p.optString("Value");
		return "";
	}

	List<JSONObject> rowsOf(String list, String code, int level) {
		List<JSONObject> out = new ArrayList<JSONObject>();
		JSONArray all = s.list(list);
		for (int i = 0; i < all.length(); i++) {
			JSONObject r = all.optJSONObject(i);
			if (r.optString("code").equalsIgnoreCase(code) && (level <= 0 || r.optInt("level") == level)) out.add(r);
		}
		return out;
	}

	/** A goods row as the list parsers read it (Goods.parseJson). */
	JSONObject listItem(JSONObject g) throws Exception {
		double sale = g.getDouble("sale"), vip = g.getDouble("vip");
		return new JSONObject().put("Product_Id", g.getInt("id")).put("Product_Code", g.getString("code"))
				.put("Product_Name", g.getString("name")).put("Product_SalePrice", money(sale)).put("Product_VipPrice", money(vip))
				.put("Img", imgUrl(g)).put("ProductScore", String.valueOf(g.optDouble("score", 5)))
				.put("CommentCount", String.valueOf(rowsOf("comments", g.getString("code"), 0).size()))
				.put("IsManSong", promotion(g, "ManLiSong").isEmpty() ? "" : "1")
				.put("IsManJian", promotion(g, "ManLiJian").isEmpty() ? "" : "1")
				.put("IsBaoyou", promotion(g, "BaoYou").isEmpty() ? "" : "1")
				.put("Discount", String.format(Locale.US, "%.1f", vip / sale * 10)).put("IsKill", g.has("flash") ? "1" : "")
				.put("IsValid", g.getInt("stock") > 0 ? "1" : "0").put("Enable", "1");
	}

	/** Whether the goods belong to id: its category, brand, a spec value (origin, flavour, species) or a country tile. */
	boolean belongs(JSONObject g, String id) {
		if (id.equals(g.optString("cata")) || id.equals(g.optString("brand"))) return true;
		JSONObject spec = g.optJSONObject("spec");
		for (java.util.Iterator<String> k = spec.keys(); k.hasNext();)
			if (id.equals(spec.optString(k.next()))) return true;
		JSONObject country = country(id);
		if (country == null) return false;
		JSONArray origins = country.optJSONArray("origins");
		for (int i = 0; i < origins.length(); i++)
			if (origins.optString(i).equals(spec.optString("origin"))) return true;
		return false;
	}

	/** Whether the goods belong to one of the comma-separated ids. */
	boolean belongsAny(JSONObject g, String ids) {
		for (String id : ids.split(","))
			if (!id.trim().isEmpty() && belongs(g, id.trim())) return true;
		return false;
	}

	JSONObject country(String id) {
		JSONArray tree = s.list("tree");
		for (int i = 0; i < tree.length(); i++) {
			JSONArray groups = tree.optJSONObject(i).optJSONArray("groups");
			for (int j = 0; j < groups.length(); j++) {
				JSONArray countries = groups.optJSONObject(j).optJSONArray("countries");
				for (int k = 0; countries != null && k < countries.length(); k++)
					if (id.equals(countries.optJSONObject(k).optString("id"))) return countries.optJSONObject(k);
			}
		}
		return null;
	}

	/** The pinyin of a text, whole syllables and initials ("maotai maotai mt"), lower case. */
	String pinyin(String text) {
		String cached = pinyin.get(text);
		if (cached != null) return cached;
		HanyuPinyinOutputFormat f = new HanyuPinyinOutputFormat();
		f.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		f.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		StringBuilder full = new StringBuilder(), initials = new StringBuilder();
		for (char ch : text.toCharArray()) {
			String[] py = null;
			try {
				py = PinyinHelper.toHanyuPinyinStringArray(ch, f);
			} catch (Exception ignored) {
			}
			String syllable = py != null && py.length > 0 ? py[0] : String.valueOf(ch).toLowerCase();
			full.append(syllable);
			if (!syllable.trim().isEmpty()) initials.append(syllable.charAt(0));
		}
		String out = full.toString().replace(" ", "") + " " + initials.toString().replace(" ", "");
		pinyin.put(text, out);
		return out;
	}

	/** Whether the typed text matches the goods' name, other name, brand or category, as text or as pinyin. */
	boolean matches(JSONObject g, String typed) {
		if (typed.isEmpty()) return false;
		String t = typed.toLowerCase().replace(" ", "");
		String[] texts = { g.optString("name"), g.optString("alias"), name("brands", g.opt("brand")), name("categories", g.opt("cata")) };
		for (String text : texts) {
			if (text.toLowerCase().replace(" ", "").contains(t) || pinyin(text).contains(t)) return true;
		}
		return false;
	}

	static <T> List<T> page(List<T> rows, int page, int size) {
		int from = (Math.max(page, 1) - 1) * size;
		return from >= rows.size() || size <= 0 ? new ArrayList<T>() : rows.subList(from, Math.min(rows.size(), from + size));
	}

	// ---- CMS, banners, hot list ----

	/** The items of a CMS module, filled from the goods, brands and flash sales they point at and from the clock. */
	JSONArray cms(String moduleId) throws Exception {
		JSONArray items = s.seed.getJSONObject("cms").optJSONArray(String.valueOf(moduleId));
		JSONArray out = new JSONArray();
		String now = LocalDateTime.now().format(TIME);
		for (int i = 0; items != null && i < items.length(); i++) {
			JSONObject src = items.getJSONObject(i), item = new JSONObject(src.toString());
			item.remove("days");
			String type = item.optString("ActivityType"), target = item.optString("URLaddress");
			item.put("ContentId", item.optString("ContentId", moduleId.replaceAll("\\D", "") + (i + 1)))
					.put("ModuleId", moduleId).put("SubmitDate", now).put("NowTime", now).put("ActivityStyle", item.optString("ActivityStyle", "0"))
					.put("ActivityType", type.isEmpty() ? "0" : type).put("URLaddress", target);
			JSONObject g = s.goods(target);
			if (g != null && ("2".equals(type) || "6".equals(type))) {
				String price = money("6".equals(type) && g.has("flash") ? g.getJSONObject("flash").getDouble("price") : g.getDouble("vip"));
				item.put("Title", item.optString("Title", g.getString("name"))).put("SubTitle", price).put("Souce", price)
						.put("SalePrice", money(g.getDouble("sale"))).put("VipPrice", money(g.getDouble("vip")))
						.put("ProductCode", g.getString("code")).put("ProductId", g.getString("id"))
						.put("DiscountInfo", "6".equals(type) ? flashInfo(target)
								: String.format(Locale.US, "%.1f", g.getDouble("vip") / g.getDouble("sale") * 10));
			} else if ("3".equals(type)) {
				item.put("Title", item.optString("Title", name("brands", target))).put("DiscountInfo", brandDiscount(target));
			}
			if (src.has("days")) {
				long end = LocalDate.now().plusDays(src.getInt("days")).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
				item.put("EndTimeCount", String.valueOf(end - System.currentTimeMillis()));
			}
			out.put(item);
		}
		return out;
	}

	/** The lowest discount (in tenths, e.g. "7.5") among the goods of a brand. */
	String brandDiscount(String brand) {
		double best = 10;
		for (JSONObject g : allGoods())
			if (brand.equals(g.optString("brand"))) best = Math.min(best, g.optDouble("vip") / g.optDouble("sale") * 10);
		return String.format(Locale.US, "%.1f", best);
	}

	/** "FlashID_ProductCode_FlashTag" of the goods' flash sale, or "" when it has none. */
	String flashInfo(String code) {
		JSONObject g = s.goods(code);
		if (g == null || !g.has("flash")) return "";
		JSONObject f = g.optJSONObject("flash");
		return f.optString("id") + "_" + g.optString("code") + "_" + f.optString("tag");
	}

	/** Hot goods of a city: its own list (or its nearest parent area's) first, then the best sellers, in stock only. */
	JSONObject hotInCity(String cityId, int page, int size) throws Exception {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		JSONObject byCity = s.seed.optJSONObject("cityHot");
		for (String area = cityId; area != null && byCity != null; area = parentArea(area)) {
			JSONArray codes = byCity.optJSONArray(area);
			for (int i = 0; codes != null && i < codes.length(); i++) rows.add(s.goods(codes.getString(i)));
			if (codes != null) break;
		}
		List<JSONObject> rest = allGoods();
		Collections.sort(rest, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				return b.optInt("sales") - a.optInt("sales");
			}
		});
		for (JSONObject g : rest) if (!rows.contains(g)) rows.add(g);
		JSONArray out = new JSONArray();
		List<JSONObject> inStock = new ArrayList<JSONObject>();
		for (JSONObject g : rows) if (g != null && g.optInt("stock") > 0) inStock.add(g);
		for (JSONObject g : page(inStock, page, size)) {
			String tag = g.has("flash") ? "/tag/flash.png" : g.has("tejia") ? "/tag/tejia.png" : "/tag/hot.png";
			out.put(new JSONObject().put("ProductId", g.getString("code")).put("ProductName", g.getString("name"))
					.put("Pic", imgUrl(g)).put("TagImgUrl", tag).put("TruePrice", money(g.getDouble("vip"))));
		}
		return ShopServer.ok(new JSONObject().put("ProductList", out));
	}

	String parentArea(String id) {
		JSONArray areas = s.list("areas");
		for (int i = 0; i < areas.length(); i++)
			if (areas.optJSONArray(i).optString(0).equals(id)) {
				String parent = areas.optJSONArray(i).optString(2);
				return "-1".equals(parent) ? null : parent;
			}
		return null;
	}

	// ---- categories and filters ----

	static JSONObject type(Object id, Object parent, String name, String img) throws Exception {
		return new JSONObject().put("TypeID", Integer.parseInt(String.valueOf(id))).put("parTypeID", Integer.parseInt(String.valueOf(parent)))
				.put("TypeName", name).put("ImgUrl", img).put("typeList", new JSONArray());
	}

	/** Distinct spec values (ids) of a key among the goods of a category (null = all goods). */
	List<String> specValues(String key, String cata) {
		List<String> out = new ArrayList<String>();
		for (JSONObject g : allGoods()) {
			String v = g.optJSONObject("spec").optString(key);
			if ((cata == null || cata.equals(g.optString("cata"))) && !v.isEmpty() && !out.contains(v)) out.add(v);
		}
		return out;
	}

	/** The three-level category tree: categories, their groups, and the brand, spec and country tiles. */
	JSONArray typeTree() throws Exception {
		JSONArray out = new JSONArray(), tree = s.list("tree");
		for (int i = 0; i < tree.length(); i++) {
			String cata = tree.getJSONObject(i).getString("cata");
			JSONObject top = type(cata, 0, name("categories", cata), IMG + "/type/" + cata + ".png");
			JSONArray groups = tree.getJSONObject(i).getJSONArray("groups");
			for (int j = 0; j < groups.length(); j++) {
				JSONObject gr = groups.getJSONObject(j);
				JSONObject group = type(gr.get("id"), cata, gr.getString("name"), "");
				JSONArray tiles = group.getJSONArray("typeList");
				if (gr.optInt("brands") == 1) {
					JSONArray brands = s.list("brands");
					for (int k = 0; k < brands.length(); k++)
						if (cata.equals(brands.getJSONObject(k).getString("cata")))
							tiles.put(type(brands.getJSONObject(k).get("id"), gr.get("id"), brands.getJSONObject(k).getString("name"),
									IMG + "/brand/" + brands.getJSONObject(k).get("id") + ".png"));
				} else if (gr.has("spec")) {
					for (String v : specValues(gr.getString("spec"), cata))
						tiles.put(type(v, gr.get("id"), specValueName(v), IMG + "/spec/" + v + ".png"));
				} else {
					JSONArray countries = gr.getJSONArray("countries");
					for (int k = 0; k < countries.length(); k++) {
						JSONObject co = countries.getJSONObject(k);
						JSONObject tile = type(co.get("id"), gr.get("id"), co.getString("name"), IMG + "/country/" + co.get("id") + ".png");
						JSONArray origins = co.getJSONArray("origins");
						for (int m = 0; m < origins.length(); m++)
							tile.getJSONArray("typeList").put(type(origins.get(m), co.get("id"), specValueName(origins.get(m)), ""));
						tiles.put(tile);
					}
				}
				top.getJSONArray("typeList").put(group);
			}
			out.put(top);
		}
		return out;
	}

	/** The filter drawer: price ranges, and per category its brands and the spec values its goods have. */
	JSONObject filterTree() throws Exception {
		JSONArray prices = new JSONArray(), types = new JSONArray(), cats = s.list("categories");
		for (int i = 0; i < s.list("prices").length(); i++) {
			JSONObject p = s.list("prices").getJSONObject(i);
			prices.put(new JSONObject().put("ID", p.getString("ID")).put("Name", p.getString("Name")));
		}
		for (int i = 0; i < cats.length(); i++) {
			String cata = cats.getJSONObject(i).getString("id");
			JSONArray brands = new JSONArray(), props = new JSONArray();
			for (int k = 0; k < s.list("brands").length(); k++) {
				JSONObject b = s.list("brands").getJSONObject(k);
				if (cata.equals(b.getString("cata"))) brands.put(new JSONObject().put("TypeID", b.getString("id")).put("TypeName", b.getString("name")));
			}
			for (int k = 0; k < s.list("specs").length(); k++) {
				JSONObject spec = s.list("specs").getJSONObject(k);
				JSONArray values = new JSONArray();
				for (String v : specValues(spec.getString("key"), cata))
					values.put(new JSONObject().put("ProSpecValueID", v).put("SpecValue", specValueName(v)));
				if (values.length() > 0)
					props.put(new JSONObject().put("ProSpecID", spec.getString("id")).put("ProSpecName", spec.getString("name"))
							.put("ProSpecValueList", values));
			}
			types.put(new JSONObject().put("TypeID", cata).put("TypeName", cats.getJSONObject(i).getString("name")).put("typeList", brands)
					.put("ProductPropertyList", props));
		}
		return ShopServer.ok(new JSONObject().put("ProSpecValue", prices).put("ProductTypeList", types));
	}

	/** The filter groups (price, brand, specs) that the goods under a category or brand id offer; null or -1 = all goods. */
	JSONObject typeSelect(String id) throws Exception {
		List<JSONObject> goods = new ArrayList<JSONObject>();
		for (JSONObject g : allGoods()) if (id == null || "-1".equals(id) || belongsAny(g, id)) goods.add(g);
		JSONArray groups = new JSONArray();
		JSONArray prices = new JSONArray();
		for (int i = 0; i < s.list("prices").length(); i++) {
			JSONObject p = s.list("prices").getJSONObject(i);
			for (JSONObject g : goods)
				if (inPrice(g, p)) {
					prices.put(child("Price", p.getString("ID"), p.getString("Name")));
					break;
				}
		}
		groups.put(group("Price", "价格", prices));
		JSONArray brands = new JSONArray();
		Set<String> seen = new HashSet<String>();
		for (JSONObject g : goods)
			if (seen.add(g.optString("brand"))) brands.put(child("BrandId", g.optString("brand"), name("brands", g.opt("brand"))));
		groups.put(group("BrandId", "品牌", brands));
		for (int k = 0; k < s.list("specs").length(); k++) {
			JSONObject spec = s.list("specs").getJSONObject(k);
			JSONArray values = new JSONArray();
			seen.clear();
			for (JSONObject g : goods) {
				String v = g.optJSONObject("spec").optString(spec.getString("key"));
				if (!v.isEmpty() && seen.add(v)) values.put(child(spec.getString("id"), v, specValueName(v)));
			}
			if (values.length() > 0) groups.put(group(spec.getString("key"), spec.getString("name"), values));
		}
		return ShopServer.ok(new JSONObject().put("TypeSelect", groups));
	}

	static JSONObject group(String key, String label, JSONArray children) throws Exception {
		return new JSONObject().put("ProSpecKey", key).put("ProSpecValue", label).put("ChildCataList", children);
	}

	static JSONObject child(String father, String id, String name) throws Exception {
		return new JSONObject().put("FatherID", father).put("ID", id).put("Name", name);
	}

	boolean inPrice(JSONObject g, JSONObject range) {
		double v = g.optDouble("vip"), max = range.optDouble("max");
		return v >= range.optDouble("min") && (max <= 0 || v <= max);
	}

	/**
	 * Goods filtered by category, brand, keyword, origin, price and spec values, sorted by order (0 as listed,
	 * 1 sales down, 2 sales up, 3 price up, 4 price down).
	 */
	List<JSONObject> filtered(Query q) {
		String[] idParams = { "ProductCataId", "BrandId", "Origin", "flavor", "species", "color", "apply", "baseliquor", "SpecValue1", "SpecValue2" };
		JSONObject priceRange = q.get("price") == null ? null : find("prices", "ID", q.get("price"));
		List<JSONObject> rows = new ArrayList<JSONObject>();
		next: for (JSONObject g : allGoods()) {
			for (String p : idParams)
				if (q.get(p) != null && !belongsAny(g, q.get(p))) continue next;
			if (q.get("keyword") != null && !matches(g, q.get("keyword").trim())) continue;
			if (q.get("price") != null && (priceRange == null || !inPrice(g, priceRange))) continue;
			rows.add(g);
		}
		final int order = q.getInt("order", 0);
		Collections.sort(rows, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				switch (order) {
				case 1: return b.optInt("sales") - a.optInt("sales");
				case 2: return a.optInt("sales") - b.optInt("sales");
				case 3: return Double.compare(a.optDouble("vip"), b.optDouble("vip"));
				case 4: return Double.compare(b.optDouble("vip"), a.optDouble("vip"));
				default: return 0;
				}
			}
		});
		return rows;
	}

	/** The rows from row from on, as Product.productList. */
	JSONObject listPage(List<JSONObject> rows, int from, int size) throws Exception {
		JSONArray out = new JSONArray();
		for (int i = from; i >= 0 && size > 0 && i < Math.min(rows.size(), from + size); i++) out.put(listItem(rows.get(i)));
		return ShopServer.ok(new JSONObject().put("Product", new JSONObject().put("productList", out)));
	}

	/** The goods of a special topic, 15 a page. */
	JSONObject topic(String id, int page) throws Exception {
		JSONObject t = find("topics", "id", id);
		if (t == null) return ShopServer.fail(1, "专题不存在");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		JSONArray codes = t.getJSONArray("goods");
		for (int i = 0; i < codes.length(); i++) if (s.goods(codes.getString(i)) != null) rows.add(s.goods(codes.getString(i)));
		JSONArray out = new JSONArray();
		for (JSONObject g : page(rows, page, 15)) {
			String code = g.getString("code");
			out.put(new JSONObject().put("ImgUrl", g.getString("img")).put("ProductId", g.getString("id")).put("ProductCode", code)
					.put("ProductName", g.getString("name")).put("BrandId", g.getString("brand")).put("BrandCnName", name("brands", g.get("brand")))
					.put("BigTypeId", g.getString("cata")).put("TypeId", g.getString("cata"))
					.put("ProductSalePrice", money(g.getDouble("sale"))).put("ProductVipPrice", money(g.getDouble("vip")))
					.put("IsPackage", g.optString("package", "0")).put("InStock", String.valueOf(g.getInt("stock")))
					.put("talkCount", String.valueOf(rowsOf("comments", code, 0).size()))
					.put("GoodTalk", String.valueOf(rowsOf("comments", code, 1).size()))
					.put("IsManJian", promotion(g, "ManLiJian").isEmpty() ? "0" : "1")
					.put("IsManZeng", promotion(g, "ManLiSong").isEmpty() ? "0" : "1")
					.put("IsBaoYou", promotion(g, "BaoYou").isEmpty() ? "0" : "1")
					.put("Chandi", specValueName(g.getJSONObject("spec").opt("origin"))).put("Guige", g.optString("volume"))
					.put("ProductUrl", wapUrl(code)).put("ProductSorce", String.valueOf(g.optDouble("score", 5))));
		}
		return ShopServer.ok(new JSONObject().put("ZhuanTiInfo", new JSONObject().put("Title", t.getString("title")).put("ProductList", out)));
	}

	static String wapUrl(String code) {
		return "http://m.store.example/product/productinfo/" + code;
	}

	// ---- goods detail ----

	/** The goods detail as GoodsDetail.parseJson reads it. */
	JSONObject detail(JSONObject g) throws Exception {
		String code = g.getString("code"), base = g.getString("img").replaceFirst("\\.jpg$", "");
		JSONArray imgs = new JSONArray().put(imgUrl(g)).put(IMG1 + base + "_2.jpg").put(IMG1 + base + "_3.jpg");
		JSONObject spec = g.getJSONObject("spec");
		JSONArray specs = new JSONArray();
		specs.put(attached("品牌", name("brands", g.get("brand")))).put(attached("产地", specValueName(spec.opt("origin"))));
		if (spec.has("flavor")) specs.put(attached("香型", specValueName(spec.opt("flavor"))));
		if (spec.has("species")) specs.put(attached("种类", specValueName(spec.opt("species"))));
		if (!g.optString("degree").isEmpty()) specs.put(attached("酒精度", g.getString("degree")));
		specs.put(attached("规格", g.optString("volume")));
		String html = "<html><head><meta charset=\"utf-8\"></head><body><h3>" + g.getString("name") + "</h3><p>" + g.optString("desc")
				+ "</p><img src=\"" + IMG1 + base + "_d1.jpg\" width=\"100%\"/><img src=\"" + IMG1 + base + "_d2.jpg\" width=\"100%\"/></body></html>";
		boolean pkg = g.optInt("package") == 1;
		return new JSONObject().put("ImgList", imgs).put("ProductName", g.getString("name")).put("ProductCode", code)
				.put("AnotherName", g.optString("alias")).put("ProductSalePrice", money(g.getDouble("sale")))
				.put("ProductVipPrice", money(g.getDouble("vip"))).put("TalkCount", String.valueOf(rowsOf("comments", code, 0).size()))
				.put("AskCount", String.valueOf(rowsOf("advice", code, 0).size())).put("ProductSorce", String.valueOf(g.optDouble("score", 5)))
				.put("SmallSecond", g.has("flash") ? money(g.getJSONObject("flash").getDouble("price")) : "")
				.put("ManLiJian", promotion(g, "ManLiJian")).put("ManLiSong", promotion(g, "ManLiSong")).put("BaoYou", promotion(g, "BaoYou"))
				.put("IsPackage", pkg ? "1" : "0").put("ActivityId", pkg ? g.getString("activityId") : "1")
				.put("ProAttachedSpecList", specs).put("ProductPhoto", html).put("ProductWapUrl", wapUrl(code))
				.put("InStock", g.getInt("stock")).put("Tejia", g.optInt("tejia"));
	}

	static JSONObject attached(String name, String value) throws Exception {
		return new JSONObject().put("ProAttachedSpecName", name).put("ProAttachedSpecValue", value);
	}

	/** Comments of a goods at a level (1 good, 2 medium, 3 bad; other = all), paged from 1 (0 = the first page too). */
	JSONObject comments(String code, int level, int page, int size) throws Exception {
		JSONArray data = new JSONArray(), all = s.list("comments");
		for (JSONObject c : page(rowsOf("comments", code, level), page, size)) {
			int id = 0;
			while (all.opt(id) != c) id++;
			data.put(new JSONObject().put("CommentId", String.valueOf(id + 1))
					.put("CommentContent", c.getString("text")).put("CommentCreateDate", c.getString("date"))
					.put("UserId", c.getString("user")).put("CommonScroce", String.valueOf(c.getDouble("score")))
					.put("AuthorLevel", String.valueOf(c.getDouble("score"))));
		}
		return ShopServer.ok(new JSONObject().put("CommentList", new JSONObject().put("goodTalk", rowsOf("comments", code, 1).size())
				.put("middleTalk", rowsOf("comments", code, 2).size()).put("badTalk", rowsOf("comments", code, 3).size()).put("data", data)));
	}

	/** Goods like this one: the same brand first, then the same category, in stock. */
	JSONObject sameType(String code) throws Exception {
		JSONObject me = s.goods(code);
		if (me == null) return ShopServer.fail(1, "商品不存在或已下架");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (JSONObject g : allGoods())
			if (g != me && g.optInt("stock") > 0 && g.optString("brand").equals(me.optString("brand"))) rows.add(g);
		for (JSONObject g : allGoods())
			if (g != me && g.optInt("stock") > 0 && !rows.contains(g) && g.optString("cata").equals(me.optString("cata"))) rows.add(g);
		JSONArray out = new JSONArray();
		for (JSONObject g : rows.subList(0, Math.min(9, rows.size())))
			out.put(new JSONObject().put("ImgUrl", imgUrl(g)).put("ProductCode", g.getString("code")).put("ProductName", g.getString("name"))
					.put("ProductVipPrice", money(g.getDouble("vip"))));
		return ShopServer.ok(new JSONObject().put("ProductList", out));
	}

	// ---- flash sales ----

	/** The end of the current round of a flash list: rounds last 1 hour (tag 1), 2 hours (tag 2) or the day (other tags). */
	static LocalDateTime flashEnd(int tag) {
		LocalDateTime now = LocalDateTime.now();
		int hours = tag == 1 ? 1 : tag == 2 ? 2 : 24;
		return now.toLocalDate().atStartOfDay().plusHours((now.getHour() / hours + 1) * hours);
	}

	/** The flash list of a tag (0 current, 1 one-hour, 2 two-hour); its end counted from now. */
	JSONObject flashList(int tag) throws Exception {
		JSONArray list = new JSONArray();
		LocalDateTime end = null;
		for (JSONObject g : allGoods()) {
			JSONObject f = g.optJSONObject("flash");
			if (f == null || f.optInt("tag") != tag) continue;
			LocalDateTime mine = flashEnd(f.optInt("tag"));
			if (end == null || mine.isBefore(end)) end = mine;
			list.put(new JSONObject().put("FlashID", f.getString("id")).put("FlashTag", f.getString("tag")).put("ProductTag", "")
					.put("ProductCode", g.getString("code")).put("ProductName", g.getString("name"))
					.put("ProductPrice", money(g.getDouble("vip"))).put("ProductSGPrice", money(f.getDouble("price")))
					.put("BuyPerson", String.valueOf(Math.min(f.getInt("qty"), g.getInt("stock")))).put("ProductImg", g.getString("img"))
					.put("IsStock", g.getInt("stock") > 0 ? "1" : "0").put("EndTimes", mine.format(TIME)));
		}
		if (end == null) end = flashEnd(tag);
		long seconds = java.time.Duration.between(LocalDateTime.now(), end).getSeconds();
		JSONObject group = new JSONObject().put("SGTag", String.valueOf(tag)).put("SGEndTime", String.valueOf(seconds)).put("SGList", list);
		return ShopServer.ok(new JSONObject().put("SGTotalList", new JSONArray().put(group)));
	}
}
