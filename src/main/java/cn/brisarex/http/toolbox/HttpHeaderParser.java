/*
 * Reads response headers for two things: a cache entry with absolute expiry times taken from
 * Cache-Control or Expires, and the body's charset. parseDate turns both the Date and Expires
 * headers into milliseconds.
 */
package cn.brisarex.http.toolbox;

import cn.brisarex.http.Cache;
import cn.brisarex.http.NetworkResponse;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * 解析 HTTP 回应头
 */
public class HttpHeaderParser {

    /**
     * 由 Date、Cache-Control、Expires、ETag 生成缓存信息；no-cache 或 no-store 时返回 null。
     * ttl 和 softTtl 是绝对时间（毫秒）
     */
    public static Cache.Entry parseCacheHeaders(NetworkResponse response) {
        long now = System.currentTimeMillis();
        Map<String, String> headers = response.headers;
        // Becomes 0 when Date is missing or cannot be parsed, which turns off the Expires path
        // below.
        long serverDate = parseDate(headers.get("Date"));
        // -1 means no usable max-age was found.
        long maxAge = -1;
        String cacheControl = headers.get("Cache-Control");
        if (cacheControl != null) {
            for (String token : cacheControl.split(",")) {
                token = token.trim().toLowerCase(Locale.US);
                // A no-cache or no-store token anywhere in the header returns null, even when
                // max-age came earlier.
                if (token.equals("no-cache") || token.equals("no-store")) {
                    return null;
                } else if (token.startsWith("max-age=")) {
                    try {
                        // The text after "max-age=" is read as seconds. A malformed number is
                        // ignored, and a later valid max-age replaces an earlier one.
                        maxAge = Long.parseLong(token.substring(8));
                    } catch (NumberFormatException ignored) {
                    }
                }
            }
        }
        long ttl = 0;
        if (maxAge >= 0) {
            // max-age takes priority over Expires: max-age=60 gives now + 60000 ms.
            ttl = now + maxAge * 1000;
        } else {
            long expires = parseDate(headers.get("Expires"));
            if (serverDate > 0 && expires >= serverDate) {
                // Uses the gap between the server's Expires and Date rather than the device clock:
                // Expires one hour after Date gives now + 3600000 ms. An Expires before Date, or a
                // missing one, leaves ttl at 0.
                ttl = now + (expires - serverDate);
            }
        }
        Cache.Entry entry = new Cache.Entry();
        entry.data = response.data;
        entry.etag = headers.get("ETag");
        entry.serverDate = serverDate;
        // The soft and hard expiry are the same moment.
        entry.softTtl = ttl;
        entry.ttl = ttl;
        entry.responseHeaders = headers;
        return entry;
    }

    /**
     * Content-Type 中的 charset，没有时为 ISO-8859-1
     */
    public static String parseCharset(Map<String, String> headers) {
        String contentType = headers.get("Content-Type");
        if (contentType != null) {
            for (String param : contentType.split(";")) {
                // Splits only at the first '=', so "charset=utf-8" gives "utf-8".
                String[] pair = param.trim().split("=", 2);
                if (pair.length == 2 && pair[0].trim().equalsIgnoreCase("charset")) {
                    return pair[1].trim();
                }
            }
        }
        // ISO-8859-1 is the HTTP/1.1 default charset for text when none is given.
        return "ISO-8859-1";
    }

    /** RFC 1123 日期，无法解析时为 0 */
    private static long parseDate(String date) {
        if (date == null) {
            return 0;
        }
        // A new formatter is made on each call because SimpleDateFormat is not thread-safe and
        // this runs on several dispatcher threads. Locale.US keeps the English day and month names
        // parseable whatever the device locale.
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        try {
            return format.parse(date).getTime();
        } catch (ParseException e) {
            return 0;
        }
    }
}
