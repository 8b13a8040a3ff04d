/*
 * Turns an order's product list, given as JSON text, into objects that carry only the product
 * image address. parseArrayJson parses the text into an array and passes each element to
 * parseJson, keeping the array order.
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
 * 订单列表中的商品（订单的 ProductList）
 */
public class OrderGoods implements Serializable {

	private String ProductImg;

	public String getProductImg() {
		return ProductImg;
	}

	public void setProductImg(String productImg) {
		ProductImg = productImg;
	}

	/**
	 * Text that is not a JSON array of objects throws JSONException.
	 */
	public final static List<OrderGoods> parseArrayJson(String productlist) throws JSONException {
		List<OrderGoods> list = new ArrayList<OrderGoods>();
		// The whole text is parsed first. An empty array "[]" gives an empty list.
		JSONArray array = new JSONArray(productlist);
		int length = array.length();
		for (int i = 0; i < length; i++) {
			// getJSONObject throws when an element is not an object, so one bad element stops the
			// whole list.
			list.add(parseJson(array.getJSONObject(i)));
		}
		return list;
	}

	public final static OrderGoods parseJson(JSONObject jsonObject) {
		OrderGoods orderGoods = new OrderGoods();
		orderGoods.setProductImg(JSONUtil.getString(jsonObject, "ProductImg"));
		return orderGoods;
	}
}
