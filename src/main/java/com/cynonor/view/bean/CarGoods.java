/*
 * Represents one shopping-cart line item and builds it from a JSON object. parseJson fills
 * fourteen of the fields, decoding only the name. It leaves the rest at their defaults, so Expand,
 * TeJia, Channel, SongJiFen, CouponId, Weight, Id and the two boolean flags must be set by the
 * caller after parsing. The class extends MessageItem and is Serializable, so it can go wherever
 * other such items are used.
 */
package com.cynonor.view.bean;

import com.cynonor.view.common.JSONUtil;
import com.cynonor.view.common.StringUtils;
import com.cynonor.view.ui.holder.MessageItem;

import java.io.Serializable;

import org.json.JSONObject;

public final class CarGoods extends MessageItem implements Serializable{
	private String Expand;
	private String Activity;
	private String TeJia;
	private String JiaPrices;
	private String Name;
	private String ActivityId;
	private String BrandId;  //产品品牌
	private String Channel;//频道
	private String SongJiFen;//送积分	
	private String NowStock;
	public String getNowStock() {
		return NowStock;
	}
	public void setNowStock(String nowStock) {
		NowStock = nowStock;
	}
	/**
	 * Both promotion flags start false and parseJson never sets them, so a parsed item reports
	 * false from isManLiJian and isManSong until a caller changes them.
	 */
	private boolean isManLiJian=false;
	private boolean isManSong=false;
	public boolean isManSong() {
		return isManSong;
	}
	public void setManSong(boolean isManSong) {
		this.isManSong = isManSong;
	}
	public String getChannel() {
		return Channel;
	}
	public void setChannel(String channel) {
		Channel = channel;
	}
	public String getActivityId() {
		return ActivityId;
	}
	public void setActivityId(String activityId) {
		ActivityId = activityId;
	}

	/**
	 * Num and Prices are boxed as Integer and Double, unlike most values here, which are Strings.
	 * Both are null on a new instance until parseJson fills them from getInt and getDouble or a
	 * setter is called.
	 */
	private Integer Num;
	// 产品图片
	private String ImageSrc;
	// 直降
	private String PricesJian;
	/**
	 * IsValid is a String rather than a boolean, and parseJson does not read it, so it stays null
	 * after parsing.
	 */
	private String IsValid; // 是否满促销
	private String SkuId;
	private Double Prices;// 普通价
	private String CouponId;// 券ID
	private String DanpingSku;
	private String ActivityPromotion;
	private String TypeId;
	private String Weight;
	private String SkuSrc;
	private String A;
	private String B;
	public String getA() {
		return A;
	}
	public void setA(String a) {
		A = a;
	}
	public String getB() {
		return B;
	}
	public void setB(String b) {
		B = b;
	}
	public Double getPrices() {
		return Prices;
	}
	public void setPrices(Double prices) {
		Prices = prices;
	}
	public String getSkuId() {
		return SkuId;
	}
	public void setSkuId(String skuId) {
		SkuId = skuId;
	}
	public String getCouponId() {
		return CouponId;
	}
	public void setCouponId(String couponId) {
		CouponId = couponId;
	}
	public String getDanpingSku() {
		return DanpingSku;
	}
	public void setDanpingSku(String danpingSku) {
		DanpingSku = danpingSku;
	}
	public String getActivityPromotion() {
		return ActivityPromotion;
	}
	public void setActivityPromotion(String activityPromotion) {
		ActivityPromotion = activityPromotion;
	}
	public String getTypeId() {
		return TypeId;
	}
	public void setTypeId(String typeId) {
		TypeId = typeId;
	}
	public String getWeight() {
		return Weight;
	}
	public void setWeight(String weight) {
		Weight = weight;
	}
	public String getIsValid() {
		return IsValid;
	}
	public void setIsValid(String isValid) {
		IsValid = isValid;
	}
	public String getSkuSrc() {
		return SkuSrc;
	}
	public void setSkuSrc(String skuSrc) {
		SkuSrc = skuSrc;
	}
	public String getSongJiFen() {
		return SongJiFen;
	}
	public void setSongJiFen(String songJiFen) {
		SongJiFen = songJiFen;
	}
	public Integer getNum() {
		return Num;
	}
	public void setNum(Integer num) {
		Num = num;
	}
	public String getImageSrc() {
		return ImageSrc;
	}
	public void setImageSrc(String imageSrc) {
		ImageSrc = imageSrc;
	}
	public String getPricesJian() {
		return PricesJian;
	}
	public void setPricesJian(String pricesJian) {
		PricesJian = pricesJian;
	}
	public String getTeJia() {
		return TeJia;
	}
	public void setTeJia(String teJia) {
		TeJia = teJia;
	}
	public String getBrandId() {
		return BrandId;
	}
	public void setBrandId(String brandId) {
		BrandId = brandId;
	}
	public String getName() {
		return Name;
	}
	public void setName(String name) {
		Name = name;
	}
	public String getActivity() {
		return Activity;
	}
	public void setActivity(String activity) {
		Activity = activity;
	}
	public String getJiaPrices() {
		return JiaPrices;
	}
	public void setJiaPrices(String jiaPrices) {
		JiaPrices = jiaPrices;
	}
	// 产品ID
	private String Id;
	public String getId() {
		return Id;
	}
	public void setId(String id) {
		Id = id;
	}
	public String getExpand() {
		return Expand;
	}
	public void setExpand(String expand) {
		Expand = expand;
	}
	public boolean isManLiJian() {
		return isManLiJian;
	}
	public void setManLiJian(boolean isManLiJian) {
		this.isManLiJian = isManLiJian;
	}
	/**
	 * @category json解析
	 * @param json
	 * @return
	 */
	public static CarGoods parseJson(JSONObject json){
		CarGoods cartGoods = new CarGoods();
		String name=JSONUtil.getString(json, "Name");
		// Name is the only value passed through StringUtils.unicodeDecode; PricesJian, JiaPrices
		// and the other text values are stored exactly as read.
		cartGoods.setName(StringUtils.unicodeDecode(name));
		cartGoods.setPrices(JSONUtil.getDouble(json, "Prices"));
		cartGoods.setPricesJian(JSONUtil.getString(json, "PricesJian"));
		cartGoods.setJiaPrices(JSONUtil.getString(json, "JiaPrices"));
		cartGoods.setImageSrc(JSONUtil.getString(json, "ImageSrc"));
		cartGoods.setBrandId(JSONUtil.getString(json, "BrandId"));
		// SkuId is read here, but SkuSrc, DanpingSku and ActivityPromotion are not, so those three
		// remain null after parsing.
		cartGoods.setSkuId(JSONUtil.getString(json, "SkuId"));
		cartGoods.setNum(JSONUtil.getInt(json, "Num"));
		// NowStock is kept as a String while Num is an Integer, so comparing quantity with stock
		// means parsing NowStock first.
		cartGoods.setNowStock(JSONUtil.getString(json, "NowStock"));
		cartGoods.setTypeId(JSONUtil.getString(json, "TypeId"));
		cartGoods.setActivity(JSONUtil.getString(json, "Activity"));
		cartGoods.setActivityId(JSONUtil.getString(json, "ActivityId"));
		cartGoods.setA(JSONUtil.getString(json, "A"));
		cartGoods.setB(JSONUtil.getString(json, "B"));
		return cartGoods;
	}
}
