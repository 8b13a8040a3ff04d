/*
 * Stores small values in a private SharedPreferences file. Strings, ints and booleans are stored
 * directly. Serializable objects are Java-serialized, Base64-encoded and stored as a string under
 * their key. getCacheUtil hands out one shared instance and rebuilds it when AppContext returns a
 * different application object. Every write calls commit, which finishes writing before it
 * returns.
 */
package com.cynonor.view.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.cynonor.view.AppContext;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * 键值缓存（SharedPreferences），对象以序列化后的 Base64 文本保存
 */
public class CacheUtil {

    private static final String CACHE_NAME = "CACHE_UTIL";

    private static CacheUtil cacheUtil;

    private Context context;

    private SharedPreferences sp;

    private CacheUtil(Context context) {
        this.context = context;
        sp = context.getSharedPreferences(CACHE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The store is bound to the running AppContext: when the application is created anew, it gets
     * a store of its own.
     */
    public static synchronized CacheUtil getCacheUtil() {
        AppContext context = AppContext.getAppContext();
        // The method is synchronized, so two threads cannot both create a store and overwrite each
        // other's instance.
        if (cacheUtil == null || cacheUtil.context != context) {
            cacheUtil = new CacheUtil(context);
        }
        return cacheUtil;
    }

    public void cache(String key, String value) {
        // commit returns a success flag, and that flag is ignored here.
        sp.edit().putString(key, value).commit();
    }

    public void cache(String key, int value) {
        sp.edit().putInt(key, value).commit();
    }

    public void cache(String key, boolean value) {
        sp.edit().putBoolean(key, value).commit();
    }

    /**
     * An object and a string share the same key space, because both end up stored as strings, so
     * writing one replaces the other.
     */
    public void cache(String key, Serializable value) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bos);
            oos.writeObject(value);
            oos.close();
            // Uses NO_WRAP so the text stays on one line; getObject decodes with the same flag. If
            // serialization fails, for example because a field is not serializable, the error is
            // printed and the old value stays.
            cache(key, Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 没有时返回 null */
    public String getString(String key) {
        return sp.getString(key, null);
    }

    /** 没有时返回 0 */
    public int getInt(String key) {
        // A stored 0 and a missing key give the same result.
        return sp.getInt(key, 0);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }

    /** 没有或读不出时返回 null */
    public Serializable getObject(String key) {
        String data = getString(key);
        if (data == null) {
            return null;
        }
        try {
            ObjectInputStream ois = new ObjectInputStream(
                    new ByteArrayInputStream(Base64.decode(data, Base64.NO_WRAP)));
            Serializable obj = (Serializable) ois.readObject();
            ois.close();
            return obj;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public void removeCache(String key) {
        sp.edit().remove(key).commit();
    }
}
