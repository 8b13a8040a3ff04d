/*
 * Forwards debug messages to android.util.Log.d while the DEBUG_OPEN constant is true.
 */
package com.cynonor.view.common;

import android.util.Log;

/**
 *等同于Log类,用于统一管理项目中的Log
*/
public class LogZJ {
	private static final boolean DEBUG_OPEN = true;

	public static final void d(String Tag, String msg) {
		if (DEBUG_OPEN) {
			Log.d(Tag, msg);
		}
	}
}
