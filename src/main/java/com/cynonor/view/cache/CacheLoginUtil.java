/*
 * Stores and reads the signed-in user's data in CacheUtil under fixed keys: login type, user id,
 * token, customer id, real name and icon URL. Login state comes only from a non-empty USER_ID, and
 * loginOut removes all six keys so later isLogin calls return false.
 */
package com.cynonor.view.cache;

import android.text.TextUtils;

import com.cynonor.view.common.StringUtils;

public class CacheLoginUtil {
    /**
     * 各种登录方式状态
     */
    public static final int QQ_LOGIN = 1;           //QQ登录
    /**
     * These codes are the values setLoginType stores under LOGIN_TYPE; none of them is 2.
     */
    public static final int ZHONGJIU_LOGIN = 0;     //本站账号登录
    public static final int SINA_LOGIN = 3;         //新浪登录
    public static final int WX_LOGIN = 4;           //微信登录
    public static final int ZFB_LOGIN = 5;          //支付宝登录

    /**
     * 获取登录方式
     * @return
     */
    public static int getLoginType() {
        return CacheUtil.getCacheUtil().getInt("LOGIN_TYPE");
    }

    /**
     * 设置登录方式
     * @param loginType
     */
    public static void setLoginType(int loginType) {
        CacheUtil.getCacheUtil().cache("LOGIN_TYPE", loginType);
    }

    /**
     * 判断是否登录
     *
     * @return
     */
    public static boolean isLogin() {
        String userId = CacheUtil.getCacheUtil().getString("USER_ID");
        // Only USER_ID is checked, so a cached token with no user id still counts as logged out.
        return StringUtils.isNotEmpty(userId);
    }
    /**
     * 获取用户id
     */
    public static String getUserId(){
        String userId = CacheUtil.getCacheUtil().getString("USER_ID");
        return userId;
    }

    /**
     * 设置用户头像地址到缓存
     * @param usericonurl 用户头像地址
     */
    public static void setUserIconUrl(String usericonurl) {
        // Empty or null values are ignored, so the previously cached URL stays instead of being
        // cleared.
        if (!TextUtils.isEmpty(usericonurl)) {
            CacheUtil.getCacheUtil().cache("USER_ICON_URL", usericonurl);
        }
    }

    /**
     * 获取用户头像地址
     */
    public static String getUserIconUrl(){
        return CacheUtil.getCacheUtil().getString("USER_ICON_URL");
    }

    /**
     * 设置用户真实姓名到缓存
     * @param realName 真实姓名
     */
    public static void setRealName(String realName) {
        // As with the icon URL, an empty name leaves the earlier value in place.
        if (!TextUtils.isEmpty(realName)) {
            CacheUtil.getCacheUtil().cache("REAL_NAME", realName);
        }
    }

    /**
     * 获取用户真实姓名
     */
    public static String getRealName(){
        String realName = CacheUtil.getCacheUtil().getString("REAL_NAME");
        return realName;
    }
    /**
     * 设置token值
     */
    public static void setToken(String token){
        // Unlike the name and icon setters, this stores the token without any empty check.
        CacheUtil.getCacheUtil().cache("TOKEN", token);
    }
    /**
     * 获取token
     */
    public static String getToken(){
        return CacheUtil.getCacheUtil().getString("TOKEN");
    }

    /**
     * 缓存用户ID
     */
    public static void cacheUserId(String  userId){
        CacheUtil.getCacheUtil().cache("USER_ID",userId);
    }

    /**
     * Reads the same CUSTOMER_ID key as getCustomerId.
     */
    public static String getCacheCustomerId(){
        return CacheUtil.getCacheUtil().getString("CUSTOMER_ID");
    }

    public static void cacheCustomerId(String CustomerID){
        CacheUtil.getCacheUtil().cache("CUSTOMER_ID",CustomerID);
    }

    /**
     * 获取客户ID
     * @return
     */
    public static String getCustomerId(){
        return CacheUtil.getCacheUtil().getString("CUSTOMER_ID");
    }

    /**
     * 退出登录，清除登录缓存
     */
    public static void loginOut() {
        // Removes every key written by the setters in this class, including LOGIN_TYPE, so no user
        // data remains after sign-out.
        CacheUtil.getCacheUtil().removeCache("USER_ID");
        CacheUtil.getCacheUtil().removeCache("TOKEN");
        CacheUtil.getCacheUtil().removeCache("CUSTOMER_ID");
        CacheUtil.getCacheUtil().removeCache("LOGIN_TYPE");
        CacheUtil.getCacheUtil().removeCache("REAL_NAME");
        CacheUtil.getCacheUtil().removeCache("USER_ICON_URL");
    }
}
