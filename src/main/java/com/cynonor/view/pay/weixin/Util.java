/*
 * Converts a Bitmap into JPEG bytes for a share thumbnail.
 */
package com.cynonor.view.pay.weixin;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * 微信分享用的缩略图转换
 */
public class Util {

	/**
	 * 把图片压成 JPEG 字节（微信缩略图须小于 32KB），needRecycle 时回收原图
	 */
	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// Quality is fixed at 85 and the output size is not checked, so the caller decides how
		// large the bytes are by the bitmap it passes in.
		bmp.compress(Bitmap.CompressFormat.JPEG, 85, output);
		if (needRecycle) {
			// Recycling happens only after compress has written the bytes. bmp cannot be used
			// after this.
			bmp.recycle();
		}
		return output.toByteArray();
	}
}
