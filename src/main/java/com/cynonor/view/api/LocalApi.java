/*
 * Routes the app's data requests through two cache-aware paths and keeps small search-history sets
 * stored through AppContext. On the Listener path, each request method gives the caller's Listener
 * a cache key and a VolleyRunnable, then calls Listener.execute. When online, execute calls the
 * Api directly; when offline, it reads a cached string on a pool thread and either replays it
 * through onResponse or falls back to the network call on the main thread. On the ApiListner path,
 * the listener and a RunExcute are stored in instance fields, run on the ExecutorPools pool, and
 * the result is posted to the main-thread handler, which calls complete, so a second call on one
 * instance before the first finishes replaces the listener the first result reaches.
 */
package com.cynonor.view.api;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.brisarex.http.Response;
import cn.brisarex.http.Response.ErrorListener;

import com.cynonor.view.AppContext;
import com.cynonor.view.AppException;
import com.cynonor.view.cache.CacheLoginUtil;
import com.cynonor.view.common.ExecutorPools;
import com.cynonor.view.common.JSONUtil;
import com.cynonor.view.common.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class LocalApi<T> {

	private AppContext context;
	private RunExcute runExcute;
	private ApiListner<T> apiListner;
	/**
	 * Holds the AppException from a failed RunExcute; the handler passes it to complete alongside
	 * a null result.
	 */
	private AppException appException;

	public LocalApi(AppContext context) {
		this.context = context;
	}

	/**
	 * Returns a fresh raw-typed instance on each call, so each request can have its own listener,
	 * task and exception fields.
	 */
	public static LocalApi getInstall(AppContext context) {
		return new LocalApi(context);
	}

	private static final String CACHE_SEACHER = "cache_search_rencently";
	private static final String CACHE_CITY = "cache_search_city";

	/**
	 * Adds keywords to the saved recent-search set and caps it at 20 entries; because the set is a
	 * HashSet, entries dropped by the trim follow hash iteration order, not age, and the new
	 * keyword is never dropped.
	 */
	public final void cacheSearchRecently(String keywords) {
		// 获取最近搜索的字段
		Set<String> cacheList = (HashSet<String>) context
				.readObject(CACHE_SEACHER);
		if (cacheList == null) {
			cacheList = new HashSet<>();
		}
		// Building a new set from keywords plus the cached entries keeps a single copy when the
		// keyword was already saved.
		Set<String> tempList = new HashSet<>();
		tempList.add(keywords);
		// 过滤
		tempList.addAll(cacheList);
		Iterator<String> it = tempList.iterator();
		// Each pass removes the next entry that is not keywords until 20 remain; for example, 20
		// cached plus one new keyword gives 21, and one pass removes one entry, leaving 20.
		while (tempList.size() > 20 && it.hasNext()) {
			if (!keywords.equals(it.next())) {
				it.remove();
			}
		}
		context.saveObject((Serializable) tempList, CACHE_SEACHER);
	}

	public void clearCacheSearchRecently() {
		context.clearObject(CACHE_SEACHER);
	}

	public final Set<String> getCacheSearchRecntly() {
		return (Set<String>) context.readObject(CACHE_SEACHER);
	}

	/**
	 * Saves the city keyword together with at most five earlier entries, so the stored set can
	 * hold six: with 7 cached, indices 6 and 5 are removed, five remain, and adding the keyword
	 * gives six (or five if it was already among them).
	 */
	public final void cacheSearchCity(String keywords) {
		Set<String> tempList = new HashSet<>();
		tempList.add(keywords);
		Set<String> cacheList = (HashSet<String>) context
				.readObject(CACHE_CITY);
		if (cacheList == null) {
			cacheList = new HashSet<>();
		} else {
			ArrayList<String> arrayList = new ArrayList<>(cacheList);
			if (arrayList.size() > 4) {
				// 只保留前5条
				for (int i = arrayList.size() - 1; i >= 5; i--)
					arrayList.remove(i);
			}
			for (int j = 0; j < arrayList.size(); j++)
				tempList.add(arrayList.get(j));
		}

		context.saveObject((Serializable) tempList, CACHE_CITY);
	}

	public final Set<String> getCacheSearchCity() {
		return (Set<String>) context.readObject(CACHE_CITY);
	}

	/**
	 * Pattern shared by the Listener-based methods: the key names the response that onResponse
	 * saves and that an offline execute replays, and the runnable performs the real request.
	 */
	public final void getUserinfo(final AppContext context,
			Listener listener, ErrorListener errorListener) {
		listener.setFile("getUserinfo");
		listener.setVolleyRunnabel(new VolleyRunnable() {

			@Override
			public void run(Listener listener, ErrorListener errorListener) {
				// The token is read when the runnable runs, which on the offline path is after the
				// cache lookup, not when getUserinfo is called.
				Api.getUserinfo(CacheLoginUtil.getToken(), context, listener,
						errorListener);
			}
		});
		listener.execute(context, errorListener);
	}

	public final void requestCoupenListByToken(final AppContext context,
			Listener listener, ErrorListener errorListener) {
		// The key does not include the token, so offline replay returns whichever coupon list was
		// stored last on this device.
		listener.setFile("requestCoupenListByToken");
		listener.setVolleyRunnabel(new VolleyRunnable() {

			@Override
			public void run(Listener listener, ErrorListener errorListener) {
				Api.requestCoupenListByToken(CacheLoginUtil.getToken(), context,
						listener, errorListener);
			}
		});
		listener.execute(context, errorListener);
	}

	public final void addSkuNoShoppingCar(String skuid, String num,
			final String activity, final String activityId,
			final AppContext context, Listener listener,
			ErrorListener errorListener) {
		String channel = "2";
		String userId = CacheLoginUtil.getCacheCustomerId();
		// Without a cached customer ID, the device's Android ID identifies the cart owner.
		if (StringUtils.isEmpty(userId)) {
			userId = context.getAndroidId();
		}
		// Final copies let the anonymous runnable capture the user ID resolved now, even if it
		// runs later after a cache miss.
		final String finalUserId = userId;
		final String finalChannel = channel;
		listener.setFile("addSkuNoShoppingCar");
		listener.setVolleyRunnabel(new VolleyRunnable() {

			@Override
			public void run(Listener listener, ErrorListener errorListener) {
				Api.addSkuNoShoppingCar(finalUserId, skuid, num, finalChannel,
						activity, activityId, context, listener, errorListener);
			}
		});
		listener.execute(context, errorListener);
	}

	public void getAraeList(final AppContext context, Listener listener,
			ErrorListener errorListener) {
		listener.setFile("getAraeList");
		listener.setVolleyRunnabel(new VolleyRunnable() {

			@Override
			public void run(Listener listener, ErrorListener errorListener) {
				Api.getAraeList(context, listener, errorListener);
			}
		});
		listener.execute(context, errorListener);
	}

	public void getUserAddressList(final AppContext context,
			Listener listener, ErrorListener errorListener) {
		listener.setFile("getUserAddressList");
		listener.setVolleyRunnabel(new VolleyRunnable() {

			@Override
			public void run(Listener listener, ErrorListener errorListener) {
				Api.getUserAddressList(CacheLoginUtil.getToken(), context,
						listener, errorListener);
			}
		});
		listener.execute(context, errorListener);
	}

	public void getShoppingCartList(final AppContext context,
			Listener listener, ErrorListener errorListener) {
		String userId = CacheLoginUtil.getCacheCustomerId();
		if (StringUtils.isEmpty(userId)) {
			userId = context.getAndroidId();
		}
		final String finalUserId = userId;
		// The cache key differs from the method name; anything reading this cached entry must use
		// getShoppingCartOtherList.
		listener.setFile("getShoppingCartOtherList");
		listener.setVolleyRunnabel(new VolleyRunnable() {

			@Override
			public void run(Listener listener, ErrorListener errorListener) {
				Api.getShoppingCartList(finalUserId, context, listener,
						errorListener);
			}
		});
		listener.execute(context, errorListener);
	}

	public final void getUserOrderInfo(final String orderid,
			final AppContext context, Listener listener,
			ErrorListener errorListener) {
		// Each order ID gets its own cached response.
		listener.setFile("getUserOrderInfo_" + orderid);
		listener.setVolleyRunnabel(new VolleyRunnable() {

			@Override
			public void run(Listener listener, ErrorListener errorListener) {
				Api.getUserOrderInfo(CacheLoginUtil.getToken(), orderid,
						context, listener, errorListener);
			}
		});
		listener.execute(context, errorListener);
	}

	public final void getProductAdvice(final String productcode, final String talktype,
			final String pageindex, final String Pagesize,
			final AppContext context, Listener listener,
			ErrorListener errorListener) {
		// The key holds the product code, talk type, page index and size.
		listener.setFile("getProductAdvice_" + productcode + "_" + talktype + "_" + pageindex + "_" + Pagesize);
		listener.setVolleyRunnabel(new VolleyRunnable() {

			@Override
			public void run(Listener listener, ErrorListener errorListener) {
				Api.getProductAdvice(productcode, talktype, pageindex, Pagesize,
						context, listener, errorListener);
			}
		});
		listener.execute(context, errorListener);
	}

	public final void getTypeSelect(final String threetypeid,
			final AppContext context, Listener listener,
			ErrorListener errorListener) {
		listener.setFile("getTypeSelect_" + threetypeid);
		listener.setVolleyRunnabel(new VolleyRunnable() {

			@Override
			public void run(Listener listener, ErrorListener errorListener) {
				Api.getTypeSelect(threetypeid, context, listener, errorListener);
			}
		});
		listener.execute(context, errorListener);
	}

	public final void getProductComment(final String productcode,final String talktype,
			final String pageindex, final String Pagesize,
			final AppContext context, Listener listener,
			ErrorListener errorListener) {
		// Same key layout as getProductAdvice but with a different prefix, so advice and comment
		// pages for one product never share an entry.
		listener.setFile("getProductComment_" + productcode + "_" + talktype + "_" + pageindex + "_" + Pagesize);
		listener.setVolleyRunnabel(new VolleyRunnable() {

			@Override
			public void run(Listener listener, ErrorListener errorListener) {
				Api.getProductComment(productcode,talktype, pageindex, Pagesize, context,
						listener, errorListener);
			}
		});
		listener.execute(context, errorListener);
	}

	public final void getUserOrderList(final String state,
			final String selecttype, final String pagesize,
			final String pageindex, final AppContext context,
			Listener listener, ErrorListener errorListener) {
		// Every filter and paging value is in the key, so each page of each filter is cached
		// separately.
		listener.setFile("getUserOrderList_" + state + "_" + selecttype + "_" + pagesize + "_" + pageindex);
		listener.setVolleyRunnabel(new VolleyRunnable() {

			@Override
			public void run(Listener listener, ErrorListener errorListener) {
				Api.getUserOrderList(CacheLoginUtil.getToken(), state,
						selecttype, pagesize, pageindex, context, listener,
						errorListener);
			}
		});
		listener.execute(context, errorListener);
	}

	public final void deleteFavorite(final String productcode,
			final AppContext context, Listener listener,
			ErrorListener errorListener) {
		// deleteFavorite and favorite use keys without the product code, so each call overwrites
		// the previous product's cached response.
		listener.setFile("deleteFavorite");
		listener.setVolleyRunnabel(new VolleyRunnable() {

			@Override
			public void run(Listener listener, ErrorListener errorListener) {
				Api.deleteFavorite(CacheLoginUtil.getToken(), productcode,
						context, listener, errorListener);
			}
		});
		listener.execute(context, errorListener);
	}

	public final void favorite(final String productcode,
			final AppContext context, Listener listener,
			ErrorListener errorListener) {
		listener.setFile("favorite");
		listener.setVolleyRunnabel(new VolleyRunnable() {

			@Override
			public void run(Listener listener, ErrorListener errorListener) {
				Api.favorite(CacheLoginUtil.getToken(), productcode, context,
						listener, errorListener);
			}
		});
		listener.execute(context, errorListener);
	}

	public final void collectionList(final String pageindex,
			final String pagesize, final AppContext context, Listener listener,
			ErrorListener errorListener) {
		listener.setFile("collectionList_" + pageindex + "_" + pagesize);
		listener.setVolleyRunnabel(new VolleyRunnable() {

			@Override
			public void run(Listener listener, ErrorListener errorListener) {
				Api.collectionList(CacheLoginUtil.getToken(), pageindex,
						pagesize, context, listener, errorListener);
			}
		});
		listener.execute(context, errorListener);
	}

	public final void getType(final AppContext context, Listener listener,
			ErrorListener errorListener) {
		listener.setFile("getType");
		listener.setVolleyRunnabel(new VolleyRunnable() {

			@Override
			public void run(Listener listener, ErrorListener errorListener) {
				// getType is served by the product type list request.
				Api.getProductTypeList(context, listener, errorListener);
			}
		});
		listener.execute(context, errorListener);
	}

	/**
	 * Looks up readCache first, then the stored object when offline, else fetches from the network
	 * and saves the result.
	 */
	public void getAllSearch(ApiListner<T> apiListner) {
		this.apiListner = apiListner;
		execute(new RunExcute() {

			@Override
			public Object run() throws AppException {
				String file = "getAllSearch";
				Serializable cacheObj = null;
				// 尝试读取缓存
				cacheObj = context.readCache(file);
				// On an offline miss, readObject may also return null, and complete then receives
				// null with no exception.
				if (cacheObj == null) {
					// 判断网络连接
					if (!context.isNetworkConnected()) {
						cacheObj = context.readObject(file);
					} else {
						// An AppException thrown here skips the save and is reported through
						// execute's catch.
						cacheObj = Api.getSearchAll(context);
						// 存储缓存
						context.saveObject(cacheObj, file);
					}
				}
				return cacheObj;
			}
		});
	}

	public void getProductInfo(final String productcode,
			final AppContext context, final Listener listener,
			final ErrorListener errorListener) {
		// Cached per product code; the customer ID is read once here, before any cache lookup.
		listener.setFile("getProductInfo_" + productcode);
		// 用户ID作为Token传递
		final String Token = CacheLoginUtil.getCacheCustomerId();
		listener.setVolleyRunnabel(new VolleyRunnable() {
			@Override
			public void run(Listener listener, ErrorListener errorListener) {
				Api.getProductInfo(productcode, Token, context, listener,
						errorListener);
			}
		});
		listener.execute(context, errorListener);
	}

	public void getProductListByType(final String ProductCataId,
			final String BrandId, final String price, final String SpecValue2,
			final String SpecValue1, final String keyword, final String order,
			final String pageindex, final String pagesize,
			ApiListner<T> apiListner) {
		this.apiListner = apiListner;
		execute(new RunExcute() {
			@Override
			public Object run() throws AppException {
				// The seven filter strings are joined without separators before hashing, so price
				// "1" with SpecValue2 "23" gives the same key as "12" with "3"; the paging values
				// stay readable in the key.
				String file = "getProductListByType_" + pageindex + "_"
						+ pagesize
						+ "_"
						+ StringUtils.toMd5(ProductCataId + BrandId + price
								+ SpecValue2 + SpecValue1 + keyword + order);
				Serializable cacheObj = null;
				// 尝试读取缓存
				cacheObj = context.readCache(file);
				if (cacheObj != null) {
					return cacheObj;
				}
				// 判断网络连接
				if (!context.isNetworkConnected()) {
					// Offline, the stored object is the fallback; if it is also missing, the
					// method still attempts the network request below.
					cacheObj = context.readObject(file);
				}
				if (cacheObj != null) {
					return cacheObj;
				}
				// The fetched result is saved under the same key so that later readCache or
				// readObject calls can find it.
				cacheObj = (Serializable) Api.getProductListByType(context, ProductCataId,
						BrandId, price, SpecValue2, SpecValue1, keyword, order,
						pageindex, pagesize);
				// 存储缓存
				context.saveObject(cacheObj, file);
				return cacheObj;
			}
		});
	}

	public void getSGList(final int SGTag, final int brandid,
			ApiListner<T> apiListner) {
		this.apiListner = apiListner;
		execute(new RunExcute() {
			@Override
			public Object run() throws AppException {
				// The key holds both int arguments; getBrandContentList below follows the same
				// three-step lookup.
				String file = "getSGList_" + SGTag + "_" + brandid;
				Serializable cacheObj = null;
				// 尝试读取缓存
				cacheObj = context.readCache(file);
				if (cacheObj != null) {
					return cacheObj;
				}
				// 判断网络连接
				if (!context.isNetworkConnected()) {
					cacheObj = context.readObject(file);
				}
				if (cacheObj != null) {
					return cacheObj;
				}
				cacheObj = (Serializable) Api.getSGList(context, SGTag, brandid);
				// 存储缓存
				context.saveObject(cacheObj, file);
				return cacheObj;
			}
		});
	}

	public void getBrandContentList(final int pageindex, final int pagesize,
			ApiListner<T> apiListner) {
		this.apiListner = apiListner;
		execute(new RunExcute() {
			@Override
			public Object run() throws AppException {
				String file = "getBrandContentList_" + pageindex + "_"
						+ pagesize;
				Serializable cacheObj = null;
				// 尝试读取缓存
				cacheObj = context.readCache(file);
				if (cacheObj != null) {
					return cacheObj;
				}
				// 判断网络连接
				if (!context.isNetworkConnected()) {
					cacheObj = context.readObject(file);
				}
				if (cacheObj != null) {
					return cacheObj;
				}
				cacheObj = (Serializable) Api.getBrandContentList(context, pageindex, pagesize);
				// 存储缓存
				context.saveObject(cacheObj, file);
				return cacheObj;
			}
		});
	}

	/**
	 * The task is kept in a field that the worker reads when it starts, so it runs whichever task
	 * was passed to execute most recently.
	 */
	private void execute(RunExcute runExcute) {
		this.runExcute = runExcute;
		ExecutorPools.getInstall().execute(new Runnable() {

			@Override
			public void run() {
				// On AppException, obj stays null, so complete gets a null result together with
				// the stored exception.
				Message msg = new Message();
				try {
					Object obj = LocalApi.this.runExcute.run();
					msg.obj = obj;
					msg.what = 0;
				} catch (AppException e) {
					appException = e;
				}
				// Posting to the main-looper handler moves the callback off the pool thread.
				handler.sendMessage(msg);
			}
		});

	}

	/**
	 * Bound to the main looper at construction, so complete runs on the main thread whatever
	 * thread created this object.
	 */
	public Handler handler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			// The cast is unchecked: a result of the wrong type fails only when the listener uses
			// it.
			apiListner.complete((T) msg.obj, appException);
		}
	};

	public interface ApiListner<T> {
		public void complete(T result, AppException e);
	}

	private interface RunExcute {
		public Object run() throws AppException;
	}

	/**
	 * Callers subclass it and implement onResponseResult; its setters and execute are private but
	 * reachable from LocalApi as a nested class, so only LocalApi's request methods configure it.
	 */
	public abstract static class Listener implements
			Response.Listener<String> {

		private VolleyRunnable volleyRunnable;
		private AppContext appContext;
		/**
		 * The key is used both to replay a cached response and to save new ones; null disables
		 * both, and an empty key disables saving.
		 */
		private String cacheFile;

		private void setVolleyRunnabel(VolleyRunnable volleyRunnable) {
			this.volleyRunnable = volleyRunnable;
		}

		private void setFile(String cacheFile) {
			this.cacheFile = cacheFile;
		}

		// 处理Handler 缓存
		private android.os.Handler volleyhandler = new android.os.Handler(
				Looper.getMainLooper()) {

			@Override
			public void handleMessage(Message msg) {
				String cacheObj = (String) msg.obj;
				// A non-empty cached string is replayed as a fresh response, which also saves it
				// again under the same key; an empty or missing one triggers the real request even
				// though the device was offline.
				if (StringUtils.isNotEmpty(cacheObj)) {
					onResponse(cacheObj);
				} else {
					if (volleyRunnable != null) {
						volleyRunnable.run(Listener.this, errorListener);
					}
				}
			}
		};
		/**
		 * Declared after volleyhandler, but read only when a message arrives, after execute has
		 * set it.
		 */
		private ErrorListener errorListener;

		/**
		 * Must run after setFile and setVolleyRunnabel, since both the offline lookup and the
		 * network call read those fields.
		 */
		private void execute(final AppContext context,
				ErrorListener errorListener) {
			appContext = context;
			this.errorListener = errorListener;
			if (!context.isNetworkConnected()) {
				ExecutorPools.getInstall().execute(new Runnable() {

					@Override
					public void run() {
						// The cast assumes the entry under this key is a String.
						String cacheObj = null;
						if (cacheFile != null)
							cacheObj = (String) appContext
									.readCache(cacheFile);
						Message msg = new Message();
						msg.obj = cacheObj;
						volleyhandler.sendMessage(msg);
					}
				});
			} else {
				// When online, the request starts on the calling thread without checking the
				// cache.
				if (volleyRunnable != null) {
					volleyRunnable.run(this, errorListener);
				}
			}
		}

		@Override
		public void onResponse(String stringObject) {
			JSONObject jsonObject = null;
			if (StringUtils.isNotEmpty(stringObject)) {
				// Saving happens before parsing, so a body that fails to parse is still cached and
				// will be replayed offline.
				if (StringUtils.isNotEmpty(cacheFile)) {
					appContext.saveObject(stringObject.toString(), cacheFile);
				}
				try {
					jsonObject = new JSONObject(
							JSONUtil.convertStandardJSONString(stringObject));
				} catch (JSONException e) {
					new AppException((byte) 8, 0, e);
				}
			}
			// Called once per response, with null when the body is empty or not valid JSON, so
			// implementations must handle null.
			onResponseResult(jsonObject);
		}

		public abstract void onResponseResult(JSONObject jsonObject);
	}

	/**
	 * Carries the request so it can run either immediately or after an offline cache miss.
	 */
	private interface VolleyRunnable {
		public void run(Listener listener, ErrorListener errorListener);
	}
}
