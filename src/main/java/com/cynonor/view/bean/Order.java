/*
 * Holds one entry of an order list as strings and builds it from a JSON object. parseJson reads
 * six keys through JSONUtil.getString and stores each value through its setter. Every other field
 * stays null until a caller sets it, and the accessors only store and return values.
 */
package com.cynonor.view.bean;

import com.cynonor.view.common.JSONUtil;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 订单列表中的订单
 */
public final class Order implements Serializable {
	
	/**
	 * Each field that parseJson fills is read from a JSON key spelled exactly like the field.
	 */
	private String OrderNo;
	private String OrderTotalPrice;
	private String OrderTimes;// 时间
	private String OrderStats;// 订单状态
	private String OrderStatsName;// 订单状态
	private String ProductList;
	/**
	 * parseJson never reads OrderPrice, OrderPostPrice, OrderCardPrice, OrderActivityPrice,
	 * OrderPreDepositPrice, OrderProductPrice or type. After parsing they stay null, and only
	 * their setters fill them.
	 */
	private String OrderPrice;
	private String OrderPostPrice;
	private String OrderCardPrice;
	private String OrderActivityPrice;
	private String OrderPreDepositPrice;
	private String OrderProductPrice;
	private String type;
	
	public String getType() {
        return type;
    }

	public void setType(String type) {
        this.type = type;
    }

    public String getOrderStatsName() {
		return OrderStatsName;
	}

	/**
	 * Setters that omit this still assign the field, because the capitalised field name differs
	 * from the lowercase parameter.
	 */
	public void setOrderStatsName(String orderStatsName) {
		OrderStatsName = orderStatsName;
	}

	public String getOrderStats() {
		return OrderStats;
	}

	public void setOrderStats(String orderStats) {
		OrderStats = orderStats;
	}

	public String getOrderTimes() {
		return OrderTimes;
	}

	public void setOrderTimes(String orderTimes) {
		OrderTimes = orderTimes;
	}

	public String getProductList() {
		return ProductList;
	}

	public void setProductList(String productList) {
		ProductList = productList;
	}

	public String getOrderNo() {
		return OrderNo;
	}

	public void setOrderNo(String orderNo) {
		OrderNo = orderNo;
	}

	public String getOrderPrice() {
		return OrderPrice;
	}

	public void setOrderPrice(String orderPrice) {
		OrderPrice = orderPrice;
	}

	public String getOrderPostPrice() {
		return OrderPostPrice;
	}

	public void setOrderPostPrice(String orderPostPrice) {
		OrderPostPrice = orderPostPrice;
	}

	public String getOrderCardPrice() {
		return OrderCardPrice;
	}

	public void setOrderCardPrice(String orderCardPrice) {
		OrderCardPrice = orderCardPrice;
	}

	public String getOrderActivityPrice() {
		return OrderActivityPrice;
	}

	public void setOrderActivityPrice(String orderActivityPrice) {
		OrderActivityPrice = orderActivityPrice;
	}

	public String getOrderPreDepositPrice() {
		return OrderPreDepositPrice;
	}

	public void setOrderPreDepositPrice(String orderPreDepositPrice) {
		OrderPreDepositPrice = orderPreDepositPrice;
	}

	/**
	 * @return the orderTotalPrice
	 */
	public String getOrderTotalPrice() {
		return OrderTotalPrice;
	}

	/**
	 * @param orderTotalPrice
	 *            the orderTotalPrice to set
	 */
	public void setOrderTotalPrice(String orderTotalPrice) {
		this.OrderTotalPrice = orderTotalPrice;
	}

	/**
	 * @return the orderProductPrice
	 */
	public String getOrderProductPrice() {
		return OrderProductPrice;
	}

	/**
	 * @param orderProductPrice
	 *            the orderProductPrice to set
	 */
	public void setOrderProductPrice(String orderProductPrice) {
		this.OrderProductPrice = orderProductPrice;
	}

	/**
	 * 解析单个订单
	 * 
	 * @param jsonObject
	 * @return
	 */
	public final static Order parseJson(JSONObject jsonObject) {
		// The setter calls do not depend on one another, so their order carries no meaning. To add
		// a field, add both its JSON key here and its setter.
		Order order = new Order();
		order.setOrderNo(JSONUtil.getString(jsonObject, "OrderNo"));
		order.setOrderTotalPrice(JSONUtil.getString(jsonObject, "OrderTotalPrice"));
		order.setOrderTimes(JSONUtil.getString(jsonObject, "OrderTimes"));
		order.setOrderStats(JSONUtil.getString(jsonObject, "OrderStats"));
		order.setOrderStatsName(JSONUtil.getString(jsonObject, "OrderStatsName"));
		// ProductList is stored as the raw string value; no product objects are built from it
		// here.
		order.setProductList(JSONUtil.getString(jsonObject, "ProductList"));
        return order;
	}
}
