/*
 * Holds one coupon record built from a JSON object by the static parseJson factory, which fills
 * nine string fields and one int flag through their setters. Money, rule, limit, dates and amount
 * are stored as the text JSONUtil.getString returns, and nothing here converts them to numbers or
 * dates.
 */
package com.cynonor.view.bean;

import com.cynonor.view.common.JSONUtil;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 优惠券实体
 *
 */
@SuppressWarnings("serial")
public final class Coupen implements Serializable{
	private String CardName;
	private String CardTypeName;
	private String CardNum;
	private String CardMoney;
	private String CardRule;
	private String CardLimit;
	private String CardBeginDate;
	private String CardEndDate;
	private String CardAmount;
	/**
	 * IsUsed is the only field read with JSONUtil.getInt rather than getString, so it is the only
	 * value a caller can compare numerically without parsing it first.
	 */
	private int IsUsed;
	public String getCardName() {
		return CardName;
	}
	
	public void setCardName(String cardName) {
		CardName = cardName;
	}
	
	public String getCardTypeName() {
		return CardTypeName;
	}

	public void setCardTypeName(String cardTypeName) {
		CardTypeName = cardTypeName;
	}

	public String getCardNum() {
		return CardNum;
	}
	
	public void setCardNum(String cardNum) {
		CardNum = cardNum;
	}
	
	public String getCardMoney() {
		return CardMoney;
	}
	
	public void setCardMoney(String cardMoney) {
		CardMoney = cardMoney;
	}
	
	public String getCardRule() {
		return CardRule;
	}
	
	public void setCardRule(String cardRule) {
		CardRule = cardRule;
	}
	
	public String getCardLimit() {
		return CardLimit;
	}
	
	public void setCardLimit(String cardLimit) {
		CardLimit = cardLimit;
	}
	
	public String getCardBeginDate() {
		return CardBeginDate;
	}
	
	public void setCardBeginDate(String cardBeginDate) {
		CardBeginDate = cardBeginDate;
	}
	
	public String getCardEndDate() {
		return CardEndDate;
	}
	
	public void setCardEndDate(String cardEndDate) {
		CardEndDate = cardEndDate;
	}
	
	public String getCardAmount() {
		return CardAmount;
	}
	
	public void setCardAmount(String cardAmount) {
		CardAmount = cardAmount;
	}
	
	public int getIsUsed() {
		return IsUsed;
	}
	
	public void setIsUsed(int isUsed) {
		IsUsed = isUsed;
	}
	
	/**
	 * Builds a fresh Coupen from one JSON item, reading each key with the same name as its field.
	 * The order of the setter calls has no effect because each one writes a separate field. What a
	 * missing or mistyped key produces depends on JSONUtil's getString and getInt, not on this
	 * method.
	 */
	public static final Coupen parseJson(JSONObject item) {
		Coupen coupen = new Coupen();
		coupen.setCardMoney(JSONUtil.getString(item, "CardMoney"));
		coupen.setCardNum(JSONUtil.getString(item, "CardNum"));
		coupen.setCardRule(JSONUtil.getString(item, "CardRule"));
		coupen.setCardLimit(JSONUtil.getString(item, "CardLimit"));
		coupen.setCardBeginDate(JSONUtil.getString(item, "CardBeginDate"));
		coupen.setCardEndDate(JSONUtil.getString(item, "CardEndDate"));
		coupen.setIsUsed(JSONUtil.getInt(item, "IsUsed"));
		coupen.setCardName(JSONUtil.getString(item, "CardName"));
		coupen.setCardTypeName(JSONUtil.getString(item, "CardTypeName"));
		coupen.setCardAmount(JSONUtil.getString(item, "CardAmount"));
		
		return coupen;
	}
}
