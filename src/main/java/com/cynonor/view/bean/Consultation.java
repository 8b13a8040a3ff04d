/*
 * Holds one product question-and-reply record as four text fields and builds lists of them from
 * JSON. parseArrayJson walks an array in order and passes each element to parseJson, which fills
 * every field through JSONUtil.getString, keyed by the exact field name.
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
 * 商品咨询
 *
 */
public class Consultation implements Serializable {

	private String Ancontent;
	private String Qucontent;

	private String Qudate;
	private String UserID;

	public String getAncontent() {
		return Ancontent;
	}

	public void setAncontent(String ancontent) {
		Ancontent = ancontent;
	}

	public String getQucontent() {
		return Qucontent;
	}

	public void setQucontent(String qucontent) {
		Qucontent = qucontent;
	}

	public String getQudate() {
		return Qudate;
	}

	public void setQudate(String qudate) {
		Qudate = qudate;
	}

	public String getUserID() {
		return UserID;
	}

	public void setUserID(String userID) {
		UserID = userID;
	}

	/**
	 * A non-object element makes getJSONObject throw JSONException, so the whole call fails rather
	 * than skipping that entry. An empty array yields an empty list.
	 */
	public final static List<Consultation> parseArrayJson(JSONArray $jarray) throws JSONException {
		List<Consultation> ls = new ArrayList<Consultation>();
		int count = $jarray.length();
		JSONObject $jo;
		for (int i = 0; i < count; i++) {
			$jo = $jarray.getJSONObject(i);
			ls.add(Consultation.parseJson($jo));
		}
		return ls;
	}

	public final static Consultation parseJson(JSONObject $jo) {
		Consultation ct = new Consultation();
		ct.setAncontent(JSONUtil.getString($jo, "Ancontent"));
		ct.setQucontent(JSONUtil.getString($jo, "Qucontent"));
		ct.setQudate(JSONUtil.getString($jo, "Qudate"));
		// The key is "UserID" with a capital D, which differs from the "UserId" key used in
		// Comment; each must match its own feed.
		ct.setUserID(JSONUtil.getString($jo, "UserID"));
		return ct;
	}

}
