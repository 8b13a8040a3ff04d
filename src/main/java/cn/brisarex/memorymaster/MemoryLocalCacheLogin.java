/*
 * Copies a signed-in user's details into MemoryLocalCache, storing the open ID as the current user
 * name.
 */
package cn.brisarex.memorymaster;

import android.app.Activity;

/**
 * 
 * 把登录用户的信息保存到本地缓存
 * 
 */
public class MemoryLocalCacheLogin {
	private MemoryLocalCache memoryLocalCache;
	private Activity activity;
	private static final String TAG = MemoryLocalCacheLogin.class.getName();

	public MemoryLocalCacheLogin(Activity activity) {
		this.activity = activity;
		this.memoryLocalCache = new MemoryLocalCache(activity);
	}

	public void setMessage(String openId, String headPic, String nickname,
			String customerId) {
		// Writes only the user, nickname and icon URL; any stored token and customer ID stay as
		// they were.
		memoryLocalCache.setUser(openId);
		memoryLocalCache.setNickname(nickname);
		memoryLocalCache.setUserIconUrl(headPic);
	}

	/**
	 * 保存登录的五个字段
	 */
	public void loginUser(String openId, String headPic, String nickname,
			String customerId, String token) {
		memoryLocalCache.setToken(token);
		memoryLocalCache.setCustomerID(customerId);
		// After setUser runs, per-user keys in MemoryLocalCache such as difficulty and level
		// resolve under this open ID.
		memoryLocalCache.setUser(openId);
		memoryLocalCache.setNickname(nickname);
		memoryLocalCache.setUserIconUrl(headPic);
	}

}
