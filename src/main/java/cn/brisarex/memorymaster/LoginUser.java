/*
 * Holds a signed-in user's token and customer ID, and builds one from a response object whose
 * "LoginUser" member carries those fields, leaving the field mapping to JSONUtil.
 */
package cn.brisarex.memorymaster;

import cn.brisarex.common.JSONUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginUser {
	private String token;

	private String CustomerID;

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getCustomerID() {
		return CustomerID;
	}

	public void setCustomerID(String customerID) {
		CustomerID = customerID;
	}

	/**
	 * 把JSONObject解析为LoginUser对象,如果出错就返回null
	 * 
	 * 
	 */
	public static LoginUser parse(JSONObject jsonObject) {
		LoginUser loginUser = null;
		try {
			// getJSONObject throws JSONException when the key is missing or is not an object; the
			// catch prints it and the method returns null.
			JSONObject loginUserJson = jsonObject.getJSONObject("LoginUser");
			loginUser = JSONUtil.parseJson(loginUserJson, LoginUser.class);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return loginUser;
	}

}
