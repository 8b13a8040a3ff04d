/*
 * Checks a string against an 11-digit mobile number pattern, and produces the lowercase hex MD5 of
 * a string's UTF-8 bytes.
 */
package cn.brisarex.common;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 字符串工具类
 */
public class StringUtils {

    /**
     * 是否为手机号码：1 开头的 11 位数字
     */
    public static boolean isMobileNO(String mobile) {
        // The second digit must be 3 to 9, so 13000000000 passes and 12000000000 fails; strings of
        // the wrong length fail, and null gives false.
        return mobile != null && mobile.matches("^1[3-9]\\d{9}$");
    }

    /**
     * 小写的 32 位 MD5
     */
    public static String toMd5Low(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xff and formatting with %02x gives two hex digits per byte, so a
                // byte of -1 becomes ff and the 16-byte digest becomes 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // MD5 and UTF-8 are both required to exist on the Java platform, so these checked
            // exceptions are rethrown unchecked.
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
