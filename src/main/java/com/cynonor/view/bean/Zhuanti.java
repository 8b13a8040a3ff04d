/*
 * Holds one product shown in a product topic, with identifiers, prices, flags, descriptive text
 * and promotion fields, every one stored as a String. parsJson is the only code here that fills
 * it: it creates an empty instance, copies 38 JSON keys one by one through JSONUtil.getString into
 * the matching setters, and returns it. Every field except ProAttachedSpecList is read that way.
 * The getters and setters only store and return the value, with no conversion or checks.
 */
package com.cynonor.view.bean;

import com.cynonor.view.common.JSONUtil;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 产品专题实体类
 * 
 * 
 */
public class Zhuanti implements Serializable {

	private String ImgUrl;
	private String ProductId;
	private String ProductCode;
	private String ProductName;
	private String BrandId;
	private String BigTypeId;
	/**
	 * Prices are held as text; comparing or summing them needs a numeric parse first, which must
	 * also cope with null.
	 */
	private String ProductSalePrice;
	private String ProductVipPrice;
	/**
	 * The Is* flags are strings, not booleans, so tests must compare their text.
	 */
	private String IsPackage;
	private String IsHighValue;
	private String ProductStatus;
	private String ProductUrl;
	private String Status;
	private String IsValid;
	private String InStock;
	/**
	 * ImgList is a single string, not a collection, and parsJson does no splitting or parsing of
	 * its contents.
	 */
	private String ImgList;
	/**
	 * EndTime is kept as raw text; nothing here parses it into a date or time.
	 */
	private String EndTime;
	private String ProductDesc;
	private String ProductPhoto;
	private String ProductSpec;
	private String ProductCall;
	private String TypeId;
	/**
	 * Unlike its neighbours this field starts lowercase, and parsJson reads the key "talkCount" in
	 * the same case; since JSON keys are case-sensitive, changing either spelling alone stops the
	 * value from being read.
	 */
	private String talkCount;
	private String GoodTalk;
	private String IsManJian;
	private String IsManZeng;
	private String IsBaoYou;
	private String BrandCnName;
	private String Gongxiao;
	private String Guige;
	private String Chandi;
	private String SmallSecond;
	/**
	 * FullTypeId is stored separately from TypeId and BigTypeId; parsJson fills each from its own
	 * key and derives none from another.
	 */
	private String FullTypeId;
	private String PackStr;
	/**
	 * IsFavorite is read once from the JSON, so it reflects the response at parse time and nothing
	 * here updates it afterwards.
	 */
	private String IsFavorite;
	private String ActivityId;

	/**
	 * ProductSorce keeps this exact spelling both as the field and as the JSON key, so changing
	 * the spelling on one side only would leave it unread.
	 */
	private String ProductSorce; // 可积分的活动级别
	private String AskCount; // 询问人数

	/**
	 * parsJson does not read this field, so after parsing it is null until setProAttachedSpecList
	 * is called.
	 */
	private String ProAttachedSpecList; // 附加参数

	public String getProAttachedSpecList() {
		return ProAttachedSpecList;
	}

	public void setProAttachedSpecList(String proAttachedSpecList) {
		ProAttachedSpecList = proAttachedSpecList;
	}

	public String getProductId() {
		return ProductId;
	}

	public void setProductId(String productId) {
		ProductId = productId;
	}

	public String getProductCode() {
		return ProductCode;
	}

	public void setProductCode(String productCode) {
		ProductCode = productCode;
	}

	public String getProductName() {
		return ProductName;
	}

	public void setProductName(String productName) {
		ProductName = productName;
	}

	public String getBrandId() {
		return BrandId;
	}

	public void setBrandId(String brandId) {
		BrandId = brandId;
	}

	public String getBigTypeId() {
		return BigTypeId;
	}

	public void setBigTypeId(String bigTypeId) {
		BigTypeId = bigTypeId;
	}

	/**
	 * Returns the sale price exactly as stored, with no formatting or currency conversion.
	 */
	public String getProductSalePrice() {
		return ProductSalePrice;
	}

	public void setProductSalePrice(String productSalePrice) {
		ProductSalePrice = productSalePrice;
	}

	public String getProductVipPrice() {
		return ProductVipPrice;
	}

	public void setProductVipPrice(String productVipPrice) {
		ProductVipPrice = productVipPrice;
	}

	public String getIsPackage() {
		return IsPackage;
	}

	public void setIsPackage(String isPackage) {
		IsPackage = isPackage;
	}

	public String getIsHighValue() {
		return IsHighValue;
	}

	public void setIsHighValue(String isHighValue) {
		IsHighValue = isHighValue;
	}

	public String getProductStatus() {
		return ProductStatus;
	}

	public void setProductStatus(String productStatus) {
		ProductStatus = productStatus;
	}

	public String getProductUrl() {
		return ProductUrl;
	}

	public void setProductUrl(String productUrl) {
		ProductUrl = productUrl;
	}

	public String getImgUrl() {
		return ImgUrl;
	}

	public void setImgUrl(String imgUrl) {
		ImgUrl = imgUrl;
	}

	public String getStatus() {
		return Status;
	}

	public void setStatus(String status) {
		Status = status;
	}

	public String getIsValid() {
		return IsValid;
	}

	public void setIsValid(String isValid) {
		IsValid = isValid;
	}

	public String getInStock() {
		return InStock;
	}

	public void setInStock(String inStock) {
		InStock = inStock;
	}

	public String getImgList() {
		return ImgList;
	}

	public void setImgList(String imgList) {
		ImgList = imgList;
	}

	public String getEndTime() {
		return EndTime;
	}

	public void setEndTime(String endTime) {
		EndTime = endTime;
	}

	public String getProductDesc() {
		return ProductDesc;
	}

	public void setProductDesc(String productDesc) {
		ProductDesc = productDesc;
	}

	public String getProductPhoto() {
		return ProductPhoto;
	}

	public void setProductPhoto(String productPhoto) {
		ProductPhoto = productPhoto;
	}

	public String getProductSpec() {
		return ProductSpec;
	}

	public void setProductSpec(String productSpec) {
		ProductSpec = productSpec;
	}

	public String getProductCall() {
		return ProductCall;
	}

	public void setProductCall(String productCall) {
		ProductCall = productCall;
	}

	public String getTypeId() {
		return TypeId;
	}

	public void setTypeId(String typeId) {
		TypeId = typeId;
	}

	public String getTalkCount() {
		return talkCount;
	}

	public void setTalkCount(String talkCount) {
		this.talkCount = talkCount;
	}

	public String getGoodTalk() {
		return GoodTalk;
	}

	public void setGoodTalk(String goodTalk) {
		GoodTalk = goodTalk;
	}

	public String getIsManJian() {
		return IsManJian;
	}

	public void setIsManJian(String isManJian) {
		IsManJian = isManJian;
	}

	public String getIsManZeng() {
		return IsManZeng;
	}

	public void setIsManZeng(String isManZeng) {
		IsManZeng = isManZeng;
	}

	public String getIsBaoYou() {
		return IsBaoYou;
	}

	public void setIsBaoYou(String isBaoYou) {
		IsBaoYou = isBaoYou;
	}

	public String getBrandCnName() {
		return BrandCnName;
	}

	public void setBrandCnName(String brandCnName) {
		BrandCnName = brandCnName;
	}

	public String getGongxiao() {
		return Gongxiao;
	}

	public void setGongxiao(String gongxiao) {
		Gongxiao = gongxiao;
	}

	public String getGuige() {
		return Guige;
	}

	public void setGuige(String guige) {
		Guige = guige;
	}

	public String getChandi() {
		return Chandi;
	}

	public void setChandi(String chandi) {
		Chandi = chandi;
	}

	public String getSmallSecond() {
		return SmallSecond;
	}

	public void setSmallSecond(String smallSecond) {
		SmallSecond = smallSecond;
	}

	public String getFullTypeId() {
		return FullTypeId;
	}

	public void setFullTypeId(String fullTypeId) {
		FullTypeId = fullTypeId;
	}

	public String getPackStr() {
		return PackStr;
	}

	public void setPackStr(String packStr) {
		PackStr = packStr;
	}

	public String getIsFavorite() {
		return IsFavorite;
	}

	public void setIsFavorite(String isFavorite) {
		IsFavorite = isFavorite;
	}

	public String getActivityId() {
		return ActivityId;
	}

	public void setActivityId(String activityId) {
		ActivityId = activityId;
	}

	public String getProductSorce() {
		return ProductSorce;
	}

	public void setProductSorce(String productSorce) {
		ProductSorce = productSorce;
	}

	public String getAskCount() {
		return AskCount;
	}

	public void setAskCount(String askCount) {
		AskCount = askCount;
	}

	/**
	 * The method is named parsJson here, not parseJson as in the other beans, so callers must use
	 * this spelling.
	 */
	public static final Zhuanti parsJson(JSONObject jsonObject) {
		// A fresh instance is filled on each call, so no values carry over between parsed
		// products.
		Zhuanti zhuanti = new Zhuanti();
		// Each line pairs one JSON key with the setter of the same name; the key strings must
		// match the server's spelling and case exactly, and the order of the lines does not matter
		// because no setter depends on another.
		zhuanti.setImgUrl(JSONUtil.getString(jsonObject, "ImgUrl"));
		zhuanti.setProductId(JSONUtil.getString(jsonObject, "ProductId"));
		zhuanti.setProductCode(JSONUtil.getString(jsonObject, "ProductCode"));
		zhuanti.setProductName(JSONUtil.getString(jsonObject, "ProductName"));
		zhuanti.setBrandId(JSONUtil.getString(jsonObject, "BrandId"));
		zhuanti.setBigTypeId(JSONUtil.getString(jsonObject, "BigTypeId"));
		// Prices go through the same string reader as every other key, so a numeric JSON value is
		// handed to JSONUtil and stored as whatever string it returns.
		zhuanti.setProductSalePrice(JSONUtil.getString(jsonObject,
				"ProductSalePrice"));
		zhuanti.setProductVipPrice(JSONUtil.getString(jsonObject,
				"ProductVipPrice"));
		zhuanti.setIsPackage(JSONUtil.getString(jsonObject, "IsPackage"));
		zhuanti.setIsHighValue(JSONUtil.getString(jsonObject, "IsHighValue"));
		zhuanti.setProductStatus(JSONUtil
				.getString(jsonObject, "ProductStatus"));
		zhuanti.setProductUrl(JSONUtil.getString(jsonObject, "ProductUrl"));
		zhuanti.setStatus(JSONUtil.getString(jsonObject, "Status"));
		zhuanti.setIsValid(JSONUtil.getString(jsonObject, "IsValid"));
		zhuanti.setInStock(JSONUtil.getString(jsonObject, "InStock"));
		zhuanti.setImgList(JSONUtil.getString(jsonObject, "ImgList"));
		zhuanti.setEndTime(JSONUtil.getString(jsonObject, "EndTime"));
		zhuanti.setProductDesc(JSONUtil.getString(jsonObject, "ProductDesc"));
		zhuanti.setProductPhoto(JSONUtil.getString(jsonObject, "ProductPhoto"));
		zhuanti.setProductSpec(JSONUtil.getString(jsonObject, "ProductSpec"));
		zhuanti.setProductCall(JSONUtil.getString(jsonObject, "ProductCall"));
		zhuanti.setTypeId(JSONUtil.getString(jsonObject, "TypeId"));
		zhuanti.setTalkCount(JSONUtil.getString(jsonObject, "talkCount"));
		zhuanti.setGoodTalk(JSONUtil.getString(jsonObject, "GoodTalk"));
		zhuanti.setIsManJian(JSONUtil.getString(jsonObject, "IsManJian"));
		zhuanti.setIsManZeng(JSONUtil.getString(jsonObject, "IsManZeng"));
		zhuanti.setIsBaoYou(JSONUtil.getString(jsonObject, "IsBaoYou"));
		zhuanti.setBrandCnName(JSONUtil.getString(jsonObject, "BrandCnName"));
		zhuanti.setGongxiao(JSONUtil.getString(jsonObject, "Gongxiao"));
		zhuanti.setGuige(JSONUtil.getString(jsonObject, "Guige"));
		zhuanti.setChandi(JSONUtil.getString(jsonObject, "Chandi"));
		zhuanti.setSmallSecond(JSONUtil.getString(jsonObject, "SmallSecond"));
		zhuanti.setFullTypeId(JSONUtil.getString(jsonObject, "FullTypeId"));
		zhuanti.setPackStr(JSONUtil.getString(jsonObject, "PackStr"));
		zhuanti.setIsFavorite(JSONUtil.getString(jsonObject, "IsFavorite"));
		zhuanti.setActivityId(JSONUtil.getString(jsonObject, "ActivityId"));
		// These are the last keys read; a new field needs both a setter call here and its key
		// string, or it stays null after parsing.
		zhuanti.setProductSorce(JSONUtil.getString(jsonObject, "ProductSorce"));
		zhuanti.setAskCount(JSONUtil.getString(jsonObject, "AskCount"));
		// parsJson declares no checked exception, unlike YYYAction.parseJson and
		// YYYRule.parseJson, because every read goes through JSONUtil.getString rather than the
		// throwing JSONObject getters.
		return zhuanti;

	}

}
