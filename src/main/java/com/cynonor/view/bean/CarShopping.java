/*
 * Holds a cart summary: two price strings and the list of CarGoods lines. parseJson returns a new
 * instance without reading its argument, so every field is null until a setter is called. In
 * particular, getCartGoodses returns null until setCartGoodses is called.
 */
package com.cynonor.view.bean;

import java.io.Serializable;
import java.util.List;

import org.json.JSONObject;

public final class CarShopping implements Serializable{
	private String PayPricesNoFree;
	// 当前数量金额
	private String TotalPrices;
	// 购物车商品信息
	private List<CarGoods> cartGoodses;
	
	public String getPayPricesNoFree() {
		return PayPricesNoFree;
	}
	public void setPayPricesNoFree(String payPricesNoFree) {
		PayPricesNoFree = payPricesNoFree;
	}

	public String getTotalPrices() {
		return TotalPrices;
	}

	public void setTotalPrices(String totalPrices) {
		TotalPrices = totalPrices;
	}
	public List<CarGoods> getCartGoodses() {
		return cartGoodses;
	}
	public void setCartGoodses(List<CarGoods> cartGoodses) {
		this.cartGoodses = cartGoodses;
	}

	/**
	 * @category json解析
	 * @param json
	 * @return
	 */
	public static CarShopping parseJson(JSONObject json){
		CarShopping cartShopping = new CarShopping();
		return cartShopping;
	}
}
