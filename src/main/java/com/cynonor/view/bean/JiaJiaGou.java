/*
 * Parses one activity entry from JSON into an activity id, a dimension, one matched SKU id and the
 * SKU ids of its Values entries. It uses JSONObject getters that throw JSONException on any
 * missing key.
 */
package com.cynonor.view.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class JiaJiaGou implements Serializable {
	private String activId;
	private String dimension;
	private String skuId;
	private String man;
	private String jia;
	private List<String> skuIdList;
	public String getActivId() {
		return activId;
	}
	public void setActivId(String activId) {
		this.activId = activId;
	}
	public String getDimension() {
		return dimension;
	}
	public void setDimension(String dimension) {
		this.dimension = dimension;
	}
	public String getSkuId() {
		return skuId;
	}
	public void setSkuId(String skuId) {
		this.skuId = skuId;
	}
	public String getMan() {
		return man;
	}
	public void setMan(String man) {
		this.man = man;
	}
	public String getJia() {
		return jia;
	}
	public void setJia(String jia) {
		this.jia = jia;
	}
	public List<String> getSkuIdList() {
		return skuIdList;
	}
	public void setSkuIdList(List<String> skuIdList) {
		this.skuIdList = skuIdList;
	}

	/**
	 * Only the first MatchSkuID element is read, and an empty array throws JSONException. Each
	 * pass of the Values loop overwrites man and jia. For entries A, B and C, the object keeps C's
	 * Man and Jia while skuIdList holds the SkuIds of A, B and C in that order. With no entries,
	 * man and jia stay null and the list is empty.
	 */
	public static JiaJiaGou parseJson(JSONObject subItem)
			throws JSONException {
		JiaJiaGou jjg = new JiaJiaGou();
		jjg.setActivId(subItem.getString("ActivId"));
		jjg.setDimension(subItem.getString("Dimension"));
		JSONArray ma = subItem.getJSONArray("MatchSkuID");
		JSONObject m = ma.getJSONObject(0);
		jjg.setSkuId(m.getString("SkuId"));
		JSONArray va = subItem.getJSONArray("Values");
		JSONObject v = null;
		int count = va.length();
		List<String> skuIdList = new ArrayList<String>();
		// The list is attached before it is filled. Because the object holds the same list, the
		// later additions are visible through getSkuIdList.
		jjg.setSkuIdList(skuIdList);
		for (int i = 0; i < count; i ++) {
			v = va.getJSONObject(i);
			jjg.setMan(v.getString("Man"));
			jjg.setJia(v.getString("Jia"));
			skuIdList.add(v.getString("SkuId"));
		}
		return jjg;
	}
	
}
