/*
 * Holds the shake-game rules, read from a nested "YYYRule" object: a total play count and an
 * ordered list of rule lines.
 */
package com.cynonor.view.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 摇一摇实体类
 * 
 */
public class YYYRule implements Serializable {

	private int SumCount; // 总共游戏次数
	private List<String> RuleList; // 游戏规则

	public int getSumCount() {
		return SumCount;
	}

	public void setSumCount(int sumCount) {
		SumCount = sumCount;
	}

	public List<String> getRuleList() {
		return RuleList;
	}

	public void setRuleList(List<String> ruleList) {
		RuleList = ruleList;
	}

	/**
	 * 解析
	 * 
	 * @param jsonObject
	 * @return
	 * @throws JSONException
	 */
	public static final YYYRule parseJson(JSONObject jsonObject)
			throws JSONException {
		YYYRule yyyRule = new YYYRule();
		JSONObject yyyRuleJSON = jsonObject.getJSONObject("YYYRule");
		yyyRule.setSumCount(yyyRuleJSON.getInt("SumCount"));
		// RuleList must be present as an array; its strings are copied in order into a new
		// ArrayList, so an empty array yields an empty list, never null.
		JSONArray ruleJSONArray = yyyRuleJSON.getJSONArray("RuleList");
		int len = ruleJSONArray.length();
		List<String> rulelist = new ArrayList<String>();
		for (int i = 0; i < len; i++) {
			rulelist.add(ruleJSONArray.getString(i));
		}
		yyyRule.setRuleList(rulelist);
		return yyyRule;
	}

}
