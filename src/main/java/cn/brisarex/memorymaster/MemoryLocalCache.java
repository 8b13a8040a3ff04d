/*
 * Key-value settings store backed by the "MEMORY_APP_INFO" shared preferences file, with a map of
 * soft references in front of it so repeat reads can skip the disk. All typed helpers (first
 * start, music switches, score, user identity, difficulty, level) go through save and getValue.
 * Difficulty and level keys end in the current user name from getUser, so each user gets separate
 * values. QQ data sits in a separate "QQ_INFO" file with no memory layer.
 */
package cn.brisarex.memorymaster;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 本地存储：保存软引用到内存以提高取出的速度，在有效期内，不做空引用导致取值从磁盘读取的情况出现
 * 
 * 
 */
public class MemoryLocalCache {
	/**
	 * Stored as the user name when playing without logging in; isYK compares against it.
	 */
	public static final String NO_LOGIN_USER = "_NO_LOGIN_USER_";
	/**
	 * Memory layer over the preferences file. An entry whose referent the collector has cleared,
	 * or that holds null, sends the read back to disk.
	 */
	private Map<String, SoftReference<String>> cacheKey = new HashMap<String, SoftReference<String>>();
	private final String LOGIN_USER_KEY = "LOGIN_USER_KEY";
	private Context context;

	public MemoryLocalCache(Context appContext) {
		this.context = appContext;
	}

	/**
	 * 是不是第一次进入本应用
	 * 
	 * @return
	 */
	public boolean isFirstStart() {
		// The first call finds no stored value, returns true and writes "false", so every later
		// call returns false until the preferences are cleared.
		String f = this.getValue("IS_FIRST_START");
		boolean flag = false;
		if (f == null) {
			flag = true;
			this.save("IS_FIRST_START", "false");
		}

		return flag;
	}

	/**
	 * 游客模式，返回真
	 * 
	 * @return
	 */
	public boolean isYK() {
		String u = this.getUser();
		if (MemoryLocalCache.NO_LOGIN_USER.equals(u)) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * 是否锁屏
	 * 
	 * @return true: 锁屏 false:没有锁屏
	 */
	public boolean isKeyguardRestrictedInputMode() {
		KeyguardManager mKeyguardManager = (KeyguardManager) context
				.getSystemService(Context.KEYGUARD_SERVICE);
		return mKeyguardManager.inKeyguardRestrictedInputMode();
	}

	/**
	 * 用户当前已闯到的最大关卡
	 * 
	 * @return
	 */
	public int getUserMaxLevel() {
		// With no user set, getUser returns null and the key becomes "CURRENT_LEVEL_null". A
		// missing or empty value counts as level 1; a non-numeric one makes Integer.valueOf throw
		// NumberFormatException.
		String level = getValue("CURRENT_LEVEL_" + getUser());
		return TextUtils.isEmpty(level) ? 1 : Integer.valueOf(level);
	}

	/**
	 * 用户的当前积分
	 * 
	 * @return
	 */
	public int getScore() {
		String score = getValue("CURRENT_SCORE");
		return TextUtils.isEmpty(score) ? 0 : Integer.valueOf(score);
	}

	/**
	 * 获取当前应用版本名
	 * 
	 * @return
	 */
	public String getAppVersionName() {
		String versionName = "";
		try {
			// ---get the package info---
			PackageManager pm = context.getPackageManager();
			PackageInfo pi;
			pi = pm.getPackageInfo(context.getPackageName(), 0);
			versionName = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		return versionName;
	}

	public void setMusiceffect(boolean b) {
		String value = "off";
		if (b) {
			value = "on";
		}
		this.save("MUSIC_EFFECT_ON_OFF", value);
	}

	/**
	 * An unset switch (null) counts as on, so sound effects start enabled; isMusicOn follows the
	 * same rule.
	 */
	public boolean isMusiceeffect() {
		String onOff = getValue("MUSIC_EFFECT_ON_OFF");
		if (onOff == null || onOff.equals("on")) {
			return true;
		} else {
			return false;
		}
	}

	public void setMusicOnOff(boolean b) {
		String value = "off";
		if (b) {
			value = "on";
		}
		this.save("MUSIC_ON_OFF", value);
	}

	public boolean isMusicOn() {
		String onOff = getValue("MUSIC_ON_OFF");
		if (onOff == null || onOff.equals("on")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 保存数据
	 * 
	 * @param key
	 * @param value
	 */
	public void save(String key, String value) {
		SharedPreferences sp = this.context
				.getSharedPreferences("MEMORY_APP_INFO",
						Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString(key, value);
		// The memory entry is updated together with the disk write, so the next getValue returns
		// this value without reading the file while the reference survives.
		this.cacheKey.put(key, new SoftReference<String>(value));
		edit.commit();
	}

	/**
	 * 获取数据
	 * 
	 * @param key
	 * @return
	 */
	public String getValue(String key) {
		// 内存取
		if (cacheKey.get(key) != null) {
			// The referent is read once into v, because a second get() could return null if the
			// collector cleared it in between.
			String v = cacheKey.get(key).get();
			if (v != null) {
				return v;
			}
		}
		// 磁盘取
		SharedPreferences sp = this.context
				.getSharedPreferences("MEMORY_APP_INFO",
						Context.MODE_PRIVATE);
		// A missing key gives null, and that null is cached as well. Its get() is null, so later
		// reads of a missing key still go to disk.
		String vv = sp.getString(key, null);
		cacheKey.put(key, new SoftReference<String>(vv));

		return vv;
	}

	public void setCustomerID(String CustomerID) {
		save("CustomerID", CustomerID);
	}

	public String getCustomerID() {
		return getValue("CustomerID");
	}

	public void setToken(String token) {
		save("MEMORY_LOCAL_USER_TOKEN", token);
	}

	public String getToken() {
		return getValue("MEMORY_LOCAL_USER_TOKEN");
	}

	public void setUser(String userName) {
		save(LOGIN_USER_KEY, userName);
	}

	/**
	 * 设置用户头像URL
	 * 
	 * @param userIconUrl
	 */
	public void setUserIconUrl(String userIconUrl) {
		save("USER_ICON_URL", userIconUrl);
	}

	/**
	 * 得到用户头像URL
	 * 
	 * @return
	 */
	public String getUserIconUrl() {
		return getValue("USER_ICON_URL");
	}

	/**
	 * 设置用户昵称
	 * 
	 * @param nickname
	 */
	public void setNickname(String nickname) {
		save("USER_NICKNAME", nickname);
	}

	/**
	 * 得到用户昵称
	 * 
	 * @return
	 */
	public String getNickname() {
		return getValue("USER_NICKNAME");
	}

	public String getUser() {
		return getValue(LOGIN_USER_KEY);
	}

	/**
	 * 得到当前用户称号
	 * 
	 * @return
	 */
	public String getTx() {
		// Difficulty 1 to 4 maps to a title; any other value yields the empty string.
		String tx = "";
		int diff = getCurrentDiff();
		if (diff == 1) {
			tx = "小学生";
		} else if (diff == 2) {
			tx = "中学生";
		} else if (diff == 3) {
			tx = "大学生";
		} else if (diff == 4) {
			tx = "天才";
		}
		return tx;
	}

	/**
	 * 获取当前用户界面选择的难度
	 * 
	 * @return
	 */
	public int getCurrentDiff() {
		String diff = getValue("CURRENT_DIFF_" + getUser());
		return TextUtils.isEmpty(diff) ? 1 : Integer.valueOf(diff);
	}

	/**
	 * 设置当前的难度
	 * 
	 * @param diff
	 */
	public void setCurrentDiff(int diff) {
		// The key depends on getUser at call time, so the user must be set before saving their
		// difficulty or level.
		save("CURRENT_DIFF_" + getUser(), diff + "");
	}

	/**
	 * 更新用户通到最大的关卡数
	 * 
	 * @param level
	 */
	public void setUserMaxLevel(int level) {
		save("CURRENT_LEVEL_" + getUser(), level + "");
	}

	public String getQQOpenId() {
		return getSharedQQ("openid");
	}

	public void putQQOpenId(String openid) {
		saveQQInfo("openid", openid);
	}

	/**
	 * Writes straight to QQ_INFO without touching cacheKey, unlike save.
	 */
	public void saveQQInfo(String key, String value) {
		SharedPreferences sp = context.getSharedPreferences("QQ_INFO",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString(key, value);
		edit.commit();

	}

	private String getSharedQQ(String key) {
		SharedPreferences sp = context.getSharedPreferences("QQ_INFO",
				Context.MODE_PRIVATE);
		String vv = sp.getString(key, null);
		return vv;
	}

}
