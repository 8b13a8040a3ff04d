/*
 * Static helpers that build Intents and start screens from a given Activity. The extra key names
 * they set must match what each target screen reads. toScroolAction and toCmsView turn a type code
 * from a banner image or a CMS module into one of these helpers. Code 1 opens a topic list, 2
 * goods detail, 3 a brand product list and 4 a web page. Code 5 opens a signed web page, or the
 * login screen when the user is logged out. Code 6 opens flash-sale goods detail, and CMS code 7
 * opens a product list. Picture paths are prefixed with a fixed image host before they are passed
 * on.
 */
package com.cynonor.view.ui;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.cynonor.view.AppContext;
import com.cynonor.view.bean.CmsModule;
import com.cynonor.view.bean.ScrollImage;
import com.cynonor.view.cache.CacheLoginUtil;
import com.cynonor.view.common.StringUtils;

/**
 * 页面跳转
 */
public final class GoToActivity {

	//跳转到经销商品牌列表
	public static void toBrandListActivity(Activity activity){
		Intent intent = new Intent(activity, BrandSaleListActivity.class);
		activity.startActivity(intent);
	}
	
	
	/**
	 * brandId and productCataId are added only when non-empty, so the target sees them as absent
	 * rather than blank. The activity type is passed as text, and TYPE_GOODS is always 0.
	 */
	public static final void toBrandList(Activity activity, String ProductCataId,
			String brandId, String activityType, String title) {
		Intent intent = new Intent();
		if (!TextUtils.isEmpty(brandId)) {
			intent.putExtra("brandId", brandId);
		}
		if (!TextUtils.isEmpty(ProductCataId)) {
			intent.putExtra("productCataId", ProductCataId);
		}
		intent.putExtra("ActivityType", activityType);
		intent.putExtra("Title", title);

		intent.putExtra("TYPE_GOODS", 0);
		intent.setClass(activity, ProductListActivity.class);
		activity.startActivity(intent);
	}

	public static final void toHongbao(Activity activity, String url, String title,
			String picUrl) {
		AppContext application = (AppContext) activity.getApplication();
		// The key is the MD5 of the customer id placed between fixed strings, lowercased. It is
		// appended with the id and type=app, using ? or & depending on whether the URL already has
		// a query. For example, "a.html" becomes "a.html?cId=42&type=app&key=…".
		String customerId = CacheLoginUtil.getCacheCustomerId();
		String key = StringUtils.toMd5("SALT_PLACEHOLDER" + customerId + "app"
				+ "SALT_PLACEHOLDER");
		toNormalWeb(
				activity,
				url.contains("?") ? url + "&cId=" + customerId + "&type=app&key="
						+ key.toLowerCase() : url + "?cId=" + customerId
						+ "&type=app&key=" + key.toLowerCase(), title, picUrl);
	}
	
	public static final void toScroolAction(Activity activity,
			ScrollImage scrollImage) {
		
		// The literal is compared against the code, so a null or unknown code matches no branch
		// and nothing is opened.
		if ("1".equals(scrollImage.getToCode())) {
			toZhuanti(activity, scrollImage.getURLaddress(),
					scrollImage.getTitle());
		} else if ("2".equals(scrollImage.getToCode())) {
			toGoodsDetail(activity, scrollImage.getURLaddress());
		} else if ("3".equals(scrollImage.getToCode())) {
			toBrandList(activity, null, scrollImage.getURLaddress(), "3",
					scrollImage.getTitle());
		} else if ("4".equals(scrollImage.getToCode())) {
			toWeb(activity, scrollImage.getURLaddress(),
					scrollImage.getTitle(),
					"http://img5.store.example" + scrollImage.getPicURL());
		} else if ("5".equals(scrollImage.getToCode())) {
			if (CacheLoginUtil.isLogin()) {
				toHongbao(activity, scrollImage.getURLaddress(),
						scrollImage.getTitle(),
						"http://img5.store.example" + scrollImage.getPicURL());
			} else {
				toLogin(activity);
			}
		} else if ("6".equals(scrollImage.getToCode())) {
			// The discount info is split on underscores. "F_C_T" gives flashId F, code C and tag
			// T. Two parts give no tag, and any other part count opens nothing.
			String[] params = scrollImage.getDiscountInfo().split("_");
			if (params.length == 3) {
				toGoodsDetail(activity, params[1], params[0], "http://img5.store.example"
						+ scrollImage.getPicURL(), params[2]);
			} else if (params.length == 2) {
				toGoodsDetail(activity, params[1], params[0], "http://img5.store.example"
						+ scrollImage.getPicURL(), null);
			}
		}
	
	}
	public final static void toCmsView(Activity activity, CmsModule cmsModule) {
		// A null or empty type does nothing. A non-empty type must be numeric text for
		// Integer.valueOf.
		if (TextUtils.isEmpty(cmsModule.getActivityType())) {
			return;
		}
		switch (Integer.valueOf(cmsModule.getActivityType())) {
		case 1:
			toZhuanti(activity, cmsModule.getURLaddress(), cmsModule.getTitle());
			break;
		case 2:
			toGoodsDetail(activity, cmsModule.getURLaddress());
			break;
		case 3:
			toBrandList(activity, null, cmsModule.getURLaddress(), "3",
					cmsModule.getTitle());
			break;
		case 4:
			toWeb(activity, cmsModule.getURLaddress(), cmsModule.getTitle(),
					"http://img5.store.example" + cmsModule.getPicURL());
			break;
		case 5: {
			AppContext application = (AppContext) activity.getApplication();
			// Only logged-in users get the signed page, because toHongbao reads the cached
			// customer id.
			if (CacheLoginUtil.isLogin()) {
				toHongbao(activity, cmsModule.getURLaddress(),
						cmsModule.getTitle(),
						"http://img5.store.example" + cmsModule.getPicURL());
			} else {
				toLogin(activity);
			}
		}
			break;
		case 6:
			String[] params = cmsModule.getDiscountInfo().split("_");
			if (params.length == 3) {
				toGoodsDetail(activity, params[1], params[0], "http://img5.store.example"
						+ cmsModule.getPicURL(), params[2]);
			} else if (params.length == 2) {
				toGoodsDetail(activity, params[1], params[0], "http://img5.store.example"
						+ cmsModule.getPicURL(), null);
			}
			break;
		case 7:
			// The module's address is passed as the second argument, with an empty first argument
			// and a null last argument.
			ProductListActivity.toActivity(activity, "",
					cmsModule.getURLaddress(), null);
			break;
		default:
			break;
		}

	}

	public static final void toLogin(Activity activity) {
		Intent loginIntent = new Intent();
		loginIntent.setClass(activity, LoginActivity.class);
		activity.startActivity(loginIntent);
	}

	public static final void toZhuanti(Activity activity, String ZhuantiId,
			String title) {
		Intent intent = new Intent();
		intent.putExtra("ZhuantiId", ZhuantiId);
		intent.putExtra("Title", title);
		intent.setClass(activity, ZhuantiListActivity.class);
		activity.startActivity(intent);
	}

	/**
	 * Uses the same extra keys ("weburl", "title", "imageUrl") that FragmentActiveWeb reads from
	 * its arguments.
	 */
	public static final void toWeb(Activity activity, String url, String title,
			String imageUrl) {
		Intent intent = new Intent(activity, ActiveWebActivity.class);
		intent.putExtra("weburl", url);
		intent.putExtra("title", title);
		intent.putExtra("imageUrl", imageUrl);
		activity.startActivity(intent);
	}

	
    public static final void toNormalWeb(Activity activity, String url, String title,
			String imageUrl) {
		// Sends the same extras as toWeb but opens a different screen; toHongbao uses this one.
		Intent intent = new Intent(activity, ActiveWebNormalActivity.class);
		intent.putExtra("weburl", url);
		intent.putExtra("title", title);
		intent.putExtra("imageUrl", imageUrl);
		activity.startActivity(intent);
	}
    
	public static final void toGoodsDetail(Activity activity, String code) {
		Intent intent = new Intent(activity, GoodsDetailActivity.class);
		// FLAG_ACTIVITY_BROUGHT_TO_FRONT is set, replacing any other flags on the intent.
		intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		intent.putExtra("code", code);
		activity.startActivity(intent);
	}

	/**
	 * Adds the flash-sale extras to the plain goods-detail launch. flashTag may be null when the
	 * discount info had only two parts.
	 */
	public static final void toGoodsDetail(Activity activity, String code,
			String flashId, String imgurl, String flashTag) {
		Intent intent = new Intent(activity, GoodsDetailActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
		intent.putExtra("code", code);
		intent.putExtra("FlashID", flashId);
		intent.putExtra("imgurl", imgurl);
		intent.putExtra("flashtype", flashTag);
		activity.startActivity(intent);
	}
	public static final void toSearcher(Activity activity){
		Intent intent=new Intent(activity,SearchActivtiy.class);
		activity.startActivity(intent);
	}
	public static final void toWineIdentifyActivity(Activity activity){
		Intent intent=new Intent(activity,WineIdentifyActivity.class);
		activity.startActivity(intent);
	}
	 public static final void toShakeActivity(Activity activity){
		 activity.startActivity(new Intent(activity,ShakeActivity.class));
	 }
	
}
