/*
 * Holds one product list entry built from JSON by the static parseJson factory, using keys named
 * exactly like the fields. Only Product_Id is read as an int. Prices, score, comment count,
 * discount and the several Is-prefixed flags stay as the strings JSONUtil.getString returns, so
 * any numeric or boolean use needs parsing by the caller.
 */
package com.cynonor.view.bean;

import com.cynonor.view.common.JSONUtil;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 商品实体
 *
 */
@SuppressWarnings("serial")
public final class Goods implements Serializable{
	/**
	 * This is the only numeric field. It is read with JSONUtil.getInt, so its value for a missing
	 * key depends on that helper and not on this class.
	 */
	private int Product_Id;
	private String Product_Code;
	private String Product_Name;
	/**
	 * Sale and member prices are kept as separate strings, and this class enforces no relation
	 * between them.
	 */
	private String Product_SalePrice;
	private String Product_VipPrice;
	private String Img;
	private String ProductScore;
	private String CommentCount;
	/**
	 * IsManSong, IsManJian, IsBaoyou, IsKill, IsValid and Enable are text flags copied unchanged
	 * from keys of the same names, and this class does not interpret them.
	 */
	private String IsManSong;
	private String IsManJian;
	private String IsBaoyou;
	private String Discount;
	private String IsKill;
	private String IsValid;
	private String Enable;
	public int getProduct_Id() {
		return Product_Id;
	}
	public void setProduct_Id(int product_Id) {
		Product_Id = product_Id;
	}
	public String getProduct_Code() {
		return Product_Code;
	}
	public void setProduct_Code(String product_Code) {
		Product_Code = product_Code;
	}
	public String getProduct_Name() {
		return Product_Name;
	}
	public void setProduct_Name(String product_Name) {
		Product_Name = product_Name;
	}
	public String getProduct_SalePrice() {
		return Product_SalePrice;
	}
	public void setProduct_SalePrice(String product_SalePrice) {
		Product_SalePrice = product_SalePrice;
	}
	public String getProduct_VipPrice() {
		return Product_VipPrice;
	}
	public void setProduct_VipPrice(String product_VipPrice) {
		Product_VipPrice = product_VipPrice;
	}
	public String getImg() {
		return Img;
	}
	public void setImg(String img) {
		Img = img;
	}
	public String getProductScore() {
		return ProductScore;
	}
	public void setProductScore(String productScore) {
		ProductScore = productScore;
	}
	public String getCommentCount() {
		return CommentCount;
	}
	public void setCommentCount(String commentCount) {
		CommentCount = commentCount;
	}
	public String getIsManSong() {
		return IsManSong;
	}
	public void setIsManSong(String isManSong) {
		IsManSong = isManSong;
	}
	public String getIsManJian() {
		return IsManJian;
	}
	public void setIsManJian(String isManJian) {
		IsManJian = isManJian;
	}
	public String getIsBaoyou() {
		return IsBaoyou;
	}
	public void setIsBaoyou(String isBaoyou) {
		IsBaoyou = isBaoyou;
	}
	public String getDiscount() {
		return Discount;
	}
	public void setDiscount(String discount) {
		Discount = discount;
	}
	public String getIsKill() {
		return IsKill;
	}
	public void setIsKill(String isKill) {
		IsKill = isKill;
	}
	public String getIsValid() {
		return IsValid;
	}
	public void setIsValid(String isValid) {
		IsValid = isValid;
	}
	public String getEnable() {
		return Enable;
	}
	public void setEnable(String enable) {
		Enable = enable;
	}
	
	/**
	 * Creates a new Goods and fills all fifteen of its fields from the item, one key per field.
	 * Adding a field therefore means adding both the accessor pair and a line here with the
	 * matching JSON key. Reading is done entirely through JSONUtil, so what absent keys produce is
	 * decided there.
	 */
	public static Goods parseJson(final JSONObject item) {
		Goods goods = new Goods();
		goods.setProduct_Id(JSONUtil.getInt(item, "Product_Id"));
		goods.setProduct_Code(JSONUtil.getString(item, "Product_Code"));
		goods.setProduct_Name(JSONUtil.getString(item, "Product_Name"));
		goods.setProduct_SalePrice(JSONUtil.getString(item, "Product_SalePrice"));
		goods.setProduct_VipPrice(JSONUtil.getString(item, "Product_VipPrice"));
		goods.setImg(JSONUtil.getString(item, "Img"));
		goods.setProductScore(JSONUtil.getString(item, "ProductScore"));
		goods.setCommentCount(JSONUtil.getString(item, "CommentCount"));
		goods.setIsManSong(JSONUtil.getString(item, "IsManSong"));
		goods.setIsManJian(JSONUtil.getString(item, "IsManJian"));
		goods.setIsBaoyou(JSONUtil.getString(item, "IsBaoyou"));
		goods.setDiscount(JSONUtil.getString(item, "Discount"));
		goods.setIsKill(JSONUtil.getString(item, "IsKill"));
		goods.setIsValid(JSONUtil.getString(item, "IsValid"));
		goods.setEnable(JSONUtil.getString(item, "Enable"));
		
		return goods;
	}
}
