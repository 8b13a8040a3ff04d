/*
 * A BitmapDrawable placeholder that also carries a weak reference to the BitmapDownloaderTask
 * loading into its ImageView. BitmapDownloaderTask.onPostExecute reads that reference back from
 * the view to check that it is still the current task.
 */
package com.cynonor.view.common;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.lang.ref.WeakReference;

/**
 * 异步绘图类
 */
public class AsyncDrawable extends BitmapDrawable {
	/**
	 * bitmap缓存任务图片下载类弱引用
	 */
	private WeakReference<BitmapDownloaderTask> taskWeakReference;

	/**
	 * 异步绘图构造函数
	 * 
	 * @param res
	 *            资源
	 * @param bitmap
	 *            图片
	 * @param task
	 *            bitmap缓存任务图片下载
	 */
	public AsyncDrawable(Resources res, Bitmap bitmap,
			BitmapDownloaderTask task) {
		super(res, bitmap);
		taskWeakReference = new WeakReference<BitmapDownloaderTask>(task);
	}

	/**
	 * 返回bitmap缓存任务图片下载
	 * 
	 * @return bitmap缓存任务图片下载
	 */
	public BitmapDownloaderTask getBitmapDownloaderTask() {
		// Returns null once the task has been garbage collected, because only a weak reference is
		// held.
		return taskWeakReference.get();
	}
}
