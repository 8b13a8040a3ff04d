/*
 * The application singleton. Once onCreate runs, it owns the shared request queue and image
 * loader, which callers reach through addRequest and getImageLoader. It stores Serializable
 * objects as private files; readObject ignores the file's age, while readCache rejects files older
 * than CACHE_TIME. The browsing history is one such file, rewritten whole on each visit. Other
 * helpers report and clear storage, read device ids and version data, and turn push registration
 * on or off.
 */
package com.cynonor.view;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import cn.brisarex.http.Request;
import cn.brisarex.http.RequestQueue;
import cn.brisarex.http.toolbox.BitmapLruCache;
import cn.brisarex.http.toolbox.ImageLoader;
import cn.brisarex.http.toolbox.Volley;

import com.cynonor.view.bean.Goods;
import com.cynonor.view.bean.GoodsDetail;
import com.cynonor.view.cache.CacheDataUtil;
import com.cynonor.view.cache.CacheUtil;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

/**
 * 全局应用程序类：网络请求队列、图片加载、文件对象缓存、设备与版本信息
 */
public class AppContext extends Application {

	/** 渠道名 */
	public static final String CHANNEL = BuildConfig.FLAVOR;

	/** 文件缓存的有效期：readCache 只返回这段时间内写入的缓存 */
	public static final long CACHE_TIME = 60 * 60 * 1000;

	private static final String MIPUSH_APP_ID = "YOUR_MIPUSH_APP_ID";
	private static final String MIPUSH_APP_KEY = "YOUR_MIPUSH_APP_KEY";
	private static final String CACHE_HISTORY_GOODS = "cache_history_goods";

	/**
	 * Set in onCreate, and null before the Application has been created.
	 */
	public static AppContext appContext;

	/** 购物车商品数量 */
	public int carCount;

	/** 当前查看的商品详情 */
	public GoodsDetail goodsDetail;

	private RequestQueue requestQueue;
	private ImageLoader imageLoader;

	public static AppContext getAppContext() {
		return appContext;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		appContext = this;
		// The queue and loader are built once here and shared by every caller.
		requestQueue = Volley.newRequestQueue(this);
		imageLoader = new ImageLoader(requestQueue, new BitmapLruCache());
		Thread.setDefaultUncaughtExceptionHandler(AppException.getAppExceptionHandler(this));
		// 默认接收推送
		if (CacheDataUtil.getIsPush(this)) {
			startPush();
		}
	}

	public void addRequest(Request<?> request) {
		requestQueue.add(request);
	}

	public ImageLoader getImageLoader() {
		return imageLoader;
	}

	/**
	 * 检测网络是否可用
	 */
	public boolean isNetworkConnected() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// No active network gives false.
		return ni != null && ni.isConnected();
	}

	/**
	 * 保存对象到私有文件，文件名即 key
	 */
	public boolean saveObject(Serializable ser, String file) {
		ObjectOutputStream oos = null;
		try {
			// MODE_PRIVATE replaces any existing file of the same name.
			oos = new ObjectOutputStream(openFileOutput(file, MODE_PRIVATE));
			oos.writeObject(ser);
			oos.flush();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure, including a member that cannot be serialized, returns false.
			return false;
		} finally {
			try {
				if (oos != null) oos.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 读取对象，不论缓存新旧；没有或读不出时返回 null
	 */
	public Serializable readObject(String file) {
		// Checking first means a plain miss returns null without an exception or stack trace.
		if (!getFileStreamPath(file).exists()) {
			return null;
		}
		ObjectInputStream ois = null;
		try {
			ois = new ObjectInputStream(openFileInput(file));
			return (Serializable) ois.readObject();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (ois != null) ois.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 读取缓存，只在写入后 CACHE_TIME 之内有效，过期返回 null
	 */
	public Serializable readCache(String file) {
		File data = getFileStreamPath(file);
		// Age is taken from the file's modified time: with CACHE_TIME at one hour, a file written
		// 61 minutes ago counts as expired.
		if (!data.exists() || System.currentTimeMillis() - data.lastModified() > CACHE_TIME) {
			return null;
		}
		return readObject(file);
	}

	public void clearObject(String file) {
		// The result of delete is ignored, so a missing file is not an error.
		getFileStreamPath(file).delete();
	}

	/**
	 * 是否第一次启动
	 */
	public boolean isFirststart() {
		// Stays true until setFirstStart stores false.
		return CacheUtil.getCacheUtil().getBoolean("IS_FIRST_START", true);
	}

	public void setFirstStart() {
		CacheUtil.getCacheUtil().cache("IS_FIRST_START", false);
	}

	/**
	 * 设备的 ANDROID_ID；取不到时用一个本机生成并保存的编号
	 */
	public String getAndroidId() {
		String id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		// An empty ANDROID_ID falls back to a generated id kept in CacheUtil, so later calls
		// return the same value.
		if (TextUtils.isEmpty(id)) {
			id = CacheUtil.getCacheUtil().getString("DEVICE_UUID");
			if (TextUtils.isEmpty(id)) {
				// A random UUID with its dashes removed gives 32 hex characters.
				id = UUID.randomUUID().toString().replace("-", "");
				CacheUtil.getCacheUtil().cache("DEVICE_UUID", id);
			}
		}
		return id;
	}

	/**
	 * 设备号 IMEI；取不到时返回 ANDROID_ID
	 */
	public String getDeviceId_2() {
		String id = null;
		try {
			TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			id = tm.getDeviceId();
		} catch (Exception e) {
		}
		// Any failure above, such as a missing phone-state permission, leaves id null, which falls
		// back to getAndroidId.
		return TextUtils.isEmpty(id) ? getAndroidId() : id;
	}

	public DisplayMetrics getScreenSize() {
		return getResources().getDisplayMetrics();
	}

	public int getAppVersionCode() {
		return BuildConfig.VERSION_CODE;
	}

	public String getAppVersionName() {
		return BuildConfig.VERSION_NAME;
	}

	public int getVersion() {
		// Returns the same value as getAppVersionCode.
		return BuildConfig.VERSION_CODE;
	}

	public String getChannel() {
		return CHANNEL;
	}

	/**
	 * 浏览记录：最近看的在前，同一商品只留一条
	 */
	public void cacheHistoryGoods(Goods goods) {
		List<Goods> list = getCacheHistoryGoods();
		// The list is null when no history file exists yet or it cannot be read.
		if (list == null) {
			list = new ArrayList<Goods>();
		}
		Iterator<Goods> it = list.iterator();
		while (it.hasNext()) {
			// Removes every entry with this product code, treating two null codes as equal, so [A,
			// B, C] plus B becomes [B, A, C].
			if (TextUtils.equals(it.next().getProduct_Code(), goods.getProduct_Code())) {
				it.remove();
			}
		}
		list.add(0, goods);
		// The cast holds because the list is either a new ArrayList or one read back from this
		// same file.
		saveObject((Serializable) list, CACHE_HISTORY_GOODS);
	}

	@SuppressWarnings("unchecked")
	public List<Goods> getCacheHistoryGoods() {
		// An unchecked cast of whatever the history file holds.
		return (List<Goods>) readObject(CACHE_HISTORY_GOODS);
	}

	public void clearCacheHistoryGoods() {
		clearObject(CACHE_HISTORY_GOODS);
	}

	/**
	 * 缓存大小（M）：私有文件目录与缓存目录
	 */
	public long getCachSize() {
		// Integer division truncates to whole megabytes, so 1.9 MB reports 1.
		return (dirSize(getFilesDir()) + dirSize(getCacheDir())) / (1024 * 1024);
	}

	public void clearCache() {
		// saveObject writes into getFilesDir, so this also deletes saved objects and the browsing
		// history.
		clearDir(getFilesDir());
		clearDir(getCacheDir());
	}

	private long dirSize(File dir) {
		long size = 0;
		// listFiles returns null for a missing or unreadable directory, which counts as size 0.
		File[] files = dir == null ? null : dir.listFiles();
		if (files != null) {
			for (File f : files) {
				size += f.isDirectory() ? dirSize(f) : f.length();
			}
		}
		return size;
	}

	private void clearDir(File dir) {
		File[] files = dir == null ? null : dir.listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.isDirectory()) {
					// Children are deleted first because File.delete fails on a directory that is
					// not empty.
					clearDir(f);
				}
				f.delete();
			}
		}
	}

	public void startPush() {
		// onCreate calls this only when CacheDataUtil reports that push is on.
		MiPushClient.registerPush(this, MIPUSH_APP_ID, MIPUSH_APP_KEY);
	}

	public void stopPush() {
		MiPushClient.unregisterPush(this);
	}

	/**
	 * 隐藏软键盘
	 */
	public void hiddenInputMethod(Activity activity) {
		View view = activity.getCurrentFocus();
		// Without a focused view there is no window token, so nothing is hidden.
		if (view != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}
}
