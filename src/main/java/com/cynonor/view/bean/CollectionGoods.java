/*
 * Holds one saved-goods entry as text fields and builds it from a single JSON object. parseJson
 * creates a new instance and fills all eleven fields through JSONUtil.getString, using keys that
 * match the field names. The accessors only store and return values.
 */
package com.cynonor.view.bean;

import com.cynonor.view.common.JSONUtil;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 我的收藏
 */
public final class CollectionGoods implements Serializable {
	
	private String ProductId ;// 商品Id
	
	/**
	 * Read from its own key "Id", separately from "ProductId", so the two values are independent
	 * and neither is derived from the other.
	 */
	private String Id ;

	private String Userid ;

	private String ProductType ;

	private String Productname ;

	private String ProductCode ;

	private String BigTypeId ;

	/**
	 * Both price fields stay text. Comparing the two prices, or doing arithmetic with them,
	 * requires parsing each one first.
	 */
	private String ProductSalePrice ; // 零售

	private String ProductVipPrice ; // 会员

	private String ProductUrl ;

	private String ImgUrl ;

	public String getProductId() {
		return ProductId;
	}

	public void setProductId(String productId) {
		ProductId = productId;
	}

	public String getId() {
		return Id;
	}

	public void setId(String id) {
		Id = id;
	}

	public String getUserid() {
		return Userid;
	}

	public void setUserid(String userid) {
		Userid = userid;
	}

	public String getProductType() {
		return ProductType;
	}

	public void setProductType(String productType) {
		ProductType = productType;
	}

	public String getProductname() {
		return Productname;
	}

	public void setProductname(String productname) {
		Productname = productname;
	}

	public String getProductCode() {
		return ProductCode;
	}

	public void setProductCode(String productCode) {
		ProductCode = productCode;
	}

	public String getBigTypeId() {
		return BigTypeId;
	}

	public void setBigTypeId(String bigTypeId) {
		BigTypeId = bigTypeId;
	}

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
	
	/**
	 * Works on one object only; callers holding an array loop over it themselves. The keys are
	 * case-sensitive as written, for example "Userid" and "Productname", so they must match the
	 * server's spelling exactly.
	 */
	public final static CollectionGoods parseJson(JSONObject $jo) {
		CollectionGoods cg = new CollectionGoods();
		cg.setProductId(JSONUtil.getString($jo, "ProductId"));
		cg.setId(JSONUtil.getString($jo, "Id"));
		cg.setUserid(JSONUtil.getString($jo, "Userid"));
		cg.setProductType(JSONUtil.getString($jo, "ProductType"));
		cg.setProductname(JSONUtil.getString($jo, "Productname"));
		cg.setProductCode(JSONUtil.getString($jo, "ProductCode"));
		cg.setBigTypeId(JSONUtil.getString($jo, "BigTypeId"));
		cg.setProductSalePrice(JSONUtil.getString($jo, "ProductSalePrice"));
		cg.setProductVipPrice(JSONUtil.getString($jo, "ProductVipPrice"));
		cg.setProductUrl(JSONUtil.getString($jo, "ProductUrl"));
		cg.setImgUrl(JSONUtil.getString($jo, "ImgUrl"));
		return cg;
	}

}
