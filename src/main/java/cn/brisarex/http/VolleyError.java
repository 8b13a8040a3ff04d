/*
 * The base checked exception for request failures. Only the NetworkResponse constructor keeps a
 * server response; the other constructors leave it null.
 */
package cn.brisarex.http;

/**
 * 网络请求错误的基类
 */
@SuppressWarnings("serial")
public class VolleyError extends Exception {
    /** 服务器的回应，没有回应时为 null */
    public final NetworkResponse networkResponse;

    public VolleyError() {
        networkResponse = null;
    }

    public VolleyError(NetworkResponse response) {
        networkResponse = response;
    }

    public VolleyError(Throwable cause) {
        super(cause);
        networkResponse = null;
    }
}
