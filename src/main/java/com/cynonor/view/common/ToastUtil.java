/*
 * Static wrappers that show short Toast messages, either from the caller's text or string resource
 * or from fixed error string resources.
 */
package com.cynonor.view.common;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import cn.brisarex.http.VolleyError;

import com.cynonor.view.R;

/**
 * Toast消息工具类
 */
public class ToastUtil {

	/**
	 * 信息显示。
	 * 
	 * @param context
	 * @param id
	 *            信息id
	 */
	public static final void showMessage(Context context, int id) {
		Toast.makeText(context, id, Toast.LENGTH_SHORT).show();

	}

	/**
	 * 信息显示
	 * 
	 * @param context
	 * @param msg
	 */
	public static final void showMessage(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}

	public static final void showNetWorkError(Context context, VolleyError error) {
		// Shows the network error only when the error carries a network response whose status is
		// not 200; a null error or a missing response shows nothing.
		if (error != null && error.networkResponse != null) {
			if (error.networkResponse.statusCode != 200) {
				Toast.makeText(context, R.string.net_work_error,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	public static final void shwoLoadingError(Context context) {
		Toast.makeText(context, R.string.loading_error, Toast.LENGTH_SHORT)
				.show();
	}

	public static final void showReSubmit(Context context) {
		Toast.makeText(context, R.string.submit_error, Toast.LENGTH_SHORT)
				.show();
	}

	public static final void showPayError(Context context, String msg) {
		// A null or empty message falls back to the pay_error resource; otherwise the caller's
		// text is shown.
		if (TextUtils.isEmpty(msg)) {
			Toast.makeText(context, R.string.pay_error, Toast.LENGTH_SHORT)
					.show();
		} else {
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		}
	}

}
