/*
 * Region node with the same shape as Arae plus a Pinyin string, and two ways to build it from
 * JSON. parseArray groups a flat array by ParentId, using parse for each element. parseJsonToList
 * reads the array stored under the key AraeList and fills each element through the other JSONUtil.
 * The two-argument constructor sets only CityName and Pinyin, leaving the ids and childs null.
 */
package com.cynonor.view.bean;

import cn.brisarex.common.JSONUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Area implements Serializable{
	

	private String CityId;
	private String CityName;
	private String ParentId;
	private String Pinyin;  //拼音
	public String getPinyin() {
		return Pinyin;
	}
	public void setPinyin(String pinyin) {
		Pinyin = pinyin;
	}
	private List<Area> childs;
	
	public Area(String name,String pinyi){
		this.CityName = name;
		this.Pinyin = pinyi;
	}
	public Area(){
		
	}
	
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
	public List<Area> getChilds() {
		return childs;
	}
	public void setChilds(List<Area> childs) {
		this.childs = childs;
	}
	
	public final static Map<String,List<Area>> parseArray(JSONArray array) throws JSONException{
		Map<String,List<Area>> tempMap = new HashMap<String,List<Area>>();
		JSONObject json;
		int size =array.length();
		Area area;
		for(int index=0;index<size;index++){
			json = array.getJSONObject(index);
			area = parse(json);
			// Grouping works as in Arae.parseArray: for ParentId values 10, 20, 10 the map holds
			// 10 -> [first, third] and 20 -> [second]. The put stores a new list and has no effect
			// for one already present.
			List<Area> araes = tempMap.get(area.getParentId());
			if(null==araes){
				araes = new ArrayList<Area>();
			}
			araes.add(area);
			tempMap.put(area.getParentId(), araes);
		}
		return tempMap;
	}
	
	/**
	 * 将JSON解析成List
	 * @param json
	 * @return
	 * @throws JSONException
	 */
	public static List<Area> parseJsonToList(JSONObject json) throws JSONException{
		// getJSONArray throws JSONException when AraeList is missing or is not an array, so the
		// caller gets an exception rather than an empty list; an empty array gives an empty list.
		JSONArray array = json.getJSONArray("AraeList");
		List<Area> areaList = new ArrayList<Area>();
		int size =array.length();
		for(int index=0;index<size;index++){
			// Filled through the imported cn.brisarex.common JSONUtil, not the one parse uses. The
			// cast assumes that call returns an Area.
			Area area = (Area) JSONUtil.parseJson(array.getJSONObject(index), Area.class);
			areaList.add(area);
		}
		return areaList;
	}
	
	public final static Area parse(JSONObject json){
		Area area = new Area();
		// Fully qualified because the imported JSONUtil is the cn.brisarex.common one. parse does
		// not read Pinyin, so it stays null on these objects.
		area.setCityId(com.cynonor.view.common.JSONUtil.getString(json, "CityId"));
		area.setCityName(com.cynonor.view.common.JSONUtil.getString(json, "CityName"));
		area.setParentId(com.cynonor.view.common.JSONUtil.getString(json, "ParentId"));
		return area;
	}
}
