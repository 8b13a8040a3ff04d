/*
 * Holds one raw HTTP reply: status code, body bytes and header map.
 */
package cn.brisarex.http;

import java.util.Map;

/**
 * 网络请求的原始回应
 */
public class NetworkResponse {
    /** HTTP 状态码 */
    public final int statusCode;

    /** 回应体 */
    public final byte[] data;

    /** 回应头，键不区分大小写 */
    public final Map<String, String> headers;

    /**
     * BasicNetwork passes a case-insensitive TreeMap and a body that is never null; the body is an
     * empty array when the server sent none.
     */
    public NetworkResponse(int statusCode, byte[] data, Map<String, String> headers) {
        this.statusCode = statusCode;
        this.data = data;
        this.headers = headers;
    }
}
