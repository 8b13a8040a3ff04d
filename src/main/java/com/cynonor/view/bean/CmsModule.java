/*
 * Holds one content record from a server JSON feed as plain text fields, and builds such records
 * from JSON. parseJsonArrayObject takes a wrapper object, pulls the array stored under
 * "CmsModuleList" and passes each element to parseJsonObject. parseJsonObject creates a fresh
 * instance and copies one key per field through JSONUtil.getString into the matching setter. Every
 * field is a String, so prices, counts and times arrive as unparsed text that callers must convert
 * themselves. The getters and setters only read and write the instance's own fields, and no state
 * is shared between instances.
 */
package com.cynonor.view.bean;

import com.cynonor.view.common.JSONUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serialization works field by field here because every field is a String, which is itself
 * serializable. The class is final, so parsing and field layout cannot be changed through
 * subclassing.
 */
public final class CmsModule implements Serializable {

	/**
	 * Filled last in parseJsonObject from the key "NowTime". It is kept as text, so comparing it
	 * with BeginTime or EndTime needs parsing by the caller first.
	 */
	private String NowTime;// 服务器时间

	private String ContentId;
	
	/**
	 * The key read for this field in parseJsonObject is the string "CotentType", spelled exactly
	 * like the field. That string has to stay identical to the key the server sends, even if the
	 * field or its accessors are renamed.
	 */
	private String CotentType;

	private String Title;

	private String SubTitle;
	
	private String Guibance;
	
	private String TitleFormat;
	
	private String SubTitleFormat;

	private String IsComment;

	private String URLaddress;

	private String PicURL;
	
	private String ModuleId;

	private String ModuleCnName;
	
	private String Author;
	
	/**
	 * As with CotentType, the key "Souce" in parseJsonObject must match the server's key character
	 * for character; JSON keys are case- and spelling-sensitive.
	 */
	private String Souce;

	private String Tags;

	private String Propertys;

	private String Template;

	private String Contents;

	private String Metakeywords;

	private String Metadesc;

	private String NaviContent;

	/**
	 * Stored as text exactly as JSONUtil.getString returns it. Sorting or summing counts needs a
	 * numeric parse first, and that parse must cope with whatever non-numeric text the feed may
	 * hold.
	 */
	private String ClickCount;

	private String SavePath;

	private String FileName;

	private String FileEXName;
	
	private String IsLock;

	private String IsRecyle;

	private String AttachFile;

	/**
	 * VipPrice and SalePrice are both text. Any arithmetic or comparison between them, for example
	 * showing a saving, requires parsing each value first; no conversion happens in this class.
	 */
	private String VipPrice;

	private String SalePrice;

	private String BigTypeId;

	private String ProductId;

	private String ProductCode;

	private String OrderNo;

	private String SubmitDate;

	private String Creator;

	private String CreateDate;

	private String Modifier;

	private String ModifyDate;

	private String DeleteBy;
	
	private String Enable;
	
	private String IsUpdate;

	private String RecommendNo;

	private String RecommendReason;

	private String SpecialTopicId;
	// 是否是热点
	private String IsHot;

	/**
	 * BeginTime and EndTime are copied unchanged from the JSON, and no date format is checked or
	 * enforced anywhere in this class.
	 */
	private String BeginTime;

	private String EndTime;
	// 评分
	private String Point;

	private String Phone;

	private String LinkUrl;
	// 活动商品折扣的信息
	private String DiscountInfo;

	private String TopicType;// 图文专题状态

	private String ActivityStyle;// 活动风格
	
	private String ActivityBrands;// 活动品牌

	private String PicChosenUrl;// 活动预览的图片

	private String ActivityType;// 活动类型
	
	/**
	 * Copied directly from the key "EndTimeCount". Nothing in this class derives it from EndTime
	 * and NowTime, so it keeps whatever the server computed.
	 */
	private String EndTimeCount;

	/**
	 * Every accessor below only stores or returns the reference it is given. None of them
	 * validates, trims or converts its value, so a setter accepts null and the matching getter
	 * then returns null.
	 */
	public String getNowTime() {
		return NowTime;
	}

	public void setNowTime(String nowTime) {
		NowTime = nowTime;
	}

	public String getContentId() {
		return ContentId;
	}

	public void setContentId(String contentId) {
		ContentId = contentId;
	}

	public String getCotentType() {
		return CotentType;
	}

	public void setCotentType(String cotentType) {
		CotentType = cotentType;
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public String getSubTitle() {
		return SubTitle;
	}

	public void setSubTitle(String subTitle) {
		SubTitle = subTitle;
	}

	public String getGuibance() {
		return Guibance;
	}

	public void setGuibance(String guibance) {
		Guibance = guibance;
	}

	public String getTitleFormat() {
		return TitleFormat;
	}

	public void setTitleFormat(String titleFormat) {
		TitleFormat = titleFormat;
	}

	public String getSubTitleFormat() {
		return SubTitleFormat;
	}

	public void setSubTitleFormat(String subTitleFormat) {
		SubTitleFormat = subTitleFormat;
	}

	public String getIsComment() {
		return IsComment;
	}

	public void setIsComment(String isComment) {
		IsComment = isComment;
	}

	public String getURLaddress() {
		return URLaddress;
	}

	public void setURLaddress(String uRLaddress) {
		URLaddress = uRLaddress;
	}

	public String getPicURL() {
		return PicURL;
	}

	public void setPicURL(String picURL) {
		PicURL = picURL;
	}

	public String getModuleId() {
		return ModuleId;
	}

	public void setModuleId(String moduleId) {
		ModuleId = moduleId;
	}

	public String getModuleCnName() {
		return ModuleCnName;
	}

	public void setModuleCnName(String moduleCnName) {
		ModuleCnName = moduleCnName;
	}

	public String getAuthor() {
		return Author;
	}

	public void setAuthor(String author) {
		Author = author;
	}

	public String getSouce() {
		return Souce;
	}

	public void setSouce(String souce) {
		Souce = souce;
	}

	public String getTags() {
		return Tags;
	}

	public void setTags(String tags) {
		Tags = tags;
	}

	public String getPropertys() {
		return Propertys;
	}

	public void setPropertys(String propertys) {
		Propertys = propertys;
	}

	public String getTemplate() {
		return Template;
	}

	public void setTemplate(String template) {
		Template = template;
	}

	public String getContents() {
		return Contents;
	}

	public void setContents(String contents) {
		Contents = contents;
	}

	public String getMetakeywords() {
		return Metakeywords;
	}

	public void setMetakeywords(String metakeywords) {
		Metakeywords = metakeywords;
	}

	public String getMetadesc() {
		return Metadesc;
	}

	public void setMetadesc(String metadesc) {
		Metadesc = metadesc;
	}

	public String getNaviContent() {
		return NaviContent;
	}

	public void setNaviContent(String naviContent) {
		NaviContent = naviContent;
	}

	public String getClickCount() {
		return ClickCount;
	}

	public void setClickCount(String clickCount) {
		ClickCount = clickCount;
	}

	public String getSavePath() {
		return SavePath;
	}

	public void setSavePath(String savePath) {
		SavePath = savePath;
	}

	public String getFileName() {
		return FileName;
	}

	public void setFileName(String fileName) {
		FileName = fileName;
	}

	public String getFileEXName() {
		return FileEXName;
	}

	public void setFileEXName(String fileEXName) {
		FileEXName = fileEXName;
	}

	public String getIsLock() {
		return IsLock;
	}

	public void setIsLock(String isLock) {
		IsLock = isLock;
	}

	public String getIsRecyle() {
		return IsRecyle;
	}

	public void setIsRecyle(String isRecyle) {
		IsRecyle = isRecyle;
	}

	public String getAttachFile() {
		return AttachFile;
	}

	public void setAttachFile(String attachFile) {
		AttachFile = attachFile;
	}

	public String getVipPrice() {
		return VipPrice;
	}

	public void setVipPrice(String vipPrice) {
		VipPrice = vipPrice;
	}

	public String getSalePrice() {
		return SalePrice;
	}

	public void setSalePrice(String salePrice) {
		SalePrice = salePrice;
	}

	public String getBigTypeId() {
		return BigTypeId;
	}

	public void setBigTypeId(String bigTypeId) {
		BigTypeId = bigTypeId;
	}

	public String getProductId() {
		return ProductId;
	}

	public void setProductId(String productId) {
		ProductId = productId;
	}

	public String getProductCode() {
		return ProductCode;
	}

	public void setProductCode(String productCode) {
		ProductCode = productCode;
	}

	public String getOrderNo() {
		return OrderNo;
	}

	public void setOrderNo(String orderNo) {
		OrderNo = orderNo;
	}

	public String getSubmitDate() {
		return SubmitDate;
	}

	public void setSubmitDate(String submitDate) {
		SubmitDate = submitDate;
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

	public String getIsUpdate() {
		return IsUpdate;
	}

	public void setIsUpdate(String isUpdate) {
		IsUpdate = isUpdate;
	}

	public String getRecommendNo() {
		return RecommendNo;
	}

	public void setRecommendNo(String recommendNo) {
		RecommendNo = recommendNo;
	}

	public String getRecommendReason() {
		return RecommendReason;
	}

	public void setRecommendReason(String recommendReason) {
		RecommendReason = recommendReason;
	}

	public String getSpecialTopicId() {
		return SpecialTopicId;
	}

	public void setSpecialTopicId(String specialTopicId) {
		SpecialTopicId = specialTopicId;
	}

	public String getIsHot() {
		return IsHot;
	}

	public void setIsHot(String isHot) {
		IsHot = isHot;
	}

	public String getBeginTime() {
		return BeginTime;
	}

	public void setBeginTime(String beginTime) {
		BeginTime = beginTime;
	}

	public String getEndTime() {
		return EndTime;
	}

	public void setEndTime(String endTime) {
		EndTime = endTime;
	}

	public String getPoint() {
		return Point;
	}

	public void setPoint(String point) {
		Point = point;
	}

	public String getPhone() {
		return Phone;
	}

	public void setPhone(String phone) {
		Phone = phone;
	}

	public String getLinkUrl() {
		return LinkUrl;
	}

	public void setLinkUrl(String linkUrl) {
		LinkUrl = linkUrl;
	}

	public String getDiscountInfo() {
		return DiscountInfo;
	}

	public void setDiscountInfo(String discountInfo) {
		DiscountInfo = discountInfo;
	}

	public String getTopicType() {
		return TopicType;
	}

	public void setTopicType(String topicType) {
		TopicType = topicType;
	}

	public String getActivityStyle() {
		return ActivityStyle;
	}

	public void setActivityStyle(String activityStyle) {
		ActivityStyle = activityStyle;
	}

	public String getActivityBrands() {
		return ActivityBrands;
	}

	public void setActivityBrands(String activityBrands) {
		ActivityBrands = activityBrands;
	}

	public String getPicChosenUrl() {
		return PicChosenUrl;
	}

	public void setPicChosenUrl(String picChosenUrl) {
		PicChosenUrl = picChosenUrl;
	}

	public String getActivityType() {
		return ActivityType;
	}

	public void setActivityType(String activityType) {
		ActivityType = activityType;
	}

	public String getEndTimeCount() {
		return EndTimeCount;
	}

	public void setEndTimeCount(String endTimeCount) {
		EndTimeCount = endTimeCount;
	}
	

	/**
	 * Expects the wrapper object, not the array itself. getJSONArray throws JSONException if
	 * "CmsModuleList" is absent or not an array, and getJSONObject throws if an element is not an
	 * object. In either case the whole call fails and no partial list is returned. For example,
	 * {"CmsModuleList":[{...},{...}]} gives a list of two records in array order, and an empty
	 * array gives an empty list.
	 */
	public static List<CmsModule> parseJsonArrayObject(JSONObject $jo) throws JSONException {
		List<CmsModule> ls = new ArrayList<CmsModule>();
		JSONArray jarray = $jo.getJSONArray("CmsModuleList");
		// The length is read once, which is fine because the array is only read inside the loop
		// and never modified.
		int length = jarray.length();
		JSONObject jo;
		for (int i = 0; i < length; i++) {
			jo = jarray.getJSONObject(i);
			// Each element becomes a separate new instance, so parsing the same JSON twice yields
			// distinct objects with equal field values.
			ls.add(CmsModule.parseJsonObject(jo));
		}
		return ls;
	}

	/**
	 * Declares no checked exception, so how a missing key or a null value is handled is decided
	 * entirely by JSONUtil.getString. Each key string matches its field name, so adding a field
	 * means adding a setter call here as well. Any field without a call here stays null, because
	 * new CmsModule() leaves every String field at its default of null.
	 */
	public static CmsModule parseJsonObject(JSONObject $jo) {
		CmsModule cm = new CmsModule();
		cm.setContentId(JSONUtil.getString($jo, "ContentId"));
		cm.setCotentType(JSONUtil.getString($jo, "CotentType"));
		cm.setTitle(JSONUtil.getString($jo, "Title"));
		cm.setSubTitle(JSONUtil.getString($jo, "SubTitle"));
		cm.setGuibance(JSONUtil.getString($jo, "Guibance"));
		cm.setTitleFormat(JSONUtil.getString($jo, "TitleFormat"));
		cm.setSubTitleFormat(JSONUtil.getString($jo, "SubTitleFormat"));
		cm.setIsComment(JSONUtil.getString($jo, "IsComment"));
		cm.setURLaddress(JSONUtil.getString($jo, "URLaddress"));
		cm.setPicURL(JSONUtil.getString($jo, "PicURL"));
		cm.setModuleId(JSONUtil.getString($jo, "ModuleId"));
		cm.setModuleCnName(JSONUtil.getString($jo, "ModuleCnName"));
		cm.setAuthor(JSONUtil.getString($jo, "Author"));
		cm.setSouce(JSONUtil.getString($jo, "Souce"));
		cm.setTags(JSONUtil.getString($jo, "Tags"));
		cm.setPropertys(JSONUtil.getString($jo, "Propertys"));
		cm.setTemplate(JSONUtil.getString($jo, "Template"));
		cm.setContents(JSONUtil.getString($jo, "Contents"));
		cm.setMetakeywords(JSONUtil.getString($jo, "Metakeywords"));
		cm.setMetadesc(JSONUtil.getString($jo, "Metadesc"));
		cm.setNaviContent(JSONUtil.getString($jo, "NaviContent"));
		cm.setClickCount(JSONUtil.getString($jo, "ClickCount"));
		cm.setSavePath(JSONUtil.getString($jo, "SavePath"));
		cm.setFileName(JSONUtil.getString($jo, "FileName"));
		cm.setFileEXName(JSONUtil.getString($jo, "FileEXName"));
		cm.setIsLock(JSONUtil.getString($jo, "IsLock"));
		cm.setIsRecyle(JSONUtil.getString($jo, "IsRecyle"));
		cm.setAttachFile(JSONUtil.getString($jo, "AttachFile"));
		cm.setVipPrice(JSONUtil.getString($jo, "VipPrice"));
		cm.setSalePrice(JSONUtil.getString($jo, "SalePrice"));
		cm.setBigTypeId(JSONUtil.getString($jo, "BigTypeId"));
		cm.setProductId(JSONUtil.getString($jo, "ProductId"));
		cm.setProductCode(JSONUtil.getString($jo, "ProductCode"));
		cm.setOrderNo(JSONUtil.getString($jo, "OrderNo"));
		cm.setSubmitDate(JSONUtil.getString($jo, "SubmitDate"));
		cm.setCreator(JSONUtil.getString($jo, "Creator"));
		cm.setCreateDate(JSONUtil.getString($jo, "CreateDate"));
		cm.setModifier(JSONUtil.getString($jo, "Modifier"));
		cm.setModifyDate(JSONUtil.getString($jo, "ModifyDate"));
		cm.setDeleteBy(JSONUtil.getString($jo, "DeleteBy"));
		cm.setEnable(JSONUtil.getString($jo, "Enable"));
		cm.setIsUpdate(JSONUtil.getString($jo, "IsUpdate"));
		cm.setRecommendNo(JSONUtil.getString($jo, "RecommendNo"));
		cm.setRecommendReason(JSONUtil.getString($jo, "RecommendReason"));
		cm.setSpecialTopicId(JSONUtil.getString($jo, "SpecialTopicId"));
		cm.setIsHot(JSONUtil.getString($jo, "IsHot"));
		cm.setBeginTime(JSONUtil.getString($jo, "BeginTime"));
		cm.setEndTime(JSONUtil.getString($jo, "EndTime"));
		cm.setPoint(JSONUtil.getString($jo, "Point"));
		cm.setPhone(JSONUtil.getString($jo, "Phone"));
		cm.setLinkUrl(JSONUtil.getString($jo, "LinkUrl"));
		cm.setDiscountInfo(JSONUtil.getString($jo, "DiscountInfo"));
		cm.setTopicType(JSONUtil.getString($jo, "TopicType"));
		cm.setActivityStyle(JSONUtil.getString($jo, "ActivityStyle"));
		cm.setActivityBrands(JSONUtil.getString($jo, "ActivityBrands"));
		cm.setPicChosenUrl(JSONUtil.getString($jo, "PicChosenUrl"));
		cm.setActivityType(JSONUtil.getString($jo, "ActivityType"));
		cm.setEndTimeCount(JSONUtil.getString($jo, "EndTimeCount"));
		// NowTime is set last only by position in this list. The order of these calls does not
		// matter, because each one writes a separate field and none reads another.
		cm.setNowTime(JSONUtil.getString($jo, "NowTime"));

		return cm;
	}

}
