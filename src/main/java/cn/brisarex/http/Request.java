/*
 * The base for one HTTP call. A subclass turns the raw reply into a typed Response on a dispatcher
 * thread and delivers the result, while errors go to the error listener given to the constructor.
 */
package cn.brisarex.http;

/**
 * 网络请求的基类。method：0 = GET，1 = POST
 */
public abstract class Request<T> {
    private final int method;
    private final String url;
    private final Response.ErrorListener errorListener;
    /**
     * By default there is one retry: the first attempt waits up to 2500 ms and the retry up to
     * 5000 ms, after which TimeoutError is thrown.
     */
    private RetryPolicy retryPolicy = new DefaultRetryPolicy(2500, 1, 1f);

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

    /** 请求体，GET 时为 null */
    public byte[] getBody() {
        // A null body makes BasicNetwork send no body and no Content-Type header.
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
        // With a null listener the error is dropped without notice.
        if (errorListener != null) {
            errorListener.onErrorResponse(error);
        }
    }
}
