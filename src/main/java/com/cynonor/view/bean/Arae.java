/*
 * Models one node of a region tree with an id, a name and a parent id, and turns a flat JSONArray
 * of such nodes into groups keyed by parent id. parseArray calls parse on each element and adds
 * the result to its bucket. Neither method fills childs, so callers link nodes through the
 * returned map.
 */
package com.cynonor.view.bean;

import com.cynonor.view.common.JSONUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Arae implements Serializable {
	private String CityId;
	private String CityName;
	private String ParentId;
	private List<Arae> childs;

	public String getCityId() {
		return CityId;
	}

	public void setCityId(String cityId) {
		CityId = cityId;
	}

	public String getCityName() {
		return CityName;
	}

	public void setCityName(String cityName) {
		CityName = cityName;
	}

	public String getParentId() {
		return ParentId;
	}

	public void setParentId(String parentId) {
		ParentId = parentId;
	}

	public List<Arae> getChilds() {
		return childs;
	}

	public void setChilds(List<Arae> childs) {
		this.childs = childs;
	}

	public final static Map<String, List<Arae>> parseArray(JSONArray array) throws JSONException {
		Map<String, List<Arae>> tempMap = new HashMap<String, List<Arae>>();
		JSONObject json;
		int size = array.length();
		Arae arae;
		for (int index = 0; index < size; index++) {
			json = array.getJSONObject(index);
			arae = parse(json);
			// For elements with ParentId 1, 1 and 2, the map ends as {1:[first, second],
			// 2:[third]}, and each list keeps the array's order. The put below is what stores a
			// newly created list; for a list already in the map it has no effect.
			List<Arae> araes = tempMap.get(arae.getParentId());
			if (null == araes) {
				araes = new ArrayList<Arae>();
			}
			araes.add(arae);
			tempMap.put(arae.getParentId(), araes);
		}
		return tempMap;
	}

	public final static Arae parse(JSONObject json) {
		Arae arae = new Arae();
		arae.setCityId(JSONUtil.getString(json, "CityId"));
		arae.setCityName(JSONUtil.getString(json, "CityName"));
		arae.setParentId(JSONUtil.getString(json, "ParentId"));
		return arae;
	}
}
