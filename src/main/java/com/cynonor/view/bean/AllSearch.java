/*
 * Holds one search keyword. parseJson builds a new instance for each JSON item and fills only
 * Name.
 */
package com.cynonor.view.bean;

import com.cynonor.view.common.JSONUtil;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 热门搜索词（cms.getContent 1225 的 CmsModuleList 一项，关键词在 Title）
 */
public class AllSearch implements Serializable {

	private String Name;

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public final static AllSearch parseJson(JSONObject jsonObject) {
		AllSearch allSearch = new AllSearch();
		// The name comes from the item's Title key, not from a Name key.
		allSearch.setName(JSONUtil.getString(jsonObject, "Title"));
		return allSearch;
	}
}
