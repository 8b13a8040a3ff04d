/*
 * Models one hot-selling product. parse turns a reply's ProductList array into a list with one
 * product per element, in array order. Every field is copied as text through JSONUtil.getString,
 * so callers must convert ids and prices themselves.
 */
package com.cynonor.view.bean;

import com.cynonor.view.common.JSONUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 热销商品（GetApProductListByCityID 的 ProductList 一项）
 */
public class Rexiao implements Serializable {

	/**
	 * Kept as received text, never as a number.
	 */
	private String ProductId;

	private String ProductName;

	/** 商品图片，完整地址 */
	private String Pic;

	/** 角标图片，相对地址 */
	private String TagImgUrl;

	/**
	 * The price stays a string. It can go straight to StringUtils.formatNum or
	 * BigDecimalUtil.multiply, which both take strings.
	 */
	private String TruePrice;

	public String getProductId() {
		return ProductId;
	}

	public void setProductId(String productId) {
		ProductId = productId;
	}

	public String getProductName() {
		return ProductName;
	}

	public void setProductName(String productName) {
		ProductName = productName;
	}

	public String getPic() {
		return Pic;
	}

	public void setPic(String pic) {
		Pic = pic;
	}

	public String getTagImgUrl() {
		return TagImgUrl;
	}

	public void setTagImgUrl(String tagImgUrl) {
		TagImgUrl = tagImgUrl;
	}

	public String getTruePrice() {
		return TruePrice;
	}

	public void setTruePrice(String truePrice) {
		TruePrice = truePrice;
	}

	/**
	 * A missing ProductList array throws JSONException.
	 */
	public final static List<Rexiao> parse(JSONObject jsonObject) throws JSONException {
		List<Rexiao> list = new ArrayList<Rexiao>();
		JSONArray array = jsonObject.getJSONArray("ProductList");
		int length = array.length();
		for (int i = 0; i < length; i++) {
			// An element that is not an object throws JSONException, and the products parsed
			// before it are lost.
			JSONObject item = array.getJSONObject(i);
			// A fresh instance for each element, so entries never share fields.
			Rexiao rexiao = new Rexiao();
			rexiao.setProductId(JSONUtil.getString(item, "ProductId"));
			rexiao.setProductName(JSONUtil.getString(item, "ProductName"));
			rexiao.setPic(JSONUtil.getString(item, "Pic"));
			rexiao.setTagImgUrl(JSONUtil.getString(item, "TagImgUrl"));
			rexiao.setTruePrice(JSONUtil.getString(item, "TruePrice"));
			list.add(rexiao);
		}
		return list;
	}
}
