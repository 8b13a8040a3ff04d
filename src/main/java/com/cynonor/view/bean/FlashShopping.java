/*
 * Parses a flash-sale block from JSON into a tag, an end time and a list of FlashShoppingGoods.
 * Each element of the SGList array is turned into an item by FlashShoppingGoods.parseJson and kept
 * in array order.
 */
package com.cynonor.view.bean;

import com.cynonor.view.AppException;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 闪购实体
 *
 */
public final class FlashShopping implements Serializable {

	private String SGTag;
	private String SGEndTime;
	private List<FlashShoppingGoods> SGList;

	public String getSGTag() {
		return SGTag;
	}

	public void setSGTag(String sGTag) {
		SGTag = sGTag;
	}

	public String getSGEndTime() {
		return SGEndTime;
	}

	public void setSGEndTime(String sGEndTime) {
		SGEndTime = sGEndTime;
	}

	public List<FlashShoppingGoods> getSGList() {
		return SGList;
	}

	public void setSGList(List<FlashShoppingGoods> sGList) {
		SGList = sGList;
	}

	/**
	 * A JSONException from a missing SGTag, SGEndTime or SGList key, or from any item that
	 * FlashShoppingGoods.parseJson rejects, is rethrown as an AppException that wraps the cause.
	 * One bad item therefore fails the whole parse, and no partial object is returned.
	 */
	public static FlashShopping parse(JSONObject jObj) throws AppException {
		FlashShopping f = new FlashShopping();

		try {
			f.setSGTag(jObj.getString("SGTag"));
			f.setSGEndTime(jObj.getString("SGEndTime"));
			JSONArray arrSGTaskList = null;
			arrSGTaskList = jObj.getJSONArray("SGList");
			int count = arrSGTaskList.length();
			List<FlashShoppingGoods> lstSubTaskItem = new ArrayList<FlashShoppingGoods>();

			for (int i = 0; i < count; i++) {
				JSONObject arrItem = arrSGTaskList.getJSONObject(i);
				FlashShoppingGoods sgfs = FlashShoppingGoods
						.parseJson(arrItem);
				lstSubTaskItem.add(sgfs);
			}
			f.setSGList(lstSubTaskItem);
		} catch (JSONException e) {
			throw new AppException((byte) 8, 0, e);
		}

		return f;
	}
}
