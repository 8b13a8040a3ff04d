/*
 * Holds one flash-sale product and builds it from a JSON object whose keys match the field names,
 * except that FlashID fills id. Prices, remaining quantity, stock flag and end time all stay as
 * the strings that were read.
 */
package com.cynonor.view.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 闪购商品
 * 
 */
public final class FlashShoppingGoods implements Serializable {

	/**
	 * Filled from the FlashID key, which is the only field whose JSON key differs from its name.
	 */
	private String id;// 闪购id
	private String FlashTag;// 闪购标题
	private String ProductTag;// 闪购标题编码
	private String ProductCode;// 商品编码
	private String ProductName;// 商品名
	private String ProductPrice;// 市场价
	private String ProductSGPrice;// 闪购价
	/**
	 * Holds a quantity as text, so callers must parse it before doing any arithmetic.
	 */
	private String BuyPerson;// 还可以购买数量
	private String ProductImg;// 图片
	private String IsStock;// 是否可抢购
	private String EndTimes;// 结束时间

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFlashTag() {
		return FlashTag;
	}

	public void setFlashTag(String flashTag) {
		FlashTag = flashTag;
	}

	public String getProductTag() {
		return ProductTag;
	}

	public void setProductTag(String productTag) {
		ProductTag = productTag;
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

	public String getProductPrice() {
		return ProductPrice;
	}

	public void setProductPrice(String productPrice) {
		ProductPrice = productPrice;
	}

	public String getProductSGPrice() {
		return ProductSGPrice;
	}

	public void setProductSGPrice(String productSGPrice) {
		ProductSGPrice = productSGPrice;
	}

	public String getBuyPerson() {
		return BuyPerson;
	}

	public void setBuyPerson(String buyPerson) {
		BuyPerson = buyPerson;
	}

	public String getProductImg() {
		return ProductImg;
	}

	public void setProductImg(String productImg) {
		ProductImg = productImg;
	}

	public String getIsStock() {
		return IsStock;
	}

	public void setIsStock(String isStock) {
		IsStock = isStock;
	}

	public String getEndTimes() {
		return EndTimes;
	}

	public void setEndTimes(String endTimes) {
		EndTimes = endTimes;
	}

	/**
	 * Reads eleven keys with JSONObject.getString, which throws JSONException when a key is
	 * absent. A single missing key therefore aborts the whole item, and no key here is optional.
	 * The exception is passed to the caller, and FlashShopping.parse converts it into an
	 * AppException for the entire list. To add a field, add the accessor pair and a getString line
	 * with the exact JSON key.
	 */
	public static FlashShoppingGoods parseJson(JSONObject subItem)
			throws JSONException {

		FlashShoppingGoods fsg = new FlashShoppingGoods();
		fsg.setId(subItem.getString("FlashID"));
		fsg.setFlashTag(subItem.getString("FlashTag"));
		fsg.setProductTag(subItem.getString("ProductTag"));
		fsg.setProductCode(subItem.getString("ProductCode"));
		fsg.setProductName(subItem.getString("ProductName"));
		fsg.setProductPrice(subItem.getString("ProductPrice"));
		fsg.setProductSGPrice(subItem.getString("ProductSGPrice"));
		fsg.setBuyPerson(subItem.getString("BuyPerson"));
		fsg.setProductImg(subItem.getString("ProductImg"));
		fsg.setIsStock(subItem.getString("IsStock"));
		fsg.setEndTimes(subItem.getString("EndTimes"));

		return fsg;
	}
}
