package cn.brisarex.http;

import java.util.Collections;
import java.util.Map;

/**
 * 网络请求的基类。method：0 = GET，1 = POST
 */
public abstract class Request<T> implements Comparable<Request<T>> {
    private final int method;
    private final String url;
    private final Response.ErrorListener errorListener;
    private RetryPolicy retryPolicy = new DefaultRetryPolicy(2500, 1, 1f);
    /** 加入队列的顺序，先加入的先发送 */
    int sequence;

    public Request(int method, String url, Response.ErrorListener errorListener) {
        this.method = method;
        this.url = url;
        this.errorListener = errorListener;
    }

    public int getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    public Request<?> setRetryPolicy(RetryPolicy retryPolicy) {
        this.retryPolicy = retryPolicy;
        return this;
    }

    public RetryPolicy getRetryPolicy() {
        return retryPolicy;
    }

    /** 额外的请求头 */
    public Map<String, String> getHeaders() {
        return Collections.emptyMap();
    }

    /** 请求体，GET 时为 null */
    public byte[] getBody() {
        return null;
    }

    public String getBodyContentType() {
        return "application/x-www-form-urlencoded; charset=UTF-8";
    }

    /** 在工作线程上把原始回应解析为结果 */
    protected abstract Response<T> parseNetworkResponse(NetworkResponse response);

    /** 在主线程上交付结果 */
    protected abstract void deliverResponse(T response);

    /** 在主线程上交付错误 */
    public void deliverError(VolleyError error) {
        if (errorListener != null) {
            errorListener.onErrorResponse(error);
        }
    }

    @Override
    public int compareTo(Request<T> other) {
        return sequence < other.sequence ? -1 : (sequence == other.sequence ? 0 : 1);
    }
}
