/*
 * Parses category-filter entries: each JSON object gives a key string, a value string and a
 * ChildCataList array whose elements become ChildType objects in the child list.
 * parseJsonArray(String) builds a JSONArray and hands it to parseJsonArray(JSONArray), which calls
 * parseJson on each element in order.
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
 * 品类筛选实体类
 * 
 * 
 */
public class TypeSelect implements Serializable {


	private List<ChildType> child; // 二级放在一个list中
	private String ProSpecKey; // 一级：品牌
	private String ProSpecValue; // 一级：品牌3期数
	/**
	 * parseJson never sets this string field; the parsed children are kept in child instead.
	 */
	private String ChildCataList; // 在view中会有另一层解析

	public List<ChildType> getChild() {
		return child;
	}

	public void setChild(List<ChildType> child) {
		this.child = child;
	}

	public String getProSpecKey() {
		return ProSpecKey;
	}

	public void setProSpecKey(String proSpecKey) {
		ProSpecKey = proSpecKey;
	}

	public String getProSpecValue() {
		return ProSpecValue;
	}

	public void setProSpecValue(String proSpecValue) {
		ProSpecValue = proSpecValue;
	}

	public String getChildCataList() {
		return ChildCataList;
	}

	public void setChildCataList(String childCataList) {
		ChildCataList = childCataList;
	}

	public static final List<TypeSelect> parseJsonArray(JSONArray array)
			throws JSONException {
		// A null array yields an empty list rather than null, unlike Type.parse.
		List<TypeSelect> results = new ArrayList<TypeSelect>();
		if (array != null) {

			int len = array.length();

			for (int i = 0; i < len; i++) {
				TypeSelect data = parseJson(array.getJSONObject(i));
				results.add(data);
			}

		}

		return results;
	}

	public static final List<TypeSelect> parseJsonArray(String jsonString)
			throws JSONException {

		JSONArray array = new JSONArray(jsonString);
		return parseJsonArray(array);

	}

	/**
	 * 解析单个子项
	 * 
	 * @param jsonObject
	 * @return
	 * @throws JSONException
	 */

	public static final TypeSelect parseJson(JSONObject jsonObject)
			throws JSONException {
		TypeSelect data = new TypeSelect();
		data.setProSpecKey(JSONUtil.getString(jsonObject, "ProSpecKey"));
		data.setProSpecValue(JSONUtil.getString(jsonObject, "ProSpecValue"));
		List<ChildType> cList = new ArrayList<ChildType>();
		// ChildCataList must be present and be an array, since getJSONArray throws JSONException
		// otherwise, and that exception propagates out of both parseJsonArray overloads. An empty
		// array gives an empty child list; an array of two objects gives two ChildType entries.
		JSONArray childTypes = jsonObject.getJSONArray("ChildCataList");
		int len = childTypes.length();
		for (int i = 0; i < len; i++) {

			ChildType category = new ChildType(childTypes.getJSONObject(i));
			cList.add(category);
		}
		data.setChild(cList);

		return data;

	}

}
