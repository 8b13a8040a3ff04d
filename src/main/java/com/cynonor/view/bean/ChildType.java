/*
 * Holds one child category entry, made of a father ID, an ID and a name, all as Strings. The entry
 * is filled either through setters or from an org.json object using this package's own JSONUtil.
 */
package com.cynonor.view.bean;

import com.cynonor.view.common.JSONUtil;

import java.io.Serializable;

import org.json.JSONObject;

public class ChildType implements Serializable {
	private String FatherID;// 父ID
	private String ID;// id
	private String Name;// 名字

	public ChildType() {
	}

	/**
	 * Fills all three fields during construction through parseJson. That method is final, so a
	 * subclass cannot override it and run its own code on a partly built object.
	 */
	public ChildType(JSONObject json) {
		parseJson(json);
	}

	public String getFatherID() {
		return FatherID;
	}

	public void setFatherID(String fatherID) {
		FatherID = fatherID;
	}

	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		ID = iD;
	}

	public String getName() {
		return Name;
	}

	public void setName(String name) {
		Name = name;
	}

	public final void parseJson(JSONObject json) {
		FatherID = JSONUtil.getString(json, "FatherID");
		ID = JSONUtil.getString(json, "ID");
		Name = JSONUtil.getString(json, "Name");

	}
}
