/*
 * Contract for handing a request's parsed response or error to its listeners; one overload also
 * takes a Runnable.
 */
package cn.brisarex.http;

/**
 * 传递解析和交付回应接口
 */
public interface ResponseDelivery {
    public void postResponse(Request<?> request, Response<?> response);

    public void postResponse(Request<?> request, Response<?> response, Runnable runnable);

    public void postError(Request<?> request, VolleyError error);
}
