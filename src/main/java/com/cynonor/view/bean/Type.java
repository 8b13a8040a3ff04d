/*
 * Models a category with its ID, name, parent ID, image path and parent name, and turns a JSON
 * array of categories into a list of them. parse(ja) delegates to parse(ja, pareType) with no
 * parent; the two-argument form builds one Type per array element and, when a parent is given,
 * copies that parent's TypeName into each child's parentName. Nested categories arrive only as the
 * raw typeList string and are not expanded here.
 */
package com.cynonor.view.bean;

import com.cynonor.view.AppException;
import com.cynonor.view.common.JSONUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分类实体类
 * 
 */
public final class Type implements Serializable {

	private int TypeID; // 分类ID
	private String TypeName; // 分类名
	private int parTypeID; // 父分类ID
	private String typelistString;
	private List<Type> typeList;
	private String ImgUrl; //分类图片路径
	private String parentName;

	public String getParentName() {
		return parentName;
	}

	public void setParentName(String parentName) {
		this.parentName = parentName;
	}

	public int getTypeID() {
		return TypeID;
	}

	public void setTypeID(int typeID) {
		TypeID = typeID;
	}

	public String getTypeName() {
		return TypeName;
	}

	public void setTypeName(String typeName) {
		TypeName = typeName;
	}

	public int getParTypeID() {
		return parTypeID;
	}

	public void setParTypeID(int parTypeID) {
		this.parTypeID = parTypeID;
	}

	

	public List<Type> getTypeList() {
		return typeList;
	}

	public void setTypeList(List<Type> typeList) {
		this.typeList = typeList;
	}

	public String getImgUrl() {
		return ImgUrl;
	}

	public void setImgUrl(String imgUrl) {
		ImgUrl = imgUrl;
	}

	public String getTypelistString() {
		return typelistString;
	}

	public void setTypelistString(String typelistString) {
		this.typelistString = typelistString;
	}

	/**
	 * 解析类别列表
	 * 
	 * @param ja
	 * @return
	 * @throws AppException
	 */
	public static List<Type> parse(JSONArray ja,Type pareType) throws AppException {

		// Both a null array and an empty one return null, not an empty list, so callers must
		// null-check the result.
		List<Type> list = null;
		if (ja == null)
			return list;
		int size = ja.length(); // 类别列表数量
			if(size>0){
			list = new ArrayList<Type>();
			try {
				for (int i = 0; i < size; i++) {
					Type type = new Type();
					// The Type is added before its fields are read; if a read throws, the partly
					// filled entry goes away with the list because the exception leaves the
					// method.
					list.add(type);
					JSONObject jboj = ja.getJSONObject(i);
					type.setImgUrl(JSONUtil.getString(jboj, "ImgUrl"));
					// TypeID, parTypeID and TypeName use the throwing JSONObject getters, so a
					// missing or mistyped key aborts the whole parse as an AppException wrapping
					// the JSONException.
					type.setTypeID(jboj.getInt("TypeID"));
					type.setParTypeID(jboj.getInt("parTypeID"));
					type.setTypeName(jboj.getString("TypeName"));
					type.setTypelistString(JSONUtil.getString(jboj, "typeList"));
					if(pareType !=null)
					type.setParentName(pareType.getTypeName());
				}
			} catch (JSONException e) {
				throw new AppException((byte) 8, 0, e);
			}

		}
		return list;

	}
	
	public static List<Type> parse(JSONArray ja) throws AppException{
		return parse(ja, null);
	}

}
