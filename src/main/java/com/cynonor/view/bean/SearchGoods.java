/*
 * Holds one search suggestion. parseJson reads the item's ProductName through JSONUtil into a new
 * instance, and that is the only field the class keeps.
 */
package com.cynonor.view.bean;

import com.cynonor.view.common.JSONUtil;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 搜索联想词（ProductNameList 一项）
 */
public class SearchGoods implements Serializable {

	private String ProductName;

	public String getProductName() {
		return ProductName;
	}

	public void setProductName(String productName) {
		ProductName = productName;
	}

	public final static SearchGoods parseJson(JSONObject jsonObject) {
		SearchGoods searchGoods = new SearchGoods();
		searchGoods.setProductName(JSONUtil.getString(jsonObject, "ProductName"));
		return searchGoods;
	}
}
