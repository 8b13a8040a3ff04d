/*
 * Reads a prepay reply into a prepay id and a local result code.
 */
package com.cynonor.view.pay.weixin;

import android.text.TextUtils;

import org.json.JSONObject;

/**
 * 预支付订单 pay/genprepay 的返回：成功时有 prepayid，失败时 errcode 不为 0
 */
public class GetPrepayIdResult {

	public String prepayId;
	public LocalRetCode localRetCode = LocalRetCode.ERR_OTHER;

	public GetPrepayIdResult(JSONObject json) {
		// The null fallback keeps prepayId null when the key is missing. A missing errcode counts
		// as 0, so success depends on whether the id is present.
		prepayId = json.optString("prepayid", null);
		if (json.optInt("errcode", 0) == 0 && !TextUtils.isEmpty(prepayId)) {
			localRetCode = LocalRetCode.ERR_OK;
		}
	}
}
