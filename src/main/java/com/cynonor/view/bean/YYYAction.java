/*
 * Holds the outcome of one shake-activity attempt, read from a nested "YYYAction" object: whether
 * a prize case occurred, a message, the chances left and a win flag.
 */
package com.cynonor.view.bean;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 摇一摇活动实体类
 * 
 */
public class YYYAction implements Serializable {

	private Boolean Result; // 标识是否出现中奖情况
	private String Message; // 操作提示语
	private int CurrCount; // 剩余多少次机会
	private String IsGift; // 标识是否中奖 1:表示中奖 , 0:表示未中奖

	public Boolean getResult() {
		return Result;
	}

	public void setResult(Boolean result) {
		Result = result;
	}

	public String getMessage() {
		return Message;
	}

	public void setMessage(String message) {
		Message = message;
	}

	public int getCurrCount() {
		return CurrCount;
	}

	public void setCurrCount(int currCount) {
		CurrCount = currCount;
	}

	public String getIsGift() {
		return IsGift;
	}

	public void setIsGift(String isGift) {
		IsGift = isGift;
	}

	/**
	 * 解析
	 * 
	 * @param jsonObject
	 * @return
	 * @throws JSONException
	 */
	public static final YYYAction parseJson(JSONObject jsonObject)
			throws JSONException {
		YYYAction yyyAction = new YYYAction();
		// The outer object must contain "YYYAction", and that object must hold all four keys; any
		// missing or mistyped one throws JSONException, so no half-filled result is returned.
		JSONObject yyyActionJSON = jsonObject.getJSONObject("YYYAction");
		yyyAction.setCurrCount(yyyActionJSON.getInt("CurrCount"));
		yyyAction.setIsGift(yyyActionJSON.getString("IsGift"));
		yyyAction.setMessage(yyyActionJSON.getString("Message"));
		yyyAction.setResult(yyyActionJSON.getBoolean("Result"));
		return yyyAction;
	}
}
