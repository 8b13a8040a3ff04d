/*
 * Bitmap helpers: converting drawables, rounding corners, downloading through HttpApiClient, and
 * reading and writing image files. The launch-ad helpers saveImage, getBitmap and clearImage all
 * work in one directory under the app's private files. An image saved under a name is read back by
 * that same name and is removed by clearImage.
 */
package com.cynonor.view.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.cynonor.view.AppException;
import com.cynonor.view.api.HttpApiClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片操作工具包
 */
public class ImageUtils {

	/** 启动广告图片保存在私有文件目录下的这个目录中 */
	private static final String AD_IMAGE_DIR = "ad_img";

	public static Drawable getDrawable(Context context, int resId) {
		return context.getResources().getDrawable(resId);
	}

	public static Bitmap drawableToBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			// Returns the drawable's own bitmap, not a copy.
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Drawables without an intrinsic size report -1. They get a 1-pixel side, because
		// createBitmap rejects sizes of zero or less.
		int w = Math.max(1, drawable.getIntrinsicWidth());
		int h = Math.max(1, drawable.getIntrinsicHeight());
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * 圆角图片；null 原样返回
	 */
	public static Bitmap toRoundCorner(Bitmap bitmap, int pixels) {
		if (bitmap == null) {
			return null;
		}
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		// First draws an anti-aliased rounded rectangle as a mask. pixels is the corner radius on
		// both axes.
		canvas.drawRoundRect(new RectF(rect), pixels, pixels, paint);
		// SRC_IN keeps the source pixels only where the mask is drawn, so the corners outside the
		// rounded rectangle stay transparent.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/**
	 * 同步下载图片，失败返回 null
	 */
	public static Bitmap getbitmap(String url) {
		if (StringUtils.isEmpty(url)) {
			return null;
		}
		try {
			// A failed download throws AppException, which becomes null. Other runtime exceptions
			// are not caught.
			return HttpApiClient.httpImg(url);
		} catch (AppException e) {
			return null;
		}
	}

	public static Bitmap getBitmapByPath(String filePath) {
		// A missing file gives null. decodeFile also gives null for content it cannot decode.
		if (!new File(filePath).exists()) {
			return null;
		}
		return BitmapFactory.decodeFile(filePath);
	}

	/**
	 * 保存图片到指定路径（JPEG，quality 为压缩质量）
	 */
	public static void saveImageToSD(Context ctx, String filePath, Bitmap bitmap, int quality) throws IOException {
		File file = new File(filePath);
		// The result of mkdirs is not checked. If creating the folder fails, the FileOutputStream
		// below throws.
		if (file.getParentFile() != null && !file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		FileOutputStream fos = new FileOutputStream(file);
		try {
			// quality ranges from 0 to 100. JPEG stores no alpha channel.
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
			fos.flush();
		} finally {
			fos.close();
		}
	}

	/**
	 * 保存启动广告图片
	 */
	public static void saveImage(Context context, String fileName, Bitmap bitmap) throws IOException {
		// getFileStreamPath resolves the ad folder inside the app's private files, and fileName is
		// placed in that folder.
		File file = new File(context.getFileStreamPath(AD_IMAGE_DIR), fileName);
		file.getParentFile().mkdirs();
		FileOutputStream fos = new FileOutputStream(file);
		try {
			// PNG is lossless, so compress ignores the quality value here.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
		} finally {
			fos.close();
		}
	}

	/**
	 * 读取启动广告图片，没有返回 null
	 */
	public static Bitmap getBitmap(Context context, String fileName) {
		return getBitmapByPath(new File(context.getFileStreamPath(AD_IMAGE_DIR), fileName).getPath());
	}

	/**
	 * 删除已保存的启动广告图片
	 */
	public static void clearImage(Context context) {
		// listFiles returns null before the folder exists, for example before any ad has been
		// saved. Only the files are deleted; the folder stays.
		File[] files = context.getFileStreamPath(AD_IMAGE_DIR).listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}
}
