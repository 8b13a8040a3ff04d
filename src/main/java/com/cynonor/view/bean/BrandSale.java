/*
 * Holds one brand sale or promotion entry and builds it from a JSON object in parseJson. parseJson
 * never reads BegTime or EndTime, so they stay null unless a setter is called.
 */
package com.cynonor.view.bean;

import com.cynonor.view.common.JSONUtil;
import com.cynonor.view.common.StringUtils;

import java.io.Serializable;

import org.json.JSONObject;

public final class BrandSale implements Serializable{
	private int contentID;
	private String Title;
	private String PicUrl;
	private String BegTime;
	private String EndTime;
	private int BrandID;
	private long SmallSecond;
	private String DiscountInfo;
	private String ActivityType;
	private long EndTimeCount;
	
	public int getContentID() {
		return contentID;
	}
	public void setContentID(int contentID) {
		this.contentID = contentID;
	}
	public String getTitle() {
		return Title;
	}
	public void setTitle(String title) {
		Title = title;
	}
	public String getPicUrl() {
		return PicUrl;
	}
	public void setPicUrl(String picUrl) {
		PicUrl = picUrl;
	}
	public String getBegTime() {
		return BegTime;
	}
	public void setBegTime(String begTime) {
		BegTime = begTime;
	}
	public String getEndTime() {
		return EndTime;
	}
	public void setEndTime(String endTime) {
		EndTime = endTime;
	}
	public int getBrandID() {
		return BrandID;
	}
	public void setBrandID(int brandID) {
		BrandID = brandID;
	}
	public long getSmallSecond() {
		return SmallSecond;
	}
	public void setSmallSecond(long smallSecond) {
		SmallSecond = smallSecond;
	}
	/**
	 * 活动
	 * @return
	 */
	public String getDiscountInfo() {
		return DiscountInfo;
	}
	public void setDiscountInfo(String discountInfo) {
		DiscountInfo = discountInfo;
	}
	
	/**
	 * 活动类型
	 */
	public String getActivityType() {
		return ActivityType;
	}
	public void setActivityType(String activityType) {
		ActivityType = activityType;
	}
	public long getEndTimeCount() {
		return EndTimeCount;
	}
	public void setEndTimeCount(long endTimeCount) {
		EndTimeCount = endTimeCount;
	}
	public static BrandSale parseJson(JSONObject json) {
		BrandSale brandSale = new BrandSale();
		// The brand id comes from the key URLaddress. The next two reads use ContentId and PicURL,
		// whose spelling differs from the fields contentID and PicUrl.
		brandSale.setBrandID(JSONUtil.getInt(json, "URLaddress"));
		brandSale.setContentID(JSONUtil.getInt(json, "ContentId"));
		brandSale.setPicUrl(JSONUtil.getString(json, "PicURL"));
		// Keys are case-sensitive, so endTimeCount and EndTimeCount are two separate keys. The
		// lower-case one fills SmallSecond and the upper-case one fills EndTimeCount, and each is
		// read with -1L as the extra argument to getLong.
		brandSale.setSmallSecond(JSONUtil.getLong(json, "endTimeCount",-1L));
		brandSale.setEndTimeCount(JSONUtil.getLong(json, "EndTimeCount",-1L));
		String title=JSONUtil.getString(json, "Title");
		// Only Title goes through StringUtils.unicodeDecode before it is stored; DiscountInfo and
		// ActivityType are kept exactly as read.
		brandSale.setTitle(StringUtils.unicodeDecode(title));
		brandSale.setDiscountInfo(JSONUtil.getString(json, "DiscountInfo"));
		brandSale.setActivityType(JSONUtil.getString(json, "ActivityType"));
		return brandSale;
	}
	
}
