/*
 * Holds one address record and builds such records from org.json objects. parseArrayJson walks a
 * JSONArray in index order and hands each element to parseJson. parseJson copies eighteen keys,
 * spelled exactly like the fields, into a new instance through the setters. Every field, including
 * Typeid, gets a value from the JSON, so a parsed object has nothing left to fill. The class
 * extends MessageItem and is Serializable, so instances can go wherever a MessageItem is expected
 * or be serialized whole.
 */
package com.cynonor.view.bean;

import com.cynonor.view.common.JSONUtil;
import com.cynonor.view.ui.holder.MessageItem;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class Address extends MessageItem implements Serializable{
	/**
	 * Every field except Typeid is a String, so values such as IsDefault, Sex or Code are kept as
	 * the text JSONUtil.getString returns, with no parsing or range checks here.
	 */
	private String	Autoid;
	private String	Userid;
	private String	Address;
	private String	Name;
	private String	City;
	private String	Phone;
	private String	Shouji;
	private String	Email;
	private String	Code;
	private String	Sex;
	private String	City2;
	private String	City3;
	private String	Checkway;
	private String	IsDefault;
	
	private String	CityName;
	private String	City2Name;
	private String	City3Name2;
	private int Typeid;
	public int getTypeid() {
		return Typeid;
	}
	public void setTypeid(int typeid) {
		Typeid = typeid;
	}
	public String getCheckway() {
		return Checkway;
	}
	public void setCheckway(String checkway) {
		Checkway = checkway;
	}
	public String getAutoid() {
		return Autoid;
	}
	public void setAutoid(String autoid) {
		Autoid = autoid;
	}
	public String getUserid() {
		return Userid;
	}
	public void setUserid(String userid) {
		Userid = userid;
	}
	public String getAddress() {
		return Address;
	}
	public void setAddress(String address) {
		Address = address;
	}
	public String getName() {
		return Name;
	}
	public void setName(String name) {
		Name = name;
	}
	public String getCity() {
		return City;
	}
	public void setCity(String city) {
		City = city;
	}
	public String getPhone() {
		return Phone;
	}
	public void setPhone(String phone) {
		Phone = phone;
	}
	public String getShouji() {
		return Shouji;
	}
	public void setShouji(String shouji) {
		Shouji = shouji;
	}
	public String getEmail() {
		return Email;
	}
	public void setEmail(String email) {
		Email = email;
	}
	public String getCode() {
		return Code;
	}
	public void setCode(String code) {
		Code = code;
	}
	public String getSex() {
		return Sex;
	}
	public void setSex(String sex) {
		Sex = sex;
	}
	public String getCity2() {
		return City2;
	}
	public void setCity2(String city2) {
		City2 = city2;
	}
	public String getCity3() {
		return City3;
	}
	public void setCity3(String city3) {
		City3 = city3;
	}
	public String getIsDefault() {
		return IsDefault;
	}
	public void setIsDefault(String isDefault) {
		IsDefault = isDefault;
	}
	public String getCityName() {
		return CityName;
	}
	public void setCityName(String cityName) {
		CityName = cityName;
	}
	public String getCity2Name() {
		return City2Name;
	}
	public void setCity2Name(String city2Name) {
		City2Name = city2Name;
	}
	public String getCity3Name2() {
		return City3Name2;
	}
	public void setCity3Name2(String city3Name2) {
		City3Name2 = city3Name2;
	}
	/**
	 * @category json数组解析
	 * @param array
	 * @return
	 */
	public final static List<Address> parseArrayJson(JSONArray array) throws JSONException{
		// The list keeps the array's order, so element i of the array becomes element i of the
		// list; an empty array gives an empty list.
		List<Address> addresses = new ArrayList<Address>();
		JSONObject json;
		int size = array.length();
		for (int index = 0; index < size; index++) {
			// getJSONObject throws JSONException when an element is not a JSON object, which ends
			// the loop and passes the exception to the caller with no partial list returned.
			json = array.getJSONObject(index);
			addresses.add(parseJson(json));
		}
		return addresses;
	}
	/**
	 * @category json解析
	 * @param json
	 * @return
	 */
	public final static Address parseJson(JSONObject json){
		// Keys are case-sensitive and must match these spellings exactly, for example City3Name2.
		// This method declares no checked exception, so how a missing key is handled depends
		// entirely on JSONUtil.
		Address address = new Address();
		address.setAutoid(JSONUtil.getString(json, "Autoid"));
		address.setUserid(JSONUtil.getString(json, "Userid"));
		address.setAddress(JSONUtil.getString(json, "Address"));
		address.setName(JSONUtil.getString(json, "Name"));
		address.setCity(JSONUtil.getString(json, "City"));
		address.setPhone(JSONUtil.getString(json, "Phone"));
		address.setShouji(JSONUtil.getString(json, "Shouji"));
		address.setEmail(JSONUtil.getString(json, "Email"));
		address.setCode(JSONUtil.getString(json, "Code"));
		address.setSex(JSONUtil.getString(json, "Sex"));
		address.setCity2(JSONUtil.getString(json, "City2"));
		address.setCity3(JSONUtil.getString(json, "City3"));
		address.setCheckway(JSONUtil.getString(json, "Checkway"));
		address.setIsDefault(JSONUtil.getString(json, "IsDefault"));
		address.setCityName(JSONUtil.getString(json, "CityName"));
		address.setCity2Name(JSONUtil.getString(json, "City2Name"));
		address.setCity3Name2(JSONUtil.getString(json, "City3Name2"));
		// Typeid is the only value read with getInt, matching its int field type.
		address.setTypeid(JSONUtil.getInt(json, "Typeid"));
		return address;
	}
	
}
