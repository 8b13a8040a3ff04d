/*
 * Holds a snapshot of a cart at checkout: a list of CarGoods plus user, payment, coupon, point,
 * invoice and price fields, with every scalar kept as a String. Three static factories build an
 * instance from org.json input. Two of them fetch a nested object under a fixed key and pass it,
 * with this class, to JSONUtil.parseJson. The third copies named top-level keys one by one into a
 * new instance through the setters. Because the class is Serializable, the goods list and its
 * CarGoods elements must also be serializable whenever an instance is written out.
 */
package com.cynonor.view.bean;

import cn.brisarex.common.JSONUtil;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * There is no explicit constructor, so the implicit no-argument one leaves every field null until
 * a setter or a factory fills it.
 */
public class CartCacheObject implements Serializable {

	/**
	 * The parseJson factory below never sets this list, so it stays null on instances that method
	 * returns.
	 */
	private List<CarGoods> CartCacheBaselist;
	private String UserId;// 用户ID
	private String IsLocking;// 是否锁定
	private String UserName;// 用户名称
	private String UserAccount;// 用户账号
	private String FreeCoupon;// 用户免费金额
	private String FreeOriginal;// 用户免费赠送金额
	private String UserPoint;// 用户积分
	private String Free;// 用户优惠金额
	private String CouponId;// 优惠券ID
	private String UserType;// 用户类型
	private String Address;// 用户地址
	private String CheckWay;
	private String CheckWaySub;// 付款方式类型
	private String TypeId;// 付款方式
	private String InterfaceId;// 接口用户id
	private String TypeTime;// 发货时间
	private String Qudao;// 渠道
	private String Invoice;// 发票
	private String JiFen;// 使用积分
	private String SongJiFen;// 赠送积分
	private String CouponJiFen;// 优惠积分
	/**
	 * This amount and the price fields below are kept as text, exactly as read, so a caller must
	 * parse them before doing any arithmetic.
	 */
	private String AccountPrices;// 金额支付
	private String CouponNo;// 优惠券
	private String TotalPrices;// 商品总金额
	private String PayPricesNoFree;// 需要支付的总额
	private String ManSkuPrices;// 购满多少元免运费
	private String Desc;// 发票信息
	private String Jiushui;
	private String PayPricesFree;// 是否免运费
	private String JianPrices;
	private String JJPrices;
	private String CouponPrices;// 优惠价格
	private String Plat;
	private String Tel;// 手机

	/**
	 * Returns the stored list reference itself, so adding or removing goods through the result
	 * changes this object's cart.
	 */
	public List<CarGoods> getCartCacheBaselist() {
		return CartCacheBaselist;
	}

	/**
	 * Keeps the caller's list reference without copying it, so later changes the caller makes to
	 * that list show up here.
	 */
	public void setCartCacheBaselist(List<CarGoods> cartCacheBaselist) {
		CartCacheBaselist = cartCacheBaselist;
	}

	public String getUserId() {
		return UserId;
	}

	public void setUserId(String userId) {
		UserId = userId;
	}

	public String getIsLocking() {
		return IsLocking;
	}

	public void setIsLocking(String isLocking) {
		IsLocking = isLocking;
	}

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String userName) {
		UserName = userName;
	}

	public String getUserAccount() {
		return UserAccount;
	}

	public void setUserAccount(String userAccount) {
		UserAccount = userAccount;
	}

	public String getFreeCoupon() {
		return FreeCoupon;
	}

	public void setFreeCoupon(String freeCoupon) {
		FreeCoupon = freeCoupon;
	}

	public String getFreeOriginal() {
		return FreeOriginal;
	}

	public void setFreeOriginal(String freeOriginal) {
		FreeOriginal = freeOriginal;
	}

	public String getUserPoint() {
		return UserPoint;
	}

	public void setUserPoint(String userPoint) {
		UserPoint = userPoint;
	}

	public String getFree() {
		return Free;
	}

	public void setFree(String free) {
		Free = free;
	}

	public String getCouponId() {
		return CouponId;
	}

	public void setCouponId(String couponId) {
		CouponId = couponId;
	}

	public String getUserType() {
		return UserType;
	}

	public void setUserType(String userType) {
		UserType = userType;
	}

	public String getAddress() {
		return Address;
	}

	public void setAddress(String address) {
		Address = address;
	}

	public String getCheckWay() {
		return CheckWay;
	}

	public void setCheckWay(String checkWay) {
		CheckWay = checkWay;
	}

	public String getCheckWaySub() {
		return CheckWaySub;
	}

	public void setCheckWaySub(String checkWaySub) {
		CheckWaySub = checkWaySub;
	}

	public String getTypeId() {
		return TypeId;
	}

	public void setTypeId(String typeId) {
		TypeId = typeId;
	}

	public String getInterfaceId() {
		return InterfaceId;
	}

	public void setInterfaceId(String interfaceId) {
		InterfaceId = interfaceId;
	}

	public String getTypeTime() {
		return TypeTime;
	}

	public void setTypeTime(String typeTime) {
		TypeTime = typeTime;
	}

	public String getQudao() {
		return Qudao;
	}

	public void setQudao(String qudao) {
		Qudao = qudao;
	}

	public String getInvoice() {
		return Invoice;
	}

	public void setInvoice(String invoice) {
		Invoice = invoice;
	}

	public String getJiFen() {
		return JiFen;
	}

	public void setJiFen(String jiFen) {
		JiFen = jiFen;
	}

	public String getSongJiFen() {
		return SongJiFen;
	}

	public void setSongJiFen(String songJiFen) {
		SongJiFen = songJiFen;
	}

	public String getCouponJiFen() {
		return CouponJiFen;
	}

	public void setCouponJiFen(String couponJiFen) {
		CouponJiFen = couponJiFen;
	}

	public String getAccountPrices() {
		return AccountPrices;
	}

	public void setAccountPrices(String accountPrices) {
		AccountPrices = accountPrices;
	}

	public String getCouponNo() {
		return CouponNo;
	}

	public void setCouponNo(String couponNo) {
		CouponNo = couponNo;
	}

	public String getTotalPrices() {
		return TotalPrices;
	}

	public void setTotalPrices(String totalPrices) {
		TotalPrices = totalPrices;
	}

	public String getPayPricesNoFree() {
		return PayPricesNoFree;
	}

	public void setPayPricesNoFree(String payPricesNoFree) {
		PayPricesNoFree = payPricesNoFree;
	}

	public String getManSkuPrices() {
		return ManSkuPrices;
	}

	public void setManSkuPrices(String manSkuPrices) {
		ManSkuPrices = manSkuPrices;
	}

	public String getDesc() {
		return Desc;
	}

	public void setDesc(String desc) {
		Desc = desc;
	}

	public String getJiushui() {
		return Jiushui;
	}

	public void setJiushui(String jiushui) {
		Jiushui = jiushui;
	}

	public String getPayPricesFree() {
		return PayPricesFree;
	}

	public void setPayPricesFree(String payPricesFree) {
		PayPricesFree = payPricesFree;
	}

	public String getJianPrices() {
		return JianPrices;
	}

	public void setJianPrices(String jianPrices) {
		JianPrices = jianPrices;
	}

	public String getJJPrices() {
		return JJPrices;
	}

	public void setJJPrices(String jJPrices) {
		JJPrices = jJPrices;
	}

	public String getCouponPrices() {
		return CouponPrices;
	}

	public void setCouponPrices(String couponPrices) {
		CouponPrices = couponPrices;
	}

	public String getPlat() {
		return Plat;
	}

	public void setPlat(String plat) {
		Plat = plat;
	}

	public String getTel() {
		return Tel;
	}

	public void setTel(String tel) {
		Tel = tel;
	}

	/**
	 * Reads the object stored under the key CartCacheObject and lets JSONUtil.parseJson map it
	 * onto this class. org.json's getJSONObject throws JSONException when the key is absent or its
	 * value is not an object, and that exception propagates to the caller.
	 */
	public static CartCacheObject parseJsonNoCart(JSONObject json)
			throws JSONException {
		JSONObject cart = json.getJSONObject("CartCacheObject");
		return JSONUtil.parseJson(cart, CartCacheObject.class);
	}

	/**
	 * Follows the same steps as parseJsonNoCart but looks up the key CartCacheobject, with a
	 * lower-case o. Because org.json keys are case-sensitive, each method throws JSONException on
	 * a payload that carries only the other spelling.
	 */
	public static CartCacheObject parseJsonObj(JSONObject json)
			throws JSONException {
		JSONObject cart = json.getJSONObject("CartCacheobject");
		return JSONUtil.parseJson(cart, CartCacheObject.class);
	}

	/**
	 * Builds an instance from the top level of json, with no wrapper object, reading each value
	 * through JSONUtil.getString under a key spelled like the field. Unlike the two methods above,
	 * it declares no JSONException.
	 */
	public static final CartCacheObject parseJson(JSONObject json) {
		CartCacheObject cartCache = new CartCacheObject();

		// Keys must match exactly, case included. A payload that spells a key differently leaves
		// that field with whatever JSONUtil.getString returns for a key it cannot find.
		cartCache.setUserId(JSONUtil.getString(json, "UserId"));
		cartCache.setIsLocking(JSONUtil.getString(json, "IsLocking"));
		cartCache.setUserName(JSONUtil.getString(json, "UserName"));
		cartCache.setUserAccount(JSONUtil.getString(json, "UserAccount"));
		cartCache.setFreeCoupon(JSONUtil.getString(json, "FreeCoupon"));
		cartCache.setFreeOriginal(JSONUtil.getString(json, "FreeOriginal"));
		cartCache.setUserPoint(JSONUtil.getString(json, "UserPoint"));
		cartCache.setFree(JSONUtil.getString(json, "Free"));
		cartCache.setCouponId(JSONUtil.getString(json, "CouponId"));
		cartCache.setUserType(JSONUtil.getString(json, "UserType"));
		cartCache.setAddress(JSONUtil.getString(json, "Address"));
		cartCache.setCheckWay(JSONUtil.getString(json, "CheckWay"));
		cartCache.setCheckWaySub(JSONUtil.getString(json, "CheckWaySub"));
		cartCache.setTypeId(JSONUtil.getString(json, "TypeId"));
		cartCache.setInterfaceId(JSONUtil.getString(json, "InterfaceId"));
		cartCache.setTypeTime(JSONUtil.getString(json, "TypeTime"));
		cartCache.setQudao(JSONUtil.getString(json, "Qudao"));
		cartCache.setInvoice(JSONUtil.getString(json, "Invoice"));
		cartCache.setJiFen(JSONUtil.getString(json, "JiFen"));
		cartCache.setSongJiFen(JSONUtil.getString(json, "SongJiFen"));
		cartCache.setCouponJiFen(JSONUtil.getString(json, "CouponJiFen"));
		cartCache.setAccountPrices(JSONUtil.getString(json, "AccountPrices"));
		cartCache.setCouponNo(JSONUtil.getString(json, "CouponNo"));
		cartCache.setTotalPrices(JSONUtil.getString(json, "TotalPrices"));
		cartCache.setPayPricesNoFree(JSONUtil
				.getString(json, "PayPricesNoFree"));
		cartCache.setManSkuPrices(JSONUtil.getString(json, "ManSkuPrices"));
		cartCache.setManSkuPrices(JSONUtil.getString(json, "ManSkuPrices"));
		cartCache.setDesc(JSONUtil.getString(json, "Desc"));
		cartCache.setJiushui(JSONUtil.getString(json, "Jiushui"));
		cartCache.setPayPricesFree(JSONUtil.getString(json, "PayPricesFree"));
		cartCache.setJianPrices(JSONUtil.getString(json, "JianPrices"));
		cartCache.setJJPrices(JSONUtil.getString(json, "JJPrices"));
		cartCache.setCouponPrices(JSONUtil.getString(json, "CouponPrices"));
		cartCache.setPlat(JSONUtil.getString(json, "Plat"));
		cartCache.setTel(JSONUtil.getString(json, "Tel"));
		return cartCache;
	}

}
