/*
 * Turns a recommendation response into product beans. parseJson reads the ProductList array from
 * the given object and maps each element through parse, which copies four string values via
 * JSONUtil.getString. The list keeps the array's order.
 */
package com.cynonor.view.bean;

import com.cynonor.view.common.JSONUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendProduct implements Serializable{
	private String ProductCode;
	private String ProductName;
	private String ProductVipPrice;
	private String ImgUrl;
	
	public String getProductCode() {
		return ProductCode;
	}
	
	public void setProductCode(String productCode) {
		this.ProductCode = productCode;
	}
	
	public String getProductName() {
		return ProductName;
	}
	
	public void setProductName(String productName) {
		this.ProductName = productName;
	}
	
	public String getProductVipPrice() {
		return ProductVipPrice;
	}
	
	public void setProductVipPrice(String productVipPrice) {
		this.ProductVipPrice = productVipPrice;
	}
	
	public String getImgUrl() {
		return ImgUrl;
	}
	
	public void setImgUrl(String imgUrl) {
		this.ImgUrl = imgUrl;
	}
	
	public static List<RecommendProduct> parseJson(JSONObject recommendProdectJsonObject) throws JSONException{
		List<RecommendProduct> productLists = new ArrayList<RecommendProduct>();
		// getJSONArray throws JSONException when ProductList is absent or not an array, so the
		// caller gets an exception rather than an empty list. An empty array yields an empty list.
		JSONArray productJsonArray = recommendProdectJsonObject.getJSONArray("ProductList");
        int count = productJsonArray.length();
        for (int i = 0; i < count; i++) {
        	// An element that is not an object makes getJSONObject throw, which ends the whole
        	// parse.
        	JSONObject jsonObject = productJsonArray.getJSONObject(i);
        	RecommendProduct product = parse(jsonObject);
        	productLists.add(product);
		}
        
		return productLists;
	}
	
	public static RecommendProduct parse(JSONObject productJson){
		// parse declares no checked exception, so it can be applied to a single product object
		// outside any array.
		RecommendProduct product = new RecommendProduct();
		product.setImgUrl(JSONUtil.getString(productJson, "ImgUrl"));
		product.setProductCode(JSONUtil.getString(productJson, "ProductCode"));
		product.setProductName(JSONUtil.getString(productJson, "ProductName"));
		product.setProductVipPrice(JSONUtil.getString(productJson, "ProductVipPrice"));
	    return product;
	}

}
