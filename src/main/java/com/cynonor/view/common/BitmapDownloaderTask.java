/*
 * Loads a bitmap into an ImageView off the main thread, backed by a process-wide memory cache.
 * execute submits a job to a static pool of five threads. The job runs doInBackground, which
 * checks the cache, loads through Api.getImg on a miss, scales and stores the result, and posts it
 * in a Message to a Handler on the main looper. handleMessage hands the bitmap to onPostExecute.
 * That method sets the image only if the view still shows an AsyncDrawable for this task, or puts
 * the default resource when no bitmap came back.
 */
package com.cynonor.view.common;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ImageView;

import com.cynonor.view.AppException;
import com.cynonor.view.api.Api;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * bitmap缓存任务图片下载类。用于缓存下载图片。
 */
public class BitmapDownloaderTask {

	/**
	 * 图片缓存HashMap
	 */
	private static HashMap<String, SoftReference<Bitmap>> cache = new HashMap<String, SoftReference<Bitmap>>();

	/**
	 * 线程池
	 */
	private static ExecutorService pool = Executors.newFixedThreadPool(5);

	/**
	 * imageView弱引用
	 */
	private WeakReference<ImageView> imageViewWeakReference = null;

	/**
	 * 在主线程回调显示图片的Handler
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		// Runs on the main thread because the Handler is bound to Looper.getMainLooper(), so
		// onPostExecute may touch the view.
		@Override
		public void handleMessage(Message msg) {
			onPostExecute((Bitmap) msg.obj);
		}
	};

	/**
	 * 默认图片资源Id
	 */
	private int defaultRID;

	/**
	 * bitmap缓存任务图片下载
	 * 
	 * @param imageView
	 *            imageView
	 */
	public BitmapDownloaderTask(ImageView imageView, int defaultRID) {
		imageViewWeakReference = new WeakReference<ImageView>(imageView);
		this.defaultRID = defaultRID;
	}

	public Bitmap getBitmapFromCache(String url) {
		Bitmap bitmap = null;
		// Every access to the shared HashMap locks on cache itself, because pool threads read and
		// write it at the same time. Returns null when the key is absent or the SoftReference has
		// been cleared under memory pressure.
		synchronized (cache) {
			if (cache.containsKey(url)) {
				bitmap = cache.get(url).get();
			}
		}

		return bitmap;
	}

	/**
	 * 后台加载图片
	 * 
	 * @param url
	 *            图片地址
	 * @param postfix
	 *            图片资源后缀
	 * @param newWidth
	 *            缩放宽度
	 * @param newHeight
	 *            缩放高度
	 * @return 图片
	 */
	protected Bitmap doInBackground(final String url, final String postfix,
			final int newWidth, final int newHeight) {
		// The view is resolved only once here; if it has already been collected, Api.getImg is not
		// called and null comes back unless the cache hit.
		ImageView image = imageViewWeakReference.get();
		Bitmap bitmap = null;
		try {
			// The cache key is url plus postfix, with newWidth and newHeight appended when scaling,
			// so a cached bitmap comes back at the size it was requested.
			final String key = (newWidth > 0 && newHeight > 0) ? url + postfix + "#"
					+ newWidth + "x" + newHeight : url + postfix;
			bitmap = getBitmapFromCache(key); // 从缓存读取图片
			if (bitmap == null) {
				if (image != null) {
					bitmap = Api.getImg(image.getContext(), url, postfix,
							defaultRID);
				}
				if (bitmap == null) {
				} else {
					// Scaling happens before the put, so the cached entry already has the
					// requested size; unless both sizes are positive, the loaded bitmap is cached
					// as it is.
					if ((newWidth > 0 && newHeight > 0)) {
						bitmap = Bitmap.createScaledBitmap(bitmap, newWidth,
								newHeight, true);
					}
					synchronized (cache) {
						cache.put(key, new SoftReference<Bitmap>(bitmap));
					}
					return bitmap;
				}
			}
		} catch (AppException e) {
		}
		return bitmap;
	}

	/**
	 * 异步执行完之后回调
	 * 
	 * @param bitmap
	 *            bitmap
	 */
	@SuppressWarnings("deprecation")
	protected void onPostExecute(Bitmap bitmap) { // 设置图片
		if (imageViewWeakReference != null && bitmap != null) {
			final ImageView imageView = imageViewWeakReference.get();
			BitmapDownloaderTask bitmapDownloaderTask = getBitmapDownloaderTask(imageView);
			// A view reused for a later load holds a different task in its AsyncDrawable, so this
			// late result is dropped instead of overwriting the newer image.
			if (this == bitmapDownloaderTask) {
				if (imageView != null) {
					imageView.setImageBitmap(bitmap);
				}
			}
		} else if (imageViewWeakReference != null) {
			final ImageView imageView = imageViewWeakReference.get();
			// With no bitmap, the default resource is set whenever it is nonzero, and here the
			// task identity is not checked.
			if (imageView != null && defaultRID != 0) {
				imageView.setImageDrawable(imageView.getContext()
						.getResources().getDrawable(defaultRID));
			}
		}
	}

	/**
	 * 开始执行下载任务
	 * 
	 * @param url
	 *            图片地址
	 * @param postfix
	 *            图片资源后缀
	 */
	public void execute(final String url, final String postfix) {
		// Sizes 0 and 0 mean no scaling and a cache key without the size suffix.
		this.execute(url, postfix, 0, 0);
	}

	/**
	 * 开始执行下载任务，设置图片的宽度和高度
	 * 
	 * @param url
	 *            图片地址
	 * @param postfix
	 *            图片资源后缀
	 * @param newWidth
	 *            缩放宽度
	 * @param newHeight
	 *            缩放高度
	 */
	public void execute(final String url, final String postfix,
			final int newWidth, final int newHeight) {
		pool.execute(new Runnable() {

			@Override
			public void run() {
				Bitmap bitmap = doInBackground(url, postfix, newWidth,
						newHeight);
				Message msg = new Message();
				msg.obj = bitmap;
				msg.arg1 = newWidth;
				msg.arg2 = newHeight;
				handler.sendMessage(msg);
			}
		});
	}

	/**
	 * 从给定的ImageView中取出异步任务
	 * 
	 * @param imageView
	 *            给定的ImageView
	 * @return 异步任务
	 */
	private BitmapDownloaderTask getBitmapDownloaderTask(ImageView imageView) {
		if (imageView != null) {
			Drawable drawable = imageView.getDrawable();
			if (drawable instanceof AsyncDrawable) {
				AsyncDrawable asyncDrawable = (AsyncDrawable) drawable;
				return asyncDrawable.getBitmapDownloaderTask();
			}
		}
		return null;
	}
}
