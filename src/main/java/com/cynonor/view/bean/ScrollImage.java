/*
 * Holds one scrolling banner entry: an image path plus where a tap leads, given as a target type,
 * a code and an optional URL, along with title, activity style and discount text. parseJson is the
 * only code here that fills it, copying seven keys, one per field, from a JSON object through
 * JSONUtil.getString.
 */
package com.cynonor.view.bean;

import com.cynonor.view.common.JSONUtil;

import java.io.Serializable;

import org.json.JSONObject;

public class ScrollImage implements Serializable{

	private String PicURL; // 广告图片路径

	/**
	 * The type is stored as a String, so a check for a given type must compare text such as "3",
	 * not the int 3.
	 */
	private String ToType; // 跳转目标类型(1类别、2品牌、3单品、4活动、5社区)
	private String ToCode; // 类别、品牌等编码

	private String URLaddress; // 要跳转目标的url(单品和活动的情况不需要，类别和品牌总是有的)
	private String Title; // 标题
	private String ActivityStyle; // 活动样式
	private String DiscountInfo; // 折扣信息

	public String getDiscountInfo() {
		return DiscountInfo;
	}

	public void setDiscountInfo(String discountInfo) {
		DiscountInfo = discountInfo;
	}

	public String getActivityStyle() {
		return ActivityStyle;
	}

	public void setActivityStyle(String activityStyle) {
		ActivityStyle = activityStyle;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public String getPicURL() {
		return PicURL;
	}

	public void setPicURL(String picURL) {
		PicURL = picURL;
	}

	public String getToType() {
		return ToType;
	}

	public void setToType(String toType) {
		ToType = toType;
	}

	public String getToCode() {
		return ToCode;
	}

	public void setToCode(String toCode) {
		ToCode = toCode;
	}

	public String getURLaddress() {
		return URLaddress;
	}

	public void setURLaddress(String uRLaddress) {
		URLaddress = uRLaddress;
	}

	/**
	 * 解析
	 * 
	 * @param jsonobject
	 * @return
	 */

	public static final ScrollImage parseJson(JSONObject jsonobject) {
		// Each key is read through JSONUtil.getString rather than JSONObject.getString, so what a
		// missing key produces is decided by JSONUtil; the key strings match the field names
		// letter for letter, case included.
		ScrollImage item = new ScrollImage();
		item.setPicURL(JSONUtil.getString(jsonobject, "PicURL"));
		item.setToType(JSONUtil.getString(jsonobject, "ToType"));
		item.setToCode(JSONUtil.getString(jsonobject, "ToCode"));
		item.setURLaddress(JSONUtil.getString(jsonobject, "URLaddress"));
		item.setTitle(JSONUtil.getString(jsonobject, "Title"));
		item.setActivityStyle(JSONUtil.getString(jsonobject, "ActivityStyle"));
		item.setDiscountInfo(JSONUtil.getString(jsonobject, "DiscountInfo"));

		return item;
	}

}
