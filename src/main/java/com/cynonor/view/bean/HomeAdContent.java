/*
 * Holds one home-page advertisement entry, made of a title, a subtitle, a picture URL, a target
 * address and an integer activity type, all filled from JSON by parseJson.
 */
package com.cynonor.view.bean;

import com.cynonor.view.common.JSONUtil;

import java.io.Serializable;

import org.json.JSONObject;

public class HomeAdContent implements Serializable{
	
	/**
	 * The fields are public as well as having accessors, so callers can read or write them
	 * directly without going through the setters.
	 */
	public int ActivityType;
	public String URLaddress;
	public String PicURL;
	public String title;
	public String SubTitle;
	public int getActivityType() {
		return ActivityType;
	}
	public void setActivityType(int activityType) {
		ActivityType = activityType;
	}
	public String getURLaddress() {
		return URLaddress;
	}
	public void setURLaddress(String uRLaddress) {
		URLaddress = uRLaddress;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getSubTitle() {
		return SubTitle;
	}
	public void setSubTitle(String subTitle) {
		SubTitle = subTitle;
	}
	public String getPicURL() {
		return PicURL;
	}
	public void setPicURL(String picURL) {
		PicURL = picURL;
	}
	
	 /**
	  * Maps the JSON key Title to the lower-case title field and every other key to the field of
	  * the same name. ActivityType is the only value read with getInt.
	  */
	 public static HomeAdContent parseJson(JSONObject item) {
		 HomeAdContent homeAdContent = new HomeAdContent();
		 homeAdContent.setTitle(JSONUtil.getString(item, "Title"));
		 homeAdContent.setSubTitle(JSONUtil.getString(item, "SubTitle"));
		 homeAdContent.setPicURL(JSONUtil.getString(item, "PicURL"));
		 homeAdContent.setURLaddress(JSONUtil.getString(item, "URLaddress"));
		 homeAdContent.setActivityType(JSONUtil.getInt(item, "ActivityType"));
		 return homeAdContent;
	 }
}
