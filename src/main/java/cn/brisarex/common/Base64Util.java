/*
 * Converts a byte array into a single standard Base64 string with no line breaks.
 */
package cn.brisarex.common;

import android.util.Base64;

/**
 * Base64 编码
 */
public class Base64Util {

    /**
     * 标准 Base64，不换行
     */
    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
