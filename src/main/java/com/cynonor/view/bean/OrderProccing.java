/*
 * Reads the processing entries of an order reply into a list, one object per array element, in
 * order. Each object holds the entry's time text and description, both read as strings through
 * JSONUtil.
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
 * 订单物流/处理进度（getOrderOrderProcessing 的 OrderProcessingList 一项）
 */
public class OrderProccing implements Serializable {

	private String Times;

	private String Description;

	public String getTimes() {
		return Times;
	}

	public void setTimes(String times) {
		Times = times;
	}

	public String getDescription() {
		return Description;
	}

	public void setDescription(String description) {
		Description = description;
	}

	/**
	 * A missing OrderProcessingList array throws JSONException.
	 */
	public final static List<OrderProccing> parseJsonArray(JSONObject jsonObject) throws JSONException {
		List<OrderProccing> list = new ArrayList<OrderProccing>();
		JSONArray array = jsonObject.getJSONArray("OrderProcessingList");
		int length = array.length();
		for (int i = 0; i < length; i++) {
			// An element that is not an object throws JSONException, and the entries parsed so far
			// are dropped with it.
			JSONObject item = array.getJSONObject(i);
			// A new instance for each element, so list entries share no state.
			OrderProccing op = new OrderProccing();
			op.setTimes(JSONUtil.getString(item, "Times"));
			op.setDescription(JSONUtil.getString(item, "Description"));
			list.add(op);
		}
		return list;
	}
}
