/*
 * Holds one delivery option with its region, charge and express fields, and builds such options
 * from JSON. parseArrayJson walks a JSONArray, passes each element to parseJson, and returns the
 * results in array order. parseJson copies only DispatchWay, Companyname and IsCOD; every other
 * field keeps its default unless a setter is called. Unlike the other beans here, the class is not
 * final, and DispatchWay is its one int field.
 */
package com.cynonor.view.bean;

import com.cynonor.view.common.JSONUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public  class PayToPost implements Serializable {
	private String CityId;
	private String CityName;
	private String CreateDate;
	private String Creator;
	private String DeleteBy;
	private String DispatchCharge;
	private String DispatchReule;
	/**
	 * Because this is an int, an instance that never received a value reports 0 rather than null.
	 * Callers cannot tell an unset value from a real 0.
	 */
	private int DispatchWay;
	private String Enable;
	private String ExpressScope;
	private String InterfaceID;
	private String IsCOD;
	private String IsHighUserLevelFree;
	private String IsPOS;
	private String MaxExpressAging;
	private String MinExpressAging;
	private String Modifier;
	private String ModifyDate;
	private String ProvinceId;
	private String ProvinceName;
	private String RegionId;
	private String RegionName;
	private String Remark;
	private String Companyname;
	
	public String getCompanyname() {
		return Companyname;
	}

	public void setCompanyname(String companyname) {
		this.Companyname = companyname;
	}

	public String getRemark() {
		return Remark;
	}
	
	public void setRemark(String remark) {
		this.Remark = remark;
	}
	
	public String getInterfaceID() {
		return InterfaceID;
	}
	
	public void setInterfaceID(String interfaceID) {
		this.InterfaceID = interfaceID;
	}
	
	public String getProvinceId() {
		return ProvinceId;
	}
	
	public void setProvinceId(String provinceId) {
		this.ProvinceId = provinceId;
	}
	
	public String getProvinceName() {
		return ProvinceName;
	}
	
	/**
	 * Setters that omit this still assign the field, because the capitalised field name differs
	 * from the lowercase parameter.
	 */
	public void setProvinceName(String provinceName) {
		ProvinceName = provinceName;
	}
	
	public String getCityId() {
		return CityId;
	}
	
	public void setCityId(String cityId) {
		this.CityId = cityId;
	}
	
	public String getCityName() {
		return CityName;
	}
	
	public void setCityName(String cityName) {
		CityName = cityName;
	}
	
	public String getRegionId() {
		return RegionId;
	}
	
	public void setRegionId(String regionId) {
		this.RegionId = regionId;
	}
	
	public String getRegionName() {
		return RegionName;
	}
	
	public void setRegionName(String regionName) {
		RegionName = regionName;
	}
	
	public int getDispatchWay() {
		return DispatchWay;
	}
	
	public void setDispatchWay(int dispatchWay) {
		DispatchWay = dispatchWay;
	}
	
	public String getDispatchCharge() {
		return DispatchCharge;
	}
	
	public void setDispatchCharge(String dispatchCharge) {
		DispatchCharge = dispatchCharge;
	}
	
	public String getDispatchReule() {
		return DispatchReule;
	}
	
	public void setDispatchReule(String dispatchReule) {
		DispatchReule = dispatchReule;
	}
	
	public String getIsCOD() {
		return IsCOD;
	}
	
	public void setIsCOD(String isCOD) {
		IsCOD = isCOD;
	}
	
	public String getIsPOS() {
		return IsPOS;
	}
	
	public void setIsPOS(String isPOS) {
		IsPOS = isPOS;
	}
	
	public String getExpressScope() {
		return ExpressScope;
	}
	
	public void setExpressScope(String expressScope) {
		ExpressScope = expressScope;
	}
	
	public String getMaxExpressAging() {
		return MaxExpressAging;
	}
	
	public void setMaxExpressAging(String maxExpressAging) {
		MaxExpressAging = maxExpressAging;
	}
	
	public String getMinExpressAging() {
		return MinExpressAging;
	}
	
	public void setMinExpressAging(String minExpressAging) {
		MinExpressAging = minExpressAging;
	}
	
	public String getIsHighUserLevelFree() {
		return IsHighUserLevelFree;
	}
	
	public void setIsHighUserLevelFree(String isHighUserLevelFree) {
		IsHighUserLevelFree = isHighUserLevelFree;
	}
	
	public String getCreator() {
		return Creator;
	}
	
	public void setCreator(String creator) {
		Creator = creator;
	}
	
	public String getCreateDate() {
		return CreateDate;
	}
	
	public void setCreateDate(String createDate) {
		CreateDate = createDate;
	}
	
	public String getModifier() {
		return Modifier;
	}
	
	public void setModifier(String modifier) {
		Modifier = modifier;
	}
	
	public String getModifyDate() {
		return ModifyDate;
	}
	
	public void setModifyDate(String modifyDate) {
		ModifyDate = modifyDate;
	}
	
	public String getDeleteBy() {
		return DeleteBy;
	}
	
	public void setDeleteBy(String deleteBy) {
		DeleteBy = deleteBy;
	}
	
	public String getEnable() {
		return Enable;
	}
	
	public void setEnable(String enable) {
		Enable = enable;
	}
	
	/**
	 * payToPostJsonArray must not be null: length() is called on it first, and a null reference
	 * throws NullPointerException. An empty array yields an empty list.
	 */
	public final static List<PayToPost> parseArrayJson(JSONArray payToPostJsonArray) throws JSONException{
		List<PayToPost> payToPosts = new ArrayList<PayToPost>();
      
        int count = payToPostJsonArray.length();
        for (int i = 0; i < count; i++) {
        	// getJSONObject throws JSONException when an element is not an object. One bad element
        	// at index i therefore aborts the call, and the entries already parsed are discarded
        	// with the local list.
        	JSONObject jsonObject = payToPostJsonArray.getJSONObject(i);
        	PayToPost payToPost = parseJson(jsonObject);
        	payToPosts.add(payToPost);
		}
		return payToPosts;
	}
	
	
	public final static PayToPost parseJson(JSONObject jsonObject) {
		
		// A new instance is created for each element, so list entries never share state.
		PayToPost payToPost = new PayToPost();
		
		// DispatchWay is read with JSONUtil.getInt rather than getString, to match its int field
		// type.
		payToPost.setDispatchWay(JSONUtil.getInt(jsonObject, "DispatchWay"));
		payToPost.setCompanyname(JSONUtil.getString(jsonObject, "Companyname"));
		// Only these three values come from JSON. CityId, CityName, ProvinceId, ProvinceName,
		// RegionId, RegionName, DispatchCharge, Remark, the date fields and the rest stay null
		// after parsing.
		payToPost.setIsCOD(JSONUtil.getString(jsonObject, "IsCOD"));
		
		return payToPost;
	}

}
