/*
 * An error for network failures, with the underlying cause when there is one.
 */
package cn.brisarex.http;

/**
 * 网络错误
 */
@SuppressWarnings("serial")
public class NetworkError extends VolleyError {
    public NetworkError() {
        super();
    }

    public NetworkError(Throwable cause) {
        super(cause);
    }
}
