/*
 * Holds the full detail of one product and builds it from a JSON object plus a favorite flag
 * supplied separately. The static parseJson copies the image array into a list, copies most scalar
 * keys into string fields through JSONUtil, and reads InStock and Tejia as ints. ProductId,
 * BrandId, BigTypeId, IsHighValue, ProductStatus, ProductUrl, ProductDesc, EndTime and Type_ID are
 * not read by parseJson, so they stay null until a caller sets them.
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
 * 商品详细实体
 *
 */
public final class GoodsDetail implements Serializable {
	/**
	 * This explicit serial version keeps serialized instances loadable as long as later changes to
	 * the fields stay serialization-compatible.
	 */
	private static final long serialVersionUID = -7060210544600464481L;
	private String ProductId;
	private String ProductCode;// 商品编码
	private String ProductName;// 商品名称
	private String BrandId;// 品牌编码
	private String BigTypeId;// 一级目录编码
	private String ProductSalePrice;// 商品市场售价
	private String ProductVipPrice;// 商品会员价
	private String IsPackage;// 是否有页面包装
	private String IsHighValue;// 是否高价值
	private String ProductStatus;// 商品可用状态
	private String ProductUrl;// 商品的链接地址
	private String ProductDesc;// 图文详情
	private String EndTime;// 闪购时间
	/**
	 * After parseJson only SmallSecond holds a value, because EndTime is never read from the JSON
	 * and stays null unless it is set separately.
	 */
	private String SmallSecond;// 闪购时间
	private String ActivityId;// 活动的ID
	private String TalkCount;// 商品的评论数量
	private String AskCount;
	private String ProductSorce;
	private String BaoYou;// 是否包邮
	private String ManLiSong;// 该商品是否满送商品
	private String ManLiJian; // 该商品是否为满减商品
	private String ProductPhoto;// 商品的所有图的地址
	private String Type_ID;// 商品的类型
	private String ProductWapUrl;// 商品无线端链接
	/**
	 * Not taken from the JSON object. parseJson receives it as a separate argument, so it holds
	 * whatever the caller passes.
	 */
	private String IsFavorite;// 是否已收藏此商品
	/**
	 * Stored as one string from JSONUtil.getString; parseJson does not split it into entries.
	 */
	private String ProAttachedSpecList;// 商品的规格
	/**
	 * Non-null after parseJson; it is an empty list when JSONUtil.getJSONArray returns null for
	 * ImgList.
	 */
	private List<String> ImgList;// 商品的图片
	private String AnotherName;
	/**
	 * InStock and Tejia are the only int fields, and both are read with JSONUtil.getInt.
	 */
	private int InStock;//商品库存
	private int Tejia; //特价

	public int getTejia() {
		return Tejia;
	}

	public void setTejia(int tejia) {
		Tejia = tejia;
	}

	public int getInStock() {
		return InStock;
	}

	public void setInStock(int inStock) {
		InStock = inStock;
	}

	public String getAnotherName() {
		return AnotherName;
	}

	public void setAnotherName(String anotherName) {
		AnotherName = anotherName;
	}

	public String getProductWapUrl() {
		return ProductWapUrl;
	}

	public void setProductWapUrl(String productWapUrl) {
		ProductWapUrl = productWapUrl;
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

	public String getProductName() {
		return ProductName;
	}

	public void setProductName(String productName) {
		ProductName = productName;
	}

	public String getBrandId() {
		return BrandId;
	}

	public void setBrandId(String brandId) {
		BrandId = brandId;
	}

	public String getBigTypeId() {
		return BigTypeId;
	}

	public void setBigTypeId(String bigTypeId) {
		BigTypeId = bigTypeId;
	}

	public String getProductSalePrice() {
		return ProductSalePrice;
	}

	public void setProductSalePrice(String productSalePrice) {
		ProductSalePrice = productSalePrice;
	}

	public String getProductVipPrice() {
		return ProductVipPrice;
	}

	public void setProductVipPrice(String productVipPrice) {
		ProductVipPrice = productVipPrice;
	}

	public String getIsPackage() {
		return IsPackage;
	}

	public void setIsPackage(String isPackage) {
		IsPackage = isPackage;
	}

	public String getIsHighValue() {
		return IsHighValue;
	}

	public void setIsHighValue(String isHighValue) {
		IsHighValue = isHighValue;
	}

	public String getProductStatus() {
		return ProductStatus;
	}

	public void setProductStatus(String productStatus) {
		ProductStatus = productStatus;
	}

	public String getProductUrl() {
		return ProductUrl;
	}

	public void setProductUrl(String productUrl) {
		ProductUrl = productUrl;
	}

	public String getProductDesc() {
		return ProductDesc;
	}

	public void setProductDesc(String productDesc) {
		ProductDesc = productDesc;
	}

	public String getEndTime() {
		return EndTime;
	}

	public void setEndTime(String endTime) {
		EndTime = endTime;
	}

	public String getSmallSecond() {
		return SmallSecond;
	}

	public void setSmallSecond(String smallSecond) {
		SmallSecond = smallSecond;
	}

	public String getProductPhoto() {
		return ProductPhoto;
	}

	public void setProductPhoto(String productPhoto) {
		ProductPhoto = productPhoto;
	}

	public String getType_ID() {
		return Type_ID;
	}

	public void setType_ID(String type_ID) {
		Type_ID = type_ID;
	}

	public String getTalkCount() {
		return TalkCount;
	}

	public void setTalkCount(String talkCount) {
		TalkCount = talkCount;
	}

	public String getActivityId() {
		return ActivityId;
	}

	public void setActivityId(String activityId) {
		ActivityId = activityId;
	}

	public String getManLiJian() {
		return ManLiJian;
	}

	public void setManLiJian(String manLiJian) {
		ManLiJian = manLiJian;
	}

	public String getManLiSong() {
		return ManLiSong;
	}

	public void setManLiSong(String manLiSong) {
		ManLiSong = manLiSong;
	}

	public String getBaoYou() {
		return BaoYou;
	}

	public void setBaoYou(String baoYou) {
		BaoYou = baoYou;
	}

	public String getProductSorce() {
		return ProductSorce;
	}

	public void setProductSorce(String productSorce) {
		ProductSorce = productSorce;
	}

	public String getAskCount() {
		return AskCount;
	}

	public void setAskCount(String askCount) {
		AskCount = askCount;
	}

	public List<String> getImgList() {
		return ImgList;
	}

	public void setImgList(List<String> imgList) {
		ImgList = imgList;
	}

	public String getIsFavorite() {
		return IsFavorite;
	}

	public void setIsFavorite(String isFavorite) {
		IsFavorite = isFavorite;
	}

	public String getProAttachedSpecList() {
		return ProAttachedSpecList;
	}

	public void setProAttachedSpecList(String proAttachedSpecList) {
		ProAttachedSpecList = proAttachedSpecList;
	}

	/**
	 * 解析
	 * 
	 * @param jObj
	 * @param isFavorite
	 * @return
	 */
	public static GoodsDetail parseJson(final JSONObject jObj,
			final String isFavorite) {
		// Sets the caller's favorite flag first, then the image list, then the scalar fields. This
		// order has no effect on the result because every setter writes a different field.
		GoodsDetail gd = new GoodsDetail();
		gd.setIsFavorite(isFavorite);

		// The list is created before the array lookup, so when getJSONArray returns null the field
		// still gets an empty list rather than null.
		List<String> imgList = new ArrayList<String>();
		JSONArray arrTaskList = JSONUtil.getJSONArray(jObj, "ImgList");
		if (arrTaskList != null) {
			int count = arrTaskList.length();
			// Each element is read with JSONArray.getString and appended in array order. For
			// example, an array of three URLs gives a three-element list with the first URL at
			// index 0.
			for (int i = 0; i < count; i++) {
				try {
					String img = arrTaskList.getString(i);
					imgList.add(img);
				} catch (JSONException e) {
					new AppException((byte) 8, 0, e);
				}
			}
		}
		gd.setImgList(imgList);
		// The remaining keys map one to one onto fields of the same name. ProductSorce has the
		// same spelling as key and as field, so both must be changed together.
		gd.setProductName(JSONUtil.getString(jObj, "ProductName"));
		gd.setProductSalePrice(JSONUtil.getString(jObj, "ProductSalePrice"));
		gd.setProductCode(JSONUtil.getString(jObj, "ProductCode"));
		gd.setTalkCount(JSONUtil.getString(jObj, "TalkCount"));
		gd.setAskCount(JSONUtil.getString(jObj, "AskCount"));
		gd.setProductSorce(JSONUtil.getString(jObj, "ProductSorce"));
		gd.setProductVipPrice(JSONUtil.getString(jObj, "ProductVipPrice"));
		gd.setSmallSecond(JSONUtil.getString(jObj, "SmallSecond"));

		gd.setManLiJian(JSONUtil.getString(jObj, "ManLiJian"));
		gd.setManLiSong(JSONUtil.getString(jObj, "ManLiSong"));
		gd.setBaoYou(JSONUtil.getString(jObj, "BaoYou"));
		gd.setIsPackage(JSONUtil.getString(jObj, "IsPackage"));

		gd.setProAttachedSpecList(JSONUtil.getString(jObj,
				"ProAttachedSpecList"));

		gd.setProductPhoto(JSONUtil.getString(jObj, "ProductPhoto"));
		gd.setActivityId(JSONUtil.getString(jObj, "ActivityId"));
		gd.setProductWapUrl(JSONUtil.getString(jObj, "ProductWapUrl"));
		gd.setAnotherName(JSONUtil.getString(jObj, "AnotherName"));
		// Both go through getInt, so a missing key yields whatever JSONUtil.getInt returns, not
		// null.
		gd.setInStock(JSONUtil.getInt(jObj, "InStock"));
		gd.setTejia(JSONUtil.getInt(jObj, "Tejia"));
		return gd;
	}
}
