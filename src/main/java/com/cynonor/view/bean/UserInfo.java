/*
 * Holds a user's profile and counters, all kept as strings, including counts whose -1 and 0 values
 * carry distinct meanings per the field notes. parseJson reads only the CardCount key through
 * JSONUtil.getString; every other field keeps null until its setter is called.
 */
package com.cynonor.view.bean;

import com.cynonor.view.common.JSONUtil;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 用户实体类
 * 
 */

public final class UserInfo implements Serializable {

	private String UID;
	private String UserId;
	private String UserName;
	private String UserType;
	private String UserTypeName;
	/**
	 * Although the note says int, the value is stored as text, so arithmetic needs an explicit
	 * parse and a null must be handled first.
	 */
	private String Sorce; // int类型，赠送的积分
	/**
	 * Since both -1 and 0 mean there is nothing to show, only a value above 0 indicates items.
	 */
	private String ShouCangCount; // int类型，用户收藏商品数量 -1表示没有，0表示没有收藏商品
	private String CardCount; // int类型，用户购物车商品数量 -1表示没有，0表示没有购物车商品
	private String OrderCount; // int类型,订单状态：已处理订单，待审核、订单处理中、配货中、已发货 -1表示没有，0表示没有相应状态的订单
	private String Money;
	private String NoPayCount; // int类型，待付款总数
	/**
	 * These flags are the strings "1" and "0", so tests must compare text, not booleans.
	 */
	private String IsBindMobile; // 是否绑定手机 1:绑定，0:没有绑定
	private String IsBindEmail; // 是否绑定邮箱 1:绑定，0:没有绑定

	public String getUID() {
		return UID;
	}

	public void setUID(String uID) {
		UID = uID;
	}

	public String getUserId() {
		return UserId;
	}

	public void setUserId(String userId) {
		UserId = userId;
	}

	public String getUserName() {
		return UserName;
	}

	public void setUserName(String userName) {
		UserName = userName;
	}

	public String getUserType() {
		return UserType;
	}

	public void setUserType(String userType) {
		UserType = userType;
	}

	public String getUserTypeName() {
		return UserTypeName;
	}

	public void setUserTypeName(String userTypeName) {
		UserTypeName = userTypeName;
	}

	public String getSorce() {
		return Sorce;
	}

	public void setSorce(String sorce) {
		Sorce = sorce;
	}

	public String getShouCangCount() {
		return ShouCangCount;
	}

	public void setShouCangCount(String shouCangCount) {
		ShouCangCount = shouCangCount;
	}

	public String getCardCount() {
		return CardCount;
	}

	public void setCardCount(String cardCount) {
		CardCount = cardCount;
	}

	public String getOrderCount() {
		return OrderCount;
	}

	public void setOrderCount(String orderCount) {
		OrderCount = orderCount;
	}

	public String getMoney() {
		return Money;
	}

	public void setMoney(String money) {
		Money = money;
	}

	public String getNoPayCount() {
		return NoPayCount;
	}

	public void setNoPayCount(String noPayCount) {
		NoPayCount = noPayCount;
	}

	public String getIsBindMobile() {
		return IsBindMobile;
	}

	public void setIsBindMobile(String isBindMobile) {
		IsBindMobile = isBindMobile;
	}

	public String getIsBindEmail() {
		return IsBindEmail;
	}

	public void setIsBindEmail(String isBindEmail) {
		IsBindEmail = isBindEmail;
	}

	/**
	 * 解析
	 * 
	 * @param jsonObject
	 * @return UserInfo
	 */
	public static final UserInfo parseJson(JSONObject jsonObject) {

		UserInfo user = new UserInfo();
		// Only CardCount is taken from the JSON object; the returned user has every other field
		// null.
		user.setCardCount(JSONUtil.getString(jsonObject, "CardCount"));
		return user;

	}

}
