/*
 * Wraps each backend call the shop app makes in a static method. Each method packs its arguments,
 * plus any fixed values, into a new HttpApiParams under the key names the server expects. It then
 * picks a host constant and a method name and passes them to HttpApiClient.getVolleyJsonRequest,
 * which reports the reply to the caller's Listener or ErrorListener. A few overloads instead wait
 * on HttpApiClient.httGet, check the HttpApiHeader code and turn a JSON array into bean objects,
 * raising AppException on failure. The image helpers show a placeholder while BitmapDownloaderTask
 * runs, and getImg keeps a file cache on external storage keyed by the MD5 of the image path.
 */
package com.cynonor.view.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import cn.brisarex.http.Response.ErrorListener;
import cn.brisarex.http.Response.Listener;

import com.cynonor.view.AppContext;
import com.cynonor.view.AppException;
import com.cynonor.view.bean.AllSearch;
import com.cynonor.view.bean.BrandSale;
import com.cynonor.view.bean.FlashShopping;
import com.cynonor.view.bean.Goods;
import com.cynonor.view.cache.CacheLoginUtil;
import com.cynonor.view.common.AsyncDrawable;
import com.cynonor.view.common.BitmapDownloaderTask;
import com.cynonor.view.common.ImageUtils;
import com.cynonor.view.common.StringUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Api接口
 */
public class Api {
	private static final String TEST_HOST = "api2.shop.example";
	private static final String TEST_HOST1 = "api1.shop.example";
    
	/**
	 * Each method fixes its own host in its body. HOST_1 serves mostly order, cart and coupon
	 * calls, plus getSGList and the third-party login. HOST_2 serves the catalog, CMS, account,
	 * address and favorite calls. HOST_MALL is used only by promotionAction. To move an endpoint
	 * to another host, edit the call that names it.
	 */
	private static final String HOST_1 = "api1.shop.example";
	private static final String HOST_2 = "api2.shop.example";
	private static final String HOST_MALL="mall.shop.example";
	public static final String VERSION = "3";
	
	public final static String HTTP_IMAGE_1 = "http://img1.shopcdn.example/";
	/**
	 * Base URL that getApiBrandSaleImg hands to downloadImg. getImg joins a base and a path with
	 * exactly one slash whether or not the base ends in one, so this value works with or without
	 * the trailing slash.
	 */
	public final static String HTTP_IMAGE_5 = "http://img5.shop.example";
	/**
	 * 获取自动登录到媒体方app接口
	 *  
	 * @param appid
	 *            
	 * @param appContext
	 *            全局信息
	 * @param listener
	 * @param errorListener
	 */
	public static final void gdtApp(String appid,AppContext appContext, Listener<String> listener, ErrorListener errorListener) {
		// The host argument here is not one of the host constants: it is a host-plus-path string
		// built by appending appid, and the method name is "conv". The parameter set stays empty.
		HttpApiParams apiParams = new HttpApiParams();
		HttpApiClient.getVolleyJsonRequest(appContext, "t.gdt.qq.com/conv/app/"+appid, "conv", apiParams, listener, errorListener);
    }
	
	/**
     * 获取验证码的url
     * 
     * @return
     */
	public final static String getCheckCodeUrl() {
		// Builds the captcha image URL itself instead of going through HttpApiClient. The device's
		// Android ID goes in as Guid. The current time in milliseconds is appended as a bare query
		// item, so two calls give different URLs unless they fall in the same millisecond.
		// AppContext.appContext must already be set, or the getAndroidId call fails with
		// NullPointerException.
		return "http://api2.shop.example/handle/RegImgCode.ashx?Guid=" + AppContext.appContext.getAndroidId()+"&"+ System.currentTimeMillis();
	}
	
	/**
     * 根据分类获取品牌
     * 
     * @param appContext
     *            全局信息
     * @param listener
     * @param errorListener
     */
	public static final void getProductTypeByFilter(AppContext appContext, Listener<String> listener, ErrorListener errorListener) {
		// No parameters are added, so every call sends the same request to getProductTypeByFilter
		// on HOST_2.
		HttpApiParams apiParams = new HttpApiParams();
		HttpApiClient.getVolleyJsonRequest(appContext, HOST_2, "getProductTypeByFilter", apiParams, listener, errorListener);
	}
	
	
	/**
     * 第三方账号登录接口
     * 
     * @param userName
     *            登录名
     * @param headIMG
     * @param nickName
     * @param appContext
     *            全局信息
     * @param listener
     * @param errorListener
     */
    public static final void loginMemoryMasterUser(String userName,String headIMG,String nickName,AppContext appContext, Listener<String> listener,ErrorListener errorListener) {
    	// sitetype "2" and loginType "2" are sent on every call, and headPic and nickName come
    	// from the arguments. This request goes to "loginUser" on HOST_1. loginUser sends userid
    	// and password to the same method name on HOST_2, so the two logins differ by host and by
    	// keys.
    	HttpApiParams apiParams = new HttpApiParams();
		apiParams.addParams("userName", userName);
		apiParams.addParams("sitetype","2");
		apiParams.addParams("loginType", "2");
		apiParams.addParams("headPic", headIMG);
		apiParams.addParams("nickName", nickName);
		HttpApiClient.getVolleyJsonRequest(appContext, HOST_1, "loginUser",apiParams, listener, errorListener);
	}
	
    /**
     * 获取商品促销信息
     * 
     * @param productid
     * @param appContext
     *            全局信息
     * @param listener
     * @param errorListener
     */
    public static final void promotionAction(String productid,AppContext appContext,Listener<String> listener,ErrorListener errorListener) {
       // The only call that uses HOST_MALL. Its method name is a path ending in a handler file,
       // not a bare name as in the other methods, and productid is its single key.
       HttpApiParams apiParams = new HttpApiParams();
       apiParams.addParams("productid", productid);
       HttpApiClient.getVolleyJsonRequest(appContext, HOST_MALL, "PromotionAction/PromotionToJsonApi.ashx", apiParams, listener, errorListener);
	}
	/**
	 * 账号自动登录商城
	 * 
	 * @param userid
	 * @param from
	 * @param appContext
	 * @param listener
	 * @param errorListener
	 */
	public static final void loginUserToOther(String userid,String from,AppContext appContext, Listener<String> listener,ErrorListener errorListener) {
		// userid and from are passed through unchanged to HOST_2. No token is sent, unlike the
		// order calls on HOST_1.
		HttpApiParams apiParams = new HttpApiParams();
		apiParams.addParams("userid", userid);
		apiParams.addParams("from", from);
		HttpApiClient.getVolleyJsonRequest(appContext, HOST_2, "loginUserToOther",apiParams, listener, errorListener);
		
	}
	
	/**
	 * 获取筛选条件信息
	 * 
	 * @param threetypeid
	 * @param appContext
	 * @param listener
	 * @param errorListener
	 */
	public static final void getTypeSelect(String threetypeid,AppContext appContext, Listener<String> listener,ErrorListener errorListener) {
		// threetypeid is handed to addParams as given. A null argument is not filtered out here,
		// so how it is sent depends on HttpApiParams.
		HttpApiParams apiParams = new HttpApiParams();
		apiParams.addParams("threetypeid", threetypeid);
		HttpApiClient.getVolleyJsonRequest(appContext, HOST_2, "getTypeSelect", apiParams, listener, errorListener);
		
	}
	
	/**
	 * 搜索关键字自动提示
	 * 
	 * @param keyword_rukou
	 * @param appContext
	 * @param listener
	 * @param errorListener
	 */
	public static final void getProductAutocomplete(String keyword_rukou,AppContext appContext, Listener<String> listener,ErrorListener errorListener) {
		HttpApiParams apiParams = new HttpApiParams();
		// The local name is keyword_rukou, but the wire key is keyword, the same key the
		// synchronous getProductListByType uses for its search term.
		apiParams.addParams("keyword", keyword_rukou);
		HttpApiClient.getVolleyJsonRequest(appContext, HOST_2, "getProductAutocomplete", apiParams, listener, errorListener);
		
	}
	
	/**
	 * 获取商品咨询列表
	 * 
	 * @param productcode
	 * @param talktype
	 * @param pageindex
	 * @param Pagesize
	 * @param appContext
	 * @param listener
	 * @param errorListener
	 */
	public static final void getProductAdvice(String productcode,String talktype ,String pageindex,String Pagesize,AppContext appContext, Listener<String> listener,ErrorListener errorListener) {
		// The paging key is spelled Pagesize with a capital P, while collectionList and
		// getProductListByType send pagesize. Keep each key exactly as written per method, since
		// the methods do not share spellings.
		HttpApiParams apiParams = new HttpApiParams();
		apiParams.addParams("productcode", productcode);
		apiParams.addParams("talktype", talktype);
		apiParams.addParams("pageindex", pageindex);
		apiParams.addParams("Pagesize", Pagesize);
		HttpApiClient.getVolleyJsonRequest(appContext, HOST_2, "getProductAdvice", apiParams, listener, errorListener);
		
	}
	
	 /**
     * 再次购买
     * 
     * @param userId
     *            用户
     * @param orderid
     *            订单
     * @param appContext
     *            全局信息
     * @param listener
     * @param errorListener
     */
	public static final void OrderBuyAgain(String userId,String orderid,AppContext appContext, Listener<String> listener, ErrorListener errorListener) {
		// Sends userId and orderid to OrderBuyAgain on HOST_1. The reply or failure arrives only
		// through the two listeners; nothing is returned here.
		HttpApiParams apiParams = new HttpApiParams();
		apiParams.addParams("userId", userId);
		apiParams.addParams("orderid", orderid);
		HttpApiClient.getVolleyJsonRequest(appContext, HOST_1, "OrderBuyAgain", apiParams, listener, errorListener);
		
	}
	
	/**
	 * 获取商品评论列表
	 * 
	 * @param productcode
	 * @param talktype
	 * @param pageindex
	 * @param Pagesize
	 * @param appContext
	 * @param listener
	 * @param errorListener
	 */
	public static final void getProductComment(String productcode,String talktype ,String pageindex,String Pagesize,AppContext appContext, Listener<String> listener,ErrorListener errorListener) {
		// Same four keys as getProductAdvice, including the capital-P Pagesize; only the method
		// name differs. A change to the paging keys therefore has to be made in both.
		HttpApiParams apiParams = new HttpApiParams();
		apiParams.addParams("productcode", productcode);
		apiParams.addParams("talktype", talktype);
		apiParams.addParams("pageindex", pageindex);
		apiParams.addParams("Pagesize", Pagesize);
		HttpApiClient.getVolleyJsonRequest(appContext, HOST_2, "getProductComment", apiParams, listener, errorListener);
	}
	
	
	/**
	 * 取消订单
	 * @param token
	 * @param orderid
	 * @param appContext
	 * @param listener
	 * @param errorListener
	 */
	public static final void cancelOrder(String token, String orderid, AppContext appContext, Listener<String> listener, ErrorListener errorListener) {
		// cancelOrder identifies the user by token. The order.* calls below instead send an order
		// guid under the key userId.
		HttpApiParams apiParams = new HttpApiParams();
		apiParams.addParams("token", token);
		apiParams.addParams("orderid", orderid);
		HttpApiClient.getVolleyJsonRequest(appContext, HOST_1, "cancelOrder", apiParams, listener, errorListener);
	}
	
	/**
	 * 保存订单的发票
	 * @param orderGuid
	 * @param InvoiceCId 发票内容
	 * @param Invoice 发票类型
	 * @param InvoiceTitle 发票抬头
	 * @param appContext
	 * @param listener
	 * @param errorListener
	 */
	public static final void saveReceipt(String orderGuid, String InvoiceCId, String Invoice, String InvoiceTitle, AppContext appContext, Listener<String> listener, ErrorListener errorListener) {
		// Argument names and wire keys differ. orderGuid goes out as userId, InvoiceCId as
		// content, Invoice as loop and InvoiceTitle as name. Callers must pass values by position,
		// not by matching key names.
		HttpApiParams apiParams = new HttpApiParams();
		apiParams.addParams("userId", orderGuid);
		apiParams.addParams("content", InvoiceCId);
		apiParams.addParams("loop", Invoice);
		apiParams.addParams("name", InvoiceTitle);
		HttpApiClient.getVolleyJsonRequest(appContext, HOST_1, "order.saveReceipt", apiParams, listener, errorListener);
	}
	
	/**
	 * 提交订单
	 * @param orderGuid
	 * @param appContext
	 * @param listener
	 * @param errorListener
	 */
	public static final void submitOrder(String orderGuid, AppContext appContext, Listener<String> listener, ErrorListener errorListener) {
		// Besides the order guid under userId, three fixed values are attached: Versions "1",
		// OrderChannel read from appContext.CHANNEL at call time, and OrderChannelPlat "2".
		// payConfirm, deliveryConfirm and checkAddress send the same OrderChannelPlat "2".
		HttpApiParams apiParams = new HttpApiParams();
		apiParams.addParams("userId", orderGuid);
		apiParams.addParams("Versions", "1");
		apiParams.addParams("OrderChannel", appContext.CHANNEL);
		apiParams.addParams("OrderChannelPlat", "2");
		HttpApiClient.getVolleyJsonRequest(appContext, HOST_1, "order.submitOrder", apiParams, listener, errorListener);
	}
	
	/**
	 * 选择支付方式
	 * @param orderGuid
	 * @param checkWay 支付网关
	 * @param checkWaySub 支付渠道
	 * @param appContext
	 * @param listener
	 * @param errorListener
	 */
	public static final void payConfirm(String orderGuid, String checkWay, String checkWaySub, AppContext appContext, Listener<String> listener, ErrorListener errorListener) {
		// checkWay and checkWaySub are passed through as given. The order guid again travels under
		// userId, and OrderChannelPlat stays "2" as in the other order.* steps.
		HttpApiParams apiParams = new HttpApiParams();
		apiParams.addParams("userId", orderGuid);
		apiParams.addParams("checkWay", checkWay);
		apiParams.addParams("checkWaySub", checkWaySub);
		apiParams.addParams("OrderChannelPlat", "2");
		HttpApiClient.getVolleyJsonRequest(appContext, HOST_1, "order.payConfirm", apiParams, listener, errorListener);
	}
	/**
	 * 取消优惠券
	 * @param token
	 * @param appContext
	 * @param listener
	 * @param errorListener
	 */
	public static final void requesetCancelCoupen(String token, AppContext appContext, Listener<String> listener, ErrorListener errorListener) {
		// Only the token is sent, with no card number. requesetUseCoupen adds cardNum to the same
		// shape.
		HttpApiParams apiParams = new HttpApiParams();
		apiParams.addParams("token", token);
		HttpApiClient.getVolleyJsonRequest(appContext, HOST_1, "requesetCancelCoupen", apiParams, listener, errorListener);
	}
	
	/**
	 * 优惠券使用请求
	 * @param token
	 * @param cardNum
	 * @param appContext
	 * @param listener
	 * @param errorListener
	 */
	public static final void requesetUseCoupen(String token, String cardNum, AppContext appContext, Listener<String> listener, ErrorListener errorListener) {
		// cardNum is the same key activeCoupen uses for its cpcCode argument.
		HttpApiParams apiParams = new HttpApiParams();
		apiParams.addParams("token", token);
		apiParams.addParams("cardNum", cardNum);
		HttpApiClient.getVolleyJsonRequest(appContext, HOST_1, "requesetUseCoupen", apiParams, listener, errorListener);
	}
	
	/**
	 * 选择配送方式
	 * @param orderGuid
	 * @param typeid
	 * @param typeTime
	 * @param appContext
	 * @param listener
	 * @param errorListener
	 */
	public static final void deliveryConfirm(String orderGuid, String typeid, String typeTime, AppContext appContext, Listener<String> listener, ErrorListener errorListener) {
		// The arguments come in the order typeid, typeTime. Both are plain strings passed straight
		// through, so a call site that swaps them still compiles. OrderChannelPlat is fixed at
		// "2".
		HttpApiParams apiParams = new HttpApiParams();
		apiParams.addParams("userId", orderGuid);
		apiParams.addParams("typeTime", typeTime);
		apiParams.addParams("typeid", typeid);
		apiParams.addParams("OrderChannelPlat", "2");
		HttpApiClient.getVolleyJsonRequest(appContext, HOST_1, "order.deliveryConfirm", apiParams, listener, errorListener);
	}
	/**
	 * 选择配送地址
	 * @param orderGuid
	 * @param AddressId
	 * @param appContext
	 * @param listener
	 * @param errorListener
	 */
	public static final void checkAddress(String orderGuid, String AddressId, AppContext appContext, Listener<String> listener, ErrorListener errorListener) {
		// The argument AddressId is sent under the lower-case key addressId, next to the order
		// guid under userId.
		HttpApiParams apiParams = new HttpApiParams();
		apiParams.addParams("userId", orderGuid);
		apiParams.addParams("addressId", AddressId);
		apiParams.addParams("OrderChannelPlat", "2");
		HttpApiClient.getVolleyJsonRequest(appContext, HOST_1, "order.checkAddress", apiParams, listener, errorListener);
	}
	
	
	/**
	 * 同种产品
	 * 
	 * @param id
	 * @param token
	 * @param appContext
	 * @param listener
	 * @param errorListener
	 */
	public static final void getSameTypeProduct(String id,String token, AppContext appContext, Listener<String> listener, ErrorListener errorListener) {
		HttpApiParams apiParams = new HttpApiParams();
		// TextUtils.isEmpty is true for both null and a zero-length string. A caller without a
		// token therefore sends only productcode, while a logged-in caller adds token as well.
		if(!TextUtils.isEmpty(token)){
		apiParams.addParams("token", token);
		}
		apiParams.addParams("productcode", id);
		HttpApiClient.getVolleyJsonRequest(appContext, HOST_2, "getSameTypeProduct", apiParams, listener, errorListener);
	}
	
	/**
	 * 订单列表
	 * 
	 * @param usr_id
	 * @param appContext
	 * @param listener
	 * @param errorListener
	 */
	public static final void getOrderList(String usr_id, AppContext appContext, Listener<String> listener, ErrorListener errorListener) {
		HttpApiParams apiParams = new HttpApiParams();
		// usr_id goes out under userId, the key the cart calls also use, against method
		// "order.getList" on HOST_1.
		apiParams.addParams("userId", usr_id);
		HttpApiClient.getVolleyJsonRequest(appContext, HOST_1, "order.getList", apiParams, listener, errorListener);
	}
	
	/**
	 * 购物车小图标，显示活动提醒
	 * 
	 * @param usr_id
	 * @param appContext
	 * @param listener
	 * @param errorListener
	 */
	public static final void BodyActivityMsg(String usr_id, AppContext appContext, Listener<String> listener, ErrorListener errorListener) {
		HttpApiParams apiParams = new HttpApiParams();
		// Same one-key shape as getOrderList and vailCart; only the method name differs.
		apiParams.addParams("userId", usr_id);
		HttpApiClient.getVolleyJsonRequest(appContext, HOST_1, "BodyActivityMsg", apiParams, listener, errorListener);
	}
	
	/**
	 * 购物车信息
	 * 
	 * @param usr_id
	 * @param appContext
	 * @param listener
	 * @param errorListener
	 */
	public static final void vailCart(String usr_id, AppContext appContext, Listener<String> listener, ErrorListener errorListener) {
		HttpApiParams apiParams = new HttpApiParams();
		// Sends userId to "ShoppingCart.vailCart". getShoppingCartList uses the same key against
		// "ShoppingCart.getList".
		apiParams.addParams("userId", usr_id);
		HttpApiClient.getVolleyJsonRequest(appContext, HOST_1, "ShoppingCart.vailCart", apiParams, listener, errorListener);
	}
	
	/**
	 * 根据订单id,得到订单详细:getUserOrderInfo
	 * 
	 * @param token
	 * @param orderid
	 * @param appContext
	 * @param listener
	 * @param errorListener
	 */
	public static final void getUserOrderInfo(String token,String orderid, AppContext appContext, Listener<String> listener, ErrorListener errorListener) {
		HttpApiParams apiParams = new HttpApiParams();
		// token and orderid are the same pair getOrderOrderProcessing sends to HOST_1.
		apiParams.addParams("token", token);
		apiParams.addParams("orderid", orderid);
		HttpApiClient.getVolleyJsonRequest(appContext, HOST_1, "getUserOrderInfo", apiParams, listener, errorListener);
	}
	
	/**
	 * 个人信息
	 * 
	 * @param token
	 * @param appContext
	 * @param listener
	 * @param errorListener
	 */
	public static void getUserinfo(String token, AppContext appContext,	Listener<String> listener, ErrorListener errorListener) {
		HttpApiParams apiParams = new HttpApiParams();
		// The token is the only key, sent to getUserinfo on HOST_2.
		apiParams.addParams("token", token);
		HttpApiClient.getVolleyJsonRequest(appContext, HOST_2, "getUserinfo", apiParams, listener, errorListener);
	}
	
	/**
	 * 会员登录接口
	 * 
	 * @param username
	 *            登录名
	 * @param password
	 *            密码
	 * @param appContext
	 *            全局信息
	 * @param listener
	 * @param errorListener
	 */
	public static final void loginUser(String username, String password, AppContext appContext, Listener<String> listener, ErrorListener errorListener) {
		HttpApiParams apiParams = new HttpApiParams();
		// username goes out as userid, the key regUser also uses. This is the HOST_2 "loginUser",
		// not the third-party one on HOST_1.
		apiParams.addParams("userid", username);
		apiParams.addParams("password", password);
		HttpApiClient.getVolleyJsonRequest(appContext, HOST_2, "loginUser", apiParams, listener, errorListener);
	}
	/**
	 * 获取专题列表数据
	 * 
	 * @param zhuanti
	 *            
	 * @param pageindex
	 * @param appContext
	 *            全局信息
	 * @param listener
	 * @param errorListener
	 */
	public static final void getZhuanTiInfo(String zhuanti, String pageindex, AppContext appContext, Listener<String> listener, ErrorListener errorListener) {
		HttpApiParams apiParams = new HttpApiParams();
		// pageindex arrives as a string, so callers format the page number themselves; for
		// example, page 2 is passed as "2".
		apiParams.addParams("pageindex", pageindex);
		apiParams.addParams("zhuanti", zhuanti);
		HttpApiClient.getVolleyJsonRequest(appContext, HOST_2, "getZhuanTiInfo", apiParams, listener, errorListener);
	}
	
	/**
	 * 会员注册接口
	 * 
	 * @param username
	 *            登录名
	 * @param password
	 *            密码
	 * @param mobile
	 * @param code
	 * @param appContext
	 *            全局信息
	 * @param listener
	 * @param errorListener
	 */
	public static final void regUser(String username, String password,
			String mobile, String code, AppContext appContext, Listener<String> listener, ErrorListener errorListener) {
		HttpApiParams apiParams = new HttpApiParams();
		// userid and password use the same keys as loginUser; mobile and code are added after
		// them.
		apiParams.addParams("userid", username);
		apiParams.addParams("password", password);
		apiParams.addParams("mobile", mobile);
		apiParams.addParams("code", code);
		HttpApiClient.getVolleyJsonRequest(appContext, HOST_2, "regUser", apiParams, listener, errorListener);

	}

	/**
	 * 个人中心，全部订单
	 * 
	 * @param userid
	 * @param appContext
	 * @param listener
	 * @param errorListener
	 */
	public static final void getUserOrderList(String userid, String state,
			String selecttype, String pagesize, String pageindex,
			AppContext appContext, Listener<String> listener, ErrorListener errorListener) {
		HttpApiParams apiParams = new HttpApiParams();
		// The userid argument is sent under the key token. pagesize, state, selecttype and
		// pageindex follow unchanged to getUserOrderList on HOST_1.
		apiParams.addParams("token", userid);
		apiParams.addParams("pagesize", pagesize);
		apiParams.addParams("state", state);
		apiParams.addParams("selecttype", selecttype);
		apiParams.addParams("pageindex", pageindex);
		HttpApiClient.getVolleyJsonRequest(appContext, HOST_1,"getUserOrderList", apiParams, listener, errorListener);

	}

	/**
	 * 发送手机验证码
	 * 
	 * @param mobile
	 * @param code
	 * @param appContext
	 * @param listener
	 * @param errorListener
	 */
	public static final void sendPhoneMail(String mobile, String code,
			AppContext appContext, Listener<String> listener,

			ErrorListener errorListener) {
		HttpApiParams apiParams = new HttpApiParams();
		// code is sent under the key bussinessCode, spelled as written.
		apiParams.addParams("mobile", mobile);
		apiParams.addParams("bussinessCode", code);
		HttpApiClient.getVolleyJsonRequest(appContext, HOST_2,
				"sendPhoneMail", apiParams, listener, errorListener);

	}

	/**
	 * 找回密码时，发送手机验证码
	 * 
	 * @param mobile
	 * @param appContext
	 * @param listener
	 * @param errorListener
	 */
	public static final void findPwdSendPhoneMail(String mobile,
			AppContext appContext, Listener<String> listener,
			ErrorListener errorListener) {
		HttpApiParams apiParams = new HttpApiParams();
		// Only the mobile number is sent. NewSendPhoneFindPwd also sends a guid and an image code.
		apiParams.addParams("mobile", mobile);
		HttpApiClient.getVolleyJsonRequest(appContext, HOST_2,
				"findPwdSendPhoneMail", apiParams, listener, errorListener);

	}

	/**
	 * 重置密码提交
	 * 
	 * @param mobile
	 * @param password
	 * @param code
	 * @param appContext
	 * @param listener
	 * @param errorListener
	 */
	public static final void forgetPwd(String mobile, String password,
			String code, AppContext appContext, Listener<String> listener,
			ErrorListener errorListener) {
		HttpApiParams apiParams = new HttpApiParams();
		// password is sent under newPwd, together with mobile and code.
		apiParams.addParams("mobile", mobile);
		apiParams.addParams("newPwd", password);
		apiParams.addParams("code", code);
		HttpApiClient.getVolleyJsonRequest(appContext, HOST_2, "forgetPwd",
				apiParams, listener, errorListener);

	}

	/**
	 * 根据用户获取用户的优惠券信息列表
	 * 
	 * @param token
	 * @param appContext
	 * @param listener
	 * @param errorListener
	 */
	public static final void requestCoupenListByToken(String token,
			AppContext appContext, Listener<String> listener,
			ErrorListener errorListener) {
		HttpApiParams apiParams = new HttpApiParams();
		// Sends only the token. NewCoupenListByToken uses the same shape and adds a status value.
		apiParams.addParams("token", token);
		HttpApiClient.getVolleyJsonRequest(appContext, HOST_1,
				"requestCoupenListByToken", apiParams, listener, errorListener);

	}

	/**
	 * Lists the user's coupons like requestCoupenListByToken, but also passes a status value
	 * through unchanged under the key status, to HOST_1.
	 */
	public static final void NewCoupenListByToken(String token, String status,
			AppContext appContext, Listener<String> listener,
			ErrorListener errorListener) {
		HttpApiParams apiParams = new HttpApiParams();
		apiParams.addParams("token", token);
		apiParams.addParams("status", status);
		HttpApiClient.getVolleyJsonRequest(appContext, HOST_1,
				"NewCoupenListByToken", apiParams, listener, errorListener);

	}

	/**
	 * 激活优惠券
	 * 
	 * @param token
	 * @param cpcCode
	 * @param appContext
	 * @param listener
	 * @param errorListener
	 */
	public static final void activeCoupen(String token, String cpcCode,
			AppContext appContext, Listener<String> listener,
			ErrorListener errorListener) {
		HttpApiParams apiParams = new HttpApiParams();
		// cpcCode is sent under cardNum, the key requesetUseCoupen also uses for a card number.
		apiParams.addParams("token", token);
		apiParams.addParams("cardNum", cpcCode);
		HttpApiClient.getVolleyJsonRequest(appContext, HOST_1, "activeCoupen",
				apiParams, listener, errorListener);

	}
	
	/***
	 * 获取购物车内商品列表
	 */
	public static final void getShoppingCartList(String userId,
			AppContext appContext, Listener<String> listener,
			ErrorListener errorListener) {
		HttpApiParams apiParams = new HttpApiParams();
		// userId is the single key for "ShoppingCart.getList" on HOST_1.
		apiParams.addParams("userId", userId);
		HttpApiClient.getVolleyJsonRequest(appContext, HOST_1,
				"ShoppingCart.getList", apiParams, listener, errorListener);
	}

	/**
	 * 获取当前用户的收货地址列表
	 * 
	 * @param token
	 * @param appContext
	 * @param listener
	 * @param errorListener
	 */
	public static final void getUserAddressList(String token,
			AppContext appContext, Listener<String> listener,
			ErrorListener errorListener) {
		HttpApiParams apiParams = new HttpApiParams();
		// token is the single key for getUserAddressList on HOST_2.
		apiParams.addParams("token", token);
		HttpApiClient.getVolleyJsonRequest(appContext, HOST_2,
				"getUserAddressList", apiParams, listener, errorListener);

	}

	/**
	 * 增加用户的收货地址
	 * 
	 * @param token
	 * @param appContext
	 * @param listener
	 * @param errorListener
	 */
	public static final void addUserAddress(String token, String name,
			String adress, String provice, String city, String area,
			String telephone, String mobile, String code,String isDefaultAddress,
			AppContext appContext, Listener<String> listener,
			ErrorListener errorListener) {
		HttpApiParams apiParams = new HttpApiParams();
		// telephone is sent twice, as phone and as shouji, and mobile has its own argument. adress
		// goes out as address and provice stays provice. isDefaultAddress is sent under default
		// without conversion.
		apiParams.addParams("token", token);
		apiParams.addParams("name", name);
		apiParams.addParams("address", adress);
		apiParams.addParams("provice", provice);
		apiParams.addParams("city", city);
		apiParams.addParams("area", area);
		apiParams.addParams("phone", telephone);
		apiParams.addParams("shouji", telephone);
		apiParams.addParams("mobile", mobile);
		apiParams.addParams("code", code);
		apiParams.addParams("default", isDefaultAddress);
		HttpApiClient.getVolleyJsonRequest(appContext, HOST_2,
				"addUserAddress", apiParams, listener, errorListener);

	}

	/**
	 * 修改用户的收货地址
	 * @param token
	 * @param appContext
	 * @param listener
	 * @param errorListener
	 */
	public static final void editeUserAddress(String token, String addressid,
			String name, String adress, String provice, String city,
			String area, String telephone, String code,String isDefaultAddress,
			AppContext appContext, Listener<String> listener,
			ErrorListener errorListener) {
		HttpApiParams apiParams = new HttpApiParams();
		// addressid picks the record to change. This method has no mobile argument and sends
		// telephone under phone, mobile and shouji alike.
		apiParams.addParams("token", token);
		apiParams.addParams("addressid", addressid);
		apiParams.addParams("name", name);
		apiParams.addParams("address", adress);
		apiParams.addParams("provice", provice);
		apiParams.addParams("city", city);
		apiParams.addParams("area", area);
		apiParams.addParams("phone", telephone);
		apiParams.addParams("mobile", telephone);
		apiParams.addParams("shouji", telephone);
		apiParams.addParams("code", code);
		apiParams.addParams("default", isDefaultAddress);
		HttpApiClient.getVolleyJsonRequest(appContext, HOST_2,
				"editeUserAddress", apiParams, listener, errorListener);

	}
	/**
	 * 删除用户的收货地址
	 * @param token
	 * @param appContext
	 * @param listener
	 * @param errorListener
	 */
	public static final void deleteUserAddress(String token, String addressid,
			AppContext appContext, Listener<String> listener,
			ErrorListener errorListener) {
		HttpApiParams apiParams = new HttpApiParams();
		// token and addressid are the only keys for deleteUserAddress.
		apiParams.addParams("token", token);
		apiParams.addParams("addressid", addressid);
		HttpApiClient.getVolleyJsonRequest(appContext, HOST_2, "deleteUserAddress", apiParams, listener, errorListener);
	}


	
	/**
	 * 删除购物车商品
	 * 
	 * @param userId
	 * @param activity
	 * @param couponId
	 * @param skuId
	 * @param appContext
	 * @param listener
	 * @param errorListener
	 */
	public static final void deleteSku(String userId, String activity,
			String couponId, String skuId, AppContext appContext,
			Listener<String> listener, ErrorListener errorListener) {
		HttpApiParams apiParams = new HttpApiParams();
		// Four keys go to "ShoppingCart.deleteSku": userId, activity, couponId and skuId, all
		// passed through as given.
		apiParams.addParams("userId", userId);
		apiParams.addParams("activity", activity);
		apiParams.addParams("couponId", couponId);
		apiParams.addParams("skuId", skuId);
		HttpApiClient.getVolleyJsonRequest(appContext, HOST_1,
				"ShoppingCart.deleteSku", apiParams, listener, errorListener);
	}

	/**
	 * 修改购物车商品数量
	 * 
	 * @param userId
	 * @param activity
	 * @param num
	 * @param skuId
	 * @param appContext
	 * @param listener
	 * @param errorListener
	 */
	public static final void updateSku(String userId, String activity,
			String num, String skuId, AppContext appContext,
			Listener<String> listener, ErrorListener errorListener) {
		HttpApiParams apiParams = new HttpApiParams();
		// num is a string, so callers format the new quantity themselves; for example, a quantity
		// of 3 is passed as "3".
		apiParams.addParams("userId", userId);
		apiParams.addParams("activity", activity);
		apiParams.addParams("num", num);
		apiParams.addParams("skuId", skuId);
		HttpApiClient.getVolleyJsonRequest(appContext, HOST_1,
				"ShoppingCart.updateSku", apiParams, listener, errorListener);
	}

	/**
	 * 获取用户地址信息
	 * 
	 * @param userId
	 * @param Addressid
	 * @param appContext
	 * @param listener
	 * @param errorListener
	 */
	public static final void getAddress(String userId, String Addressid,
			AppContext appContext, Listener<String> listener,
			ErrorListener errorListener) {

	}

	/**
	 * 获取所有可配送区域
	 */
	public static final void getAraeList(AppContext appContext,Listener<String> listener,
			ErrorListener errorListener) {
		// No parameters are added, so every call sends the same request to getAraeList.
		HttpApiParams apiParams = new HttpApiParams();
		HttpApiClient.getVolleyJsonRequest(appContext, HOST_2, "getAraeList", apiParams, listener, errorListener);
	}
	
	/**
	 * 设置成默认地址
	 * @param addressid
	 * @param appContext
	 * @param listener
	 * @param errorListener
	 */
	public static final void RetSetIsDefault(String addressid,
			AppContext appContext, Listener<String> listener,
			ErrorListener errorListener) {
		HttpApiParams apiParams = new HttpApiParams();
		// The user id and token are read from CacheLoginUtil at call time instead of being passed
		// in, so they are whatever that cache holds then. default is always "1", so this method
		// only ever sends the set-as-default value.
		apiParams.addParams("userid", CacheLoginUtil.getCustomerId());
		apiParams.addParams("token", CacheLoginUtil.getToken());
		apiParams.addParams("addressid", addressid);
		apiParams.addParams("default", "1");
		HttpApiClient.getVolleyJsonRequest(appContext, HOST_2, "RetSetIsDefault", apiParams, listener, errorListener);
	}

	
	/**
	 * 将当前的手机id，在注册，登录情况下，将 cartemp 表的对应手机id的用户；转换成会员级别的用化；
	 * 
	 * @param userId
	 * @param phoneId
	 * @param appContext
	 * @param listener
	 * @param errorListener
	 */
	public static final void phoneToUserId(String userId, String phoneId,
			AppContext appContext, Listener<String> listener,
			ErrorListener errorListener) {
		HttpApiParams apiParams = new HttpApiParams();
		// Sends the member id and the device id together to "ShoppingCartOther.phoneToUserId" on
		// HOST_1.
		apiParams.addParams("userId", userId);
		apiParams.addParams("phoneId", phoneId);
		HttpApiClient.getVolleyJsonRequest(appContext, HOST_1, "ShoppingCartOther.phoneToUserId", apiParams, listener, errorListener);
	}

	/**
	 * 浮动广告
	 */
	public static final void GetFloatAd(String Module_Id,
			AppContext appContext, Listener<String> listener,
			ErrorListener errorListener) {
		HttpApiParams apiParams = new HttpApiParams();
		// Module_Id is passed through unchanged, as in getCMS.
		apiParams.addParams("Module_Id", Module_Id);
		HttpApiClient.getVolleyJsonRequest(appContext, HOST_2, "GetFloatAd", apiParams, listener, errorListener);
	}

	/**
	 * 首页广告
	 */
	public static final void CmsHomePageMaskPop(AppContext appContext,
			Listener<String> listener, ErrorListener errorListener) {
		// No parameters are sent to "cms.getHomePageMaskPop".
		HttpApiParams apiParams = new HttpApiParams();
		HttpApiClient.getVolleyJsonRequest(appContext, HOST_2,
				"cms.getHomePageMaskPop", apiParams, listener, errorListener);
	}

	/**
	 * 领取优惠券
	 */
	public static final void getBindCoupon(String token, String couponId,
			AppContext appContext, Listener<String> listener,
			ErrorListener errorListener) {
		HttpApiParams apiParams = new HttpApiParams();
		// Sent to "app.bindCoupon" on HOST_2, while the other coupon calls go to HOST_1.
		apiParams.addParams("token", token);
		apiParams.addParams("couponId", couponId);
		HttpApiClient.getVolleyJsonRequest(appContext, HOST_2, "app.bindCoupon", apiParams, listener, errorListener);
	}
    
	
	/**
	 * 联系客服
	 * @param appContext
	 * @param listener
	 * @param errorListener
	 */
	public static final void getSystemHelp(AppContext appContext,
			Listener<String> listener, ErrorListener errorListener) {
		// No parameters are sent to getSystemHelp.
		HttpApiParams apiParams = new HttpApiParams();
		HttpApiClient.getVolleyJsonRequest(appContext, HOST_2, "getSystemHelp",apiParams, listener, errorListener);

	}
	
	/**
	 * 添加sku商品到购物车
	 */
	public static final void addSkuNoShoppingCar(String userId, String skuid,
			String num, String channel, String activity, String activityId,
			AppContext appContext, Listener<String> listener,
			ErrorListener errorListener) {
		HttpApiParams apiParams = new HttpApiParams();
		// Six keys, all strings passed as given, go to "ShoppingCartOther.addSku" on HOST_1.
		apiParams.addParams("userId", userId);
		apiParams.addParams("skuid", skuid);
		apiParams.addParams("num", num);
		apiParams.addParams("channel", channel);
		apiParams.addParams("activity", activity);
		apiParams.addParams("activityId", activityId);
		HttpApiClient.getVolleyJsonRequest(appContext, HOST_1,
				"ShoppingCartOther.addSku", apiParams, listener, errorListener);

	}

	/**
	 * 根据地址，取到城市的产品
	 * 
	 * @param cityid
	 * @param pageindex
	 * @param pagesize
	 * @param appContext
	 * @param listener
	 * @param errorListener
	 */
	public static final void getApProductListByCityID(String cityid, int pageindex, int pagesize,AppContext appContext, Listener<String> listener,
			ErrorListener errorListener) {
		HttpApiParams apiParams = new HttpApiParams();
		// The int paging values become strings by concatenation; for example, pageindex 2 and
		// pagesize 20 are sent as "2" and "20". The server method name is
		// GetApProductListByCityID, capitalised unlike the Java name.
		apiParams.addParams("cityid", cityid);
		apiParams.addParams("pageindex", "" + pageindex);
		apiParams.addParams("pagesize", "" + pagesize);
		HttpApiClient.getVolleyJsonRequest(appContext, HOST_2, "GetApProductListByCityID", apiParams, listener, errorListener);
	}
	
	/**
	 * 产品分类
	 */
	public static void getProductTypeList(AppContext appContext,Listener<String> listener,
			ErrorListener errorListener) {
		// No parameters are sent. The server method name is NewProductTypeList.
		HttpApiParams apiParams = new HttpApiParams();
		HttpApiClient.getVolleyJsonRequest(appContext, HOST_2, "NewProductTypeList", apiParams, listener, errorListener);
	}
	
	
	/**
	 * 获取频道信息
	 */
	public static final void getCMS(String Module_Id, AppContext appContext,
			Listener<String> listener, ErrorListener errorListener) {
		HttpApiParams apiParams = new HttpApiParams();
		// Module_Id is passed through to "cms.getContent". getSearchAll and getBrandContentList
		// use the same method name with fixed ids.
		apiParams.addParams("Module_Id", Module_Id);
		HttpApiClient.getVolleyJsonRequest(appContext, HOST_2, "cms.getContent", apiParams, listener, errorListener);
	}
	
	/**
	 * 
	 * 全部搜索
	 */
	public static final ArrayList<AllSearch> getSearchAll(AppContext appContext) throws AppException {
		// Stays null unless a non-empty reply arrives. Callers therefore get null for an empty
		// reply, and otherwise a list that may itself be empty.
		ArrayList<AllSearch> allSearchArrayList = null;
		HttpApiParams httpApiParams = new HttpApiParams();
		// The Module_Id is fixed here. getBrandContentList uses a different fixed value against
		// the same "cms.getContent" method.
		httpApiParams.addParams("Module_Id", "1225");
		// httGet returns the reply body as a string, which is parsed below instead of being passed
		// to a listener.
		String jsonResult = HttpApiClient.httGet(appContext, HOST_2,
				"cms.getContent", httpApiParams);
		if (!StringUtils.isEmpty(jsonResult)) {
			try {
				JSONObject jsonObject = new JSONObject(jsonResult);
				HttpApiHeader httpApiHeader = HttpApiHeader
						.parseObject(jsonObject);
				// A header code other than CODE_NORMAL becomes an AppException carrying the
				// server's code and message. It is not a JSONException, so the catch below lets it
				// reach the caller.
				if (httpApiHeader.getCode() != HttpApiHeader.CODE_NORMAL) {
					throw new AppException((byte) 3,
							httpApiHeader.getCode(),
							httpApiHeader.getMessage());
				}
				// The list is created only after the header check passes, so a rejected reply
				// never yields a partial list.
				allSearchArrayList = new ArrayList<AllSearch>();
				// getJSONArray throws JSONException when CmsModuleList is missing or not an array.
				// The catch turns that into an AppException whose cause is the JSONException.
				JSONArray arr = jsonObject.getJSONArray("CmsModuleList");
				int length = arr.length();
				for (int i = 0; i < length; i++) {
					JSONObject obj = arr.getJSONObject(i);
					allSearchArrayList.add(AllSearch.parseJson(obj));
				}
			} catch (JSONException e) {
				// Every JSON parsing failure, including one thrown inside AllSearch.parseJson,
				// leaves the method as AppException with code 0 and the original exception
				// attached.
				throw new AppException((byte) 8, 0, e);
			}
		}
		return allSearchArrayList;
	}
	
/**
* 品牌醉
* @param appContext
* @param listener
* @param errorListener  
*/
	public static final void getBrandContentList(
			AppContext appContext, Listener<String> listener,
			ErrorListener errorListener) {
		HttpApiParams httpApiParams = new HttpApiParams();
		// This callback overload sends only the Module_Id, with no paging keys. The synchronous
		// overload below adds pageindex and Pagesize.
		httpApiParams.addParams("Module_Id", "1224");
		HttpApiClient.getVolleyJsonRequest(appContext, HOST_2, "cms.getContent",
				httpApiParams, listener, errorListener);
	}
	/**
	 * 订单处理进度
	 * @param appContext
	 * @param token
	 * @param orderid
	 * @param listener
	 * @param errorListener
	 */
	public static final void getOrderOrderProcessing(
			AppContext appContext,String token,String orderid, Listener<String> listener, ErrorListener errorListener) {
		HttpApiParams httpApiParams = new HttpApiParams();
		httpApiParams.addParams("token", token);
		httpApiParams.addParams("orderid", orderid);
		// Same token and orderid pair as getUserOrderInfo, sent to getOrderOrderProcessing on
		// HOST_1.
		HttpApiClient.getVolleyJsonRequest(appContext, HOST_1,"getOrderOrderProcessing", httpApiParams, listener, errorListener);
	}
	
	/**
	 * 支付方式
	 * @param appContext
	 * @param listener
	 * @param errorListener
	 */
	public static final void getPayList(
			AppContext appContext, Listener<String> listener, ErrorListener errorListener) {
		HttpApiParams httpApiParams = new HttpApiParams();
		// No parameters are sent to getPayList.
		HttpApiClient.getVolleyJsonRequest(appContext, HOST_2,"getPayList", httpApiParams, listener, errorListener);
	}
	
	/**
	 * 品牌醉
	 * 
	 * @param appContext
	 * @param pageindex
	 * @param pagesize
	 * @return
	 * @throws AppException
	 */
	public static final List<BrandSale> getBrandContentList(
			AppContext appContext, int pageindex, int pagesize)
			throws AppException {
		List<BrandSale> result = null;
		HttpApiParams httpApiParams = new HttpApiParams();
		// The paging keys are pageindex and Pagesize, capital P, built from ints. For example,
		// page 1 with size 10 is sent as "1" and "10".
		httpApiParams.addParams("pageindex", "" + pageindex);
		httpApiParams.addParams("Pagesize", "" + pagesize);
		httpApiParams.addParams("Module_Id", "1224");
		String jsonResult = HttpApiClient.httGet(appContext, HOST_2,
				"cms.getContent", httpApiParams);
		if (!StringUtils.isEmpty(jsonResult)) {
			try {
				// Logs the whole reply at debug level before parsing.
				Log.d("Api", jsonResult);
				JSONObject jsonObject = new JSONObject(jsonResult);
				HttpApiHeader httpApiHeader = HttpApiHeader
						.parseObject(jsonObject);
				// Same rule as getSearchAll: a non-normal header code throws AppException with the
				// server's code and message, and it passes the JSONException catch untouched.
				if (httpApiHeader.getCode() != HttpApiHeader.CODE_NORMAL) {
					throw new AppException((byte) 3,
							httpApiHeader.getCode(),
							httpApiHeader.getMessage());
				}
				// As in getSearchAll, result stays null for an empty reply and becomes a list only
				// once the header check passes.
				result = new ArrayList<BrandSale>();
				JSONArray brandSaleArr = jsonObject
						.getJSONArray("CmsModuleList");
				int productLength = brandSaleArr.length();
				for (int i = 0; i < productLength; i++) {
					JSONObject productJsonObject = brandSaleArr.getJSONObject(i);
					// Each CmsModuleList element becomes one BrandSale, in array order.
					result.add(BrandSale.parseJson(productJsonObject));
				}
			} catch (JSONException e) {
				throw new AppException((byte) 8, 0, e);
			}
		}
		return result;
	}
	
	/**
	 * 获取品牌图片
	 * 
	 * @param urlImage
	 * @param defaultRID
	 */
	public static final void getApiBrandSaleImg(ImageView view, String urlImage ,
			int defaultRID) {
		// Uses HTTP_IMAGE_5 as the base for brand images.
		downloadImg(view, HTTP_IMAGE_5, urlImage, defaultRID);
	}
	/**
	 * 获取专题图片
	 * 
	 * @param urlImage
	 * @param defaultRID
	 */
	public static final void getApiSGImg(ImageView view, String urlImage ,
			int defaultRID) {
		// A literal base with no trailing slash, otherwise the same text as HTTP_IMAGE_1. Either
		// form is joined to the path with one slash by getImg.
		downloadImg(view, "http://img1.shopcdn.example", urlImage, defaultRID);
	}
	/**
	 * 获取产品列表页图片
	 * 
	 * @param urlImage
	 * @param defaultRID
	 */
	public static final void getGoodsListImg(ImageView view, String urlImage ,
			int defaultRID) {
		// getGoodsListImg, getTypeImg and getGoodsImg pass a null base and leave url as given.
		// They differ only in name.
		downloadImg(view, null, urlImage, defaultRID);
	}
	
	/**
	 * 获取全网搜索图片
	 * 
	 * @param urlImage
	 * @param defaultRID
	 */
	public static final void getTypeImg(ImageView view, String urlImage ,
			int defaultRID) {
		downloadImg(view, null, urlImage, defaultRID);
	}
	
	/**
	 * 获取产品详细页图片
	 * 
	 * @param urlImage
	 * @param defaultRID
	 */
	public static final void getGoodsImg(ImageView view, String urlImage ,
			int defaultRID) {
		downloadImg(view, null, urlImage, defaultRID);
	}
	
	
	
	
	
	/**
	 * 显示图片
	 * 
	 * @param view
	 * @param requestUrrl
	 *            请求地址
	 * @param url
	 *            图片地址
	 * @param defaultRID
	 */
	private static final void downloadImg(ImageView view, String requestUrrl,
			String url, int defaultRID) {
		// The task is created before the placeholder because AsyncDrawable takes it as an
		// argument, which links the drawable set on the view to this download.
		BitmapDownloaderTask task = new BitmapDownloaderTask(view, defaultRID);
		Bitmap defaultBitmap = null;
		// A defaultRID of 0 means no placeholder: defaultBitmap stays null and the AsyncDrawable
		// is built without a bitmap.
		if (defaultRID != 0) {
			Drawable drawable = view.getResources().getDrawable( defaultRID);
			defaultBitmap = ImageUtils.drawableToBitmap(drawable);
		}
		AsyncDrawable downloadedDrawable = new AsyncDrawable(
				view.getResources(), defaultBitmap, task);
		// The placeholder is set before the task starts, so the view shows it for the whole
		// download.
		view.setImageDrawable(downloadedDrawable);
		// The task receives the base, the image path and the view's current width and height.
		// Android reports 0 for both until the view has been laid out.
		task.execute(requestUrrl, url, view.getWidth(), view.getHeight());
	}
	
	/**
	 * Returns the bitmap for headUrl joined with url. It tries the external-storage cache first,
	 * then a download that is written back to the cache, then the defaultRID drawable. The result
	 * is null only when the cache misses, the download yields nothing or fails, and defaultRID is
	 * 0.
	 */
	public static final Bitmap getImg(Context context, String headUrl,
			String url, int defaultRID) throws AppException {
		if (headUrl != null && !url.startsWith("/")) {
			url = "/" + url;
		}
		// Only one trailing slash is removed, so a base ending in two slashes keeps one.
		if (headUrl != null && headUrl.endsWith("/")) {
			headUrl = headUrl.substring(0, headUrl.length() - 1);
		}
		// A null base becomes empty, and url is then left exactly as the caller passed it, both
		// for the request and as the cache key.
		if (headUrl == null)
			headUrl = "";
		// 取sd卡图片
		Bitmap bitmap = getImg(url);
		// Only a cache miss reaches the network. A cached file is returned without checking
		// whether the remote image has changed.
		if (bitmap == null) {
			try {
				// The cache key is the normalized url without the base. The same path fetched from
				// two different bases therefore shares one cache file.
				String uu = headUrl + url;
				bitmap = HttpApiClient.httpImg(uu);
				if (bitmap != null) {
					// saveImage can throw IOException. The catch below then keeps the downloaded
					// bitmap, because it is already non-null.
					saveImage(context, url, bitmap);
				} else {
					// httpImg returned null without throwing, so the placeholder is used when
					// defaultRID is non-zero. Otherwise null is returned.
					if (defaultRID != 0) {
						Drawable drawable = context.getResources().getDrawable(
								defaultRID);
						bitmap = ImageUtils.drawableToBitmap(drawable);
					}
				}
			} catch (IOException e) {
				// The null check keeps a bitmap that downloaded but could not be saved. Only a
				// failed download falls back to the placeholder.
				if (bitmap == null && defaultRID != 0) {
					Drawable drawable = context.getResources().getDrawable( defaultRID);
					bitmap = ImageUtils.drawableToBitmap(drawable);
				}
			}
		}
		return bitmap;
	}

	/**
	 * Looks for a cached image in shopapp/image under external storage, using the MD5 of url as
	 * the file name. When storage is not mounted it returns null without touching the file system,
	 * so each lookup then goes to the network.
	 */
	private static final Bitmap getImg(String url) {
		Bitmap bitmap = null;
		String storageState = Environment.getExternalStorageState();
		// Environment.getExternalStorageState reports MEDIA_MOUNTED only when external storage can
		// be read and written.
		if (storageState.equals(Environment.MEDIA_MOUNTED)) {// 判断sd卡是否存在
			String savePath = Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ File.separator
					+ "shopapp"
					+ File.separator + "image" + File.separator;

			// The folder is created on a lookup as well as on a save, so the first read can leave
			// an empty directory. The result of mkdirs is not checked.
			File file = new File(savePath);
			if (!file.exists()) {
				file.mkdirs();// 创建文件夹
			}
			// Whatever getBitmapByPath returns for the path is passed straight back, so a missing
			// file yields its result, not an exception from here.
			bitmap = ImageUtils.getBitmapByPath(savePath
					+ StringUtils.toMd5(url));
		}
		return bitmap;
	}

	/**
	 * Writes to the same directory and MD5 file name that getImg(String) reads. The two path
	 * expressions must stay identical, or saved files will never be found. Nothing is written when
	 * storage is not mounted.
	 */
	private static final void saveImage(Context context, String url,
			Bitmap bitmap) throws IOException {
		String storageState = Environment.getExternalStorageState();
		// The MD5 name is computed before the storage check, so it is derived even when nothing
		// will be written.
		String filename = StringUtils.toMd5(url);
		if (storageState.equals(Environment.MEDIA_MOUNTED)) {// 判断sd卡是否存在
			String savePath = Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ File.separator
					+ "shopapp"
					+ File.separator + "image" + File.separator;

			File file = new File(savePath);
			if (!file.exists()) {
				file.mkdirs();// 创建文件夹
			}

			savePath = savePath + filename;
			// The value 100 is the quality argument passed to ImageUtils.saveImageToSD.
			ImageUtils.saveImageToSD(context, savePath, bitmap, 100);
		}
	}
	
	/**
	 * 频道分类
	 * 
	 * @param scrolltype
	 * @param appContext
	 * @param listener
	 * @param errorListener
	 */
	public static final void getScrollList(String scrolltype,
			AppContext appContext, Listener<String> listener,
			ErrorListener errorListener) {
		HttpApiParams httpApiParams = new HttpApiParams();
		// Concatenating with an empty string turns a null scrolltype into the four-letter text
		// "null" instead of leaving it out.
		httpApiParams.addParams("scrolltype", "" + scrolltype);
		HttpApiClient.getVolleyJsonRequest(appContext, HOST_2,
				"getScrollList", httpApiParams, listener, errorListener);
	}
	/**
	 * 摇一摇活动
	 * 
	 * @param userId
	 * @param appContext
	 * @param listener
	 * @param errorListener
	 */
	public static final void getYYYAction(String userId,
			AppContext appContext, Listener<String> listener,
			ErrorListener errorListener) {
		HttpApiParams httpApiParams = new HttpApiParams();
		// The userId argument is sent under the key token. getYYYRule does the same against
		// getYYYRule.
		httpApiParams.addParams("token", userId);
		HttpApiClient.getVolleyJsonRequest(appContext, HOST_2,
				"getYYYAction", httpApiParams, listener, errorListener);
	}
	
	/**
	 * 摇一摇规则
	 * 
	 * @param userId
	 * @param appContext
	 * @param listener
	 * @param errorListener
	 */
	public static final void getYYYRule(String userId,
			AppContext appContext, Listener<String> listener,
			ErrorListener errorListener) {
		HttpApiParams httpApiParams = new HttpApiParams();
		// Same single token key as getYYYAction; only the method name differs.
		httpApiParams.addParams("token", userId);
		HttpApiClient.getVolleyJsonRequest(appContext, HOST_2,
				"getYYYRule", httpApiParams, listener, errorListener);
	}
	/**
	 * 产品列表
	 * 
	 * @param httpApiParams
	 * @param pageindex
	 * @param pagesize
	 * @param appContext
	 * @param listener
	 * @param errorListener
	 */
	public static final void getProductListByType(HttpApiParams httpApiParams,
			String pageindex, String pagesize, AppContext appContext,
			Listener<String> listener, ErrorListener errorListener) {

		// Paging keys are added to the caller's own params object, and only when
		// StringUtils.isNotEmpty accepts them. A reused object therefore still carries these
		// entries into later calls.
		if (StringUtils.isNotEmpty(pageindex)) {
			httpApiParams.addParams("pageindex", pageindex);
		}
		if (StringUtils.isNotEmpty(pagesize)) {
			httpApiParams.addParams("pagesize", pagesize);
		}
		HttpApiClient.getVolleyJsonRequest(appContext, HOST_2,
				"getProductListByType", httpApiParams, listener, errorListener);
	}

	/**
	 * 取得当前分类下相关的筛选列表
	 * 
	 * @param httpApiParams
	 * @param pageindex
	 * @param pagesize
	 * @param appContext
	 * @param listener
	 * @param errorListener
	 */
	public static void NewGetProductFilterList(HttpApiParams httpApiParams,
			String pageindex, String pagesize, AppContext appContext,
			Listener<String> listener, ErrorListener errorListener) {

		// Same in-place paging rule as the callback getProductListByType, but sent to
		// NewGetProductFilterList.
		if (StringUtils.isNotEmpty(pageindex)) {
			httpApiParams.addParams("pageindex", pageindex);
		}
		if (StringUtils.isNotEmpty(pagesize)) {
			httpApiParams.addParams("pagesize", pagesize);
		}
		HttpApiClient.getVolleyJsonRequest(appContext, HOST_2,
				"NewGetProductFilterList", httpApiParams, listener,
				errorListener);
	}

	/**
	 * 产品列表
	 * 
	 * @param appContext
	 * @param ProductCataId
	 * @param BrandId
	 * @param price
	 * @param SpecValue2
	 * @param SpecValue1
	 * @param keyword
	 * @param order
	 * @param pageindex
	 * @param pagesize
	 * @return
	 * @throws AppException
	 */
	public static final List<Goods> getProductListByType(
			AppContext appContext, String ProductCataId, String BrandId,
			String price, String SpecValue2, String SpecValue1, String keyword,
			String order, String pageindex, String pagesize)
			throws AppException {
		// The list is created up front, so this overload never returns null. It returns the parsed
		// items, an empty list, or throws.
		List<Goods> result = new ArrayList<Goods>();

		HttpApiParams httpApiParams = new HttpApiParams();
		// Each filter is added only when StringUtils.isNotEmpty accepts it, so empty filters are
		// omitted rather than sent blank. For example, with only keyword "shoe" and pageindex "1",
		// the request carries just those two keys.
		if (StringUtils.isNotEmpty(ProductCataId)) {
			httpApiParams.addParams("ProductCataId", ProductCataId);
		}
		if (StringUtils.isNotEmpty(BrandId)) {
			httpApiParams.addParams("BrandId", BrandId);
		}

		if (StringUtils.isNotEmpty(price)) {
			httpApiParams.addParams("price", price);
		}
		if (StringUtils.isNotEmpty(SpecValue2)) {
			httpApiParams.addParams("SpecValue2", SpecValue2);
		}
		if (StringUtils.isNotEmpty(SpecValue1)) {
			httpApiParams.addParams("SpecValue1", SpecValue1);
		}
		if (StringUtils.isNotEmpty(keyword)) {
			httpApiParams.addParams("keyword", keyword);
		}
		if (StringUtils.isNotEmpty(order)) {
			httpApiParams.addParams("order", order);
		}
		if (StringUtils.isNotEmpty(pageindex)) {
			httpApiParams.addParams("pageindex", pageindex);
		}
		if (StringUtils.isNotEmpty(pagesize)) {
			httpApiParams.addParams("pagesize", pagesize);
		}
		String jsonResult = HttpApiClient.httGet(appContext, HOST_2,
				"getProductListByType", httpApiParams);
		// Unlike getSearchAll, no emptiness check comes before parsing. A reply that is not a JSON
		// object surfaces as the AppException from the catch below.
		try {
			JSONObject jsonObject = new JSONObject(jsonResult);
			HttpApiHeader httpApiHeader = HttpApiHeader.parseObject(jsonObject);
			if (httpApiHeader.getCode() != HttpApiHeader.CODE_NORMAL) {
				throw new AppException((byte) 3,
						httpApiHeader.getCode(), httpApiHeader.getMessage());
			}
			// Items sit one level deeper than in the CMS calls: the Product object first, then its
			// productList array. Either key missing raises JSONException.
			JSONObject product = jsonObject.getJSONObject("Product");
			JSONArray arr = product.getJSONArray("productList");
			int length = arr.length();
			for (int i = 0; i < length; i++) {
				JSONObject obj = arr.getJSONObject(i);
				result.add(Goods.parseJson(obj));
			}
		} catch (JSONException e) {
			throw new AppException((byte) 8, 0, e);
		}

		return result;
	}

	/**
	 * 获取专题列表
	 * 
	 * @param SGTag
	 *            为4时按品牌查询
	 * @param brandid
	 * @param appContext
	 *            全局信息
	 * @param listener
	 * @param errorListener
	 */
	public static final void getSGList(int SGTag, int brandid,
			AppContext appContext, Listener<String> listener,
			ErrorListener errorListener) {
		HttpApiParams apiParams = new HttpApiParams();
		apiParams.addParams("SGTag", "" + SGTag);
		// brandid is sent only when SGTag is 4. For example, SGTag 4 with brandid 12 sends SGTag
		// "4" and brandid "12", while SGTag 1 sends only SGTag "1" and ignores brandid.
		if (SGTag == 4) {
			apiParams.addParams("brandid", "" + brandid);
		}

		HttpApiClient.getVolleyJsonRequest(appContext, HOST_1, "getSGList",
				apiParams, listener, errorListener);
	}

	/***
	 * 获取专题列表
	 */
	public static final List<FlashShopping> getSGList(AppContext appContext,
			int SGTag, int brandid) throws AppException {
		// Always a list. Parsing follows the same header and JSONException rules as the other
		// synchronous calls, with items read from SGTotalList by FlashShopping.parse.
		List<FlashShopping> result = new ArrayList<FlashShopping>();
		HttpApiParams apiParams = new HttpApiParams();
		apiParams.addParams("SGTag", "" + SGTag);
		// Same brandid rule as the callback overload: it is sent only for SGTag 4.
		if (SGTag == 4) {
			apiParams.addParams("brandid", "" + brandid);
		}

		String jsonResult = HttpApiClient.httGet(appContext, HOST_1, "getSGList",
				apiParams);

		try {
			JSONObject jsonObject = new JSONObject(jsonResult);
			HttpApiHeader httpApiHeader = HttpApiHeader.parseObject(jsonObject);
			if (httpApiHeader.getCode() != HttpApiHeader.CODE_NORMAL) {
				throw new AppException((byte) 3,
						httpApiHeader.getCode(), httpApiHeader.getMessage());
			}
			JSONArray array = jsonObject.getJSONArray("SGTotalList");
			int length = array.length();
			for (int i = 0; i < length; i++) {
				JSONObject item = array.getJSONObject(i);
				result.add(FlashShopping.parse(item));
			}
		} catch (JSONException e) {
			throw new AppException((byte) 8, 0, e);
		}
		return result;
	}
	
	/**
	 * 删除收藏
	 * 
	 * @param token
	 * @param productcode
	 * @param appContext
	 * @param listener
	 * @param errorListener
	 */
	public static final void deleteFavorite(String token, String productcode,
			AppContext appContext, Listener<String> listener,
			ErrorListener errorListener) {
		HttpApiParams apiParams = new HttpApiParams();
		// deleteFavorite and favorite send the same two keys, productcode and token. Only the
		// method name differs.
		apiParams.addParams("productcode", productcode);
		apiParams.addParams("token", token);
		HttpApiClient.getVolleyJsonRequest(appContext, HOST_2,
				"deleteFavorite", apiParams, listener, errorListener);
	}

	/**
	 * 添加收藏
	 * 
	 * @param token
	 * @param productcode
	 * @param appContext
	 * @param listener
	 * @param errorListener
	 */
	public static final void favorite(String token, String productcode,
			AppContext appContext, Listener<String> listener,
			ErrorListener errorListener) {
		HttpApiParams apiParams = new HttpApiParams();
		apiParams.addParams("productcode", productcode);
		apiParams.addParams("token", token);
		HttpApiClient.getVolleyJsonRequest(appContext, HOST_2, "favorite",
				apiParams, listener, errorListener);
	}
	
	/**
	 * 获取用户的收藏列表
	 * 
	 * @param token
	 * @param pageIndex
	 * @param pageSize
	 * @param appContext
	 * @param listener
	 * @param errorListener
	 */
	public static final void collectionList(String token, String pageIndex,
			String pageSize, AppContext appContext, Listener<String> listener,
			ErrorListener errorListener) {
		HttpApiParams apiParams = new HttpApiParams();
		// The paging keys here are lower-case pageindex and pagesize, taken from pageIndex and
		// pageSize.
		apiParams.addParams("token", token);
		apiParams.addParams("pageindex", pageIndex);
		apiParams.addParams("pagesize", pageSize);
		HttpApiClient.getVolleyJsonRequest(appContext, HOST_2,
				"collectionList", apiParams, listener, errorListener);
	}
	
	/**
	 * 根据账号、反馈内容提交终端的反馈意见
	 * 
	 * @param userName
	 * @param modelName
	 * @param modelVersion
	 * @param resolution
	 * @param network
	 * @param phoneName
	 * @param orderCode
	 * @param email
	 * @param feedbackContent
	 * @param appContext
	 * @param listener
	 * @param errorListener
	 */
	public static final void FeedBack(String userName,
			String modelName, String modelVersion, String resolution,
			String network, String phoneName, String orderCode, String email,
			String feedbackContent, AppContext appContext,
			Listener<String> listener, ErrorListener errorListener) {
		HttpApiParams apiParams = new HttpApiParams();
		// Argument names do not match their keys. userName goes out as userid, modelName as
		// systemtype, modelVersion as appversion, resolution as mobileversion, network as
		// mobilesize, phoneName as mobile and email as feedbacktype. Values must be passed by
		// position.
		apiParams.addParams("userid", userName);
		apiParams.addParams("systemtype", modelName);
		apiParams.addParams("appversion", modelVersion);
		apiParams.addParams("mobileversion", resolution);
		apiParams.addParams("mobilesize", network);
		apiParams.addParams("mobile", phoneName);
		apiParams.addParams("ordercode", orderCode);
		apiParams.addParams("feedbacktype", email);
		apiParams.addParams("feedbackcontent", feedbackContent);
		HttpApiClient.getVolleyJsonRequest(appContext, HOST_2, "FeedBack", apiParams, listener, errorListener);
	}
	
	/**
	 * 注册弹框
	 * @param guid
	 * @param appContext
	 * @param listener
	 * @param errorListener
	 */
	public static final void LoadRegWindows(String guid, AppContext appContext, Listener<String> listener, ErrorListener errorListener) {
		HttpApiParams apiParams = new HttpApiParams();
		// The key is Guid with a capital G. NewSendPhoneMail and NewSendPhoneFindPwd send guid in
		// lower case.
		apiParams.addParams("Guid", guid);
		HttpApiClient.getVolleyJsonRequest(appContext, HOST_2, "LoadRegWindows", apiParams, listener, errorListener);

	}
	
	/**
	 * 忘记密码弹框
	 * @param guid
	 * @param appContext
	 * @param listener
	 * @param errorListener
	 */
	public static final void LoadfindPwdWindows(String guid, AppContext appContext, Listener<String> listener, ErrorListener errorListener) {
		HttpApiParams apiParams = new HttpApiParams();
		// Same shape as LoadRegWindows, capital-G Guid included, against LoadfindPwdWindows.
		apiParams.addParams("Guid", guid);
		HttpApiClient.getVolleyJsonRequest(appContext, HOST_2, "LoadfindPwdWindows", apiParams, listener, errorListener);

	}
	
	/**
	 * 注册发送手机验证码
	 * @param mobile
	 * @param Guid
	 * @param imgCode
	 * @param appContext
	 * @param listener
	 * @param errorListener
	 */
	public static final void NewSendPhoneMail(String mobile,String Guid,String imgCode, AppContext appContext, Listener<String> listener, ErrorListener errorListener) {
		// Sends mobile, guid and imgcode. The arguments Guid and imgCode are lower-cased in the
		// keys.
		HttpApiParams apiParams = new HttpApiParams();
		apiParams.addParams("mobile", mobile);
		apiParams.addParams("guid", Guid);
		apiParams.addParams("imgcode", imgCode);
		HttpApiClient.getVolleyJsonRequest(appContext, HOST_2, "NewSendPhoneMail", apiParams, listener, errorListener);

	}
	/**
	 * 忘记密码发送手机验证码
	 * @param mobile
	 * @param Guid
	 * @param imgCode
	 * @param appContext
	 * @param listener
	 * @param errorListener
	 */
	public static final void NewSendPhoneFindPwd(String mobile,String Guid,String imgCode, AppContext appContext, Listener<String> listener, ErrorListener errorListener) {
		// Identical keys to NewSendPhoneMail; only the method name differs.
		HttpApiParams apiParams = new HttpApiParams();
		apiParams.addParams("mobile", mobile);
		apiParams.addParams("guid", Guid);
		apiParams.addParams("imgcode", imgCode);
		HttpApiClient.getVolleyJsonRequest(appContext, HOST_2, "NewSendPhoneFindPwd", apiParams, listener, errorListener);

	}
	
	
	/**
	 * 根据商品ID获取指定商品的详情信息
	 * @param productcode
	 * @param Token
	 * @param appContext
	 * @param listener
	 * @param errorListener
	 */
	public static final void getProductInfo(String productcode,String Token, AppContext appContext, Listener<String> listener, ErrorListener errorListener) {
		HttpApiParams apiParams = new HttpApiParams();
		apiParams.addParams("productcode", productcode);
		// The token key is spelled Token with a capital T, unlike the lower-case token in the
		// other calls.
		apiParams.addParams("Token", Token);
		HttpApiClient.getVolleyJsonRequest(appContext, HOST_2, "getProductInfo", apiParams, listener, errorListener);

	}
	
	/**
	 * 更新
	 * @param appContext
	 * @param listener
	 * @param errorListener
	 */
	public static final void checkApp(AppContext appContext, Listener<String> listener, ErrorListener errorListener) {
		// No parameters are sent to checkApp.
		HttpApiParams apiParams = new HttpApiParams();
		HttpApiClient.getVolleyJsonRequest(appContext, HOST_2, "checkApp", apiParams, listener, errorListener);

	}
	
	/**
	 * 广点通广告是否需要开启
	 * @param appContext
	 * @param listener
	 * @param errorListener
	 */
	public static final void gdSystemOpen(AppContext appContext, Listener<String> listener, ErrorListener errorListener) {
		// No parameters are sent to gdSystemOpen.
		HttpApiParams apiParams = new HttpApiParams();
		HttpApiClient.getVolleyJsonRequest(appContext, HOST_2, "gdSystemOpen", apiParams, listener, errorListener);

	}
	/**
	 * 自由包邮
	 * @param appContext
	 * @param listener
	 * @param errorListener
	 */
	public static final void FreeShippingMsg(AppContext appContext, Listener<String> listener, ErrorListener errorListener) {
		// No parameters are sent to FreeShippingMsg.
		HttpApiParams apiParams = new HttpApiParams();
		HttpApiClient.getVolleyJsonRequest(appContext, HOST_2, "FreeShippingMsg", apiParams, listener, errorListener);

	}
	
}
