/*
 * Posts each finished request onto the Handler's thread. There the request's deliverResponse or
 * deliverError runs, followed by an optional runnable.
 */
package cn.brisarex.http;

import android.os.Handler;

/**
 * 通过 Handler 在它的线程（主线程）上交付结果和错误
 */
public class ExecutorDelivery implements ResponseDelivery {
    private final Handler handler;

    public ExecutorDelivery(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void postResponse(Request<?> request, Response<?> response) {
        postResponse(request, response, null);
    }

    @Override
    public void postResponse(final Request<?> request, final Response<?> response, final Runnable runnable) {
        handler.post(new Runnable() {
            @Override
            @SuppressWarnings("unchecked")
            public void run() {
                // The cast lets the untyped result reach deliverResponse. It holds because
                // RequestQueue.dispatch pairs each response with the request whose
                // parseNetworkResponse produced it.
                if (response.isSuccess()) {
                    ((Request<Object>) request).deliverResponse(response.result);
                } else {
                    request.deliverError(response.error);
                }
                if (runnable != null) {
                    runnable.run();
                }
            }
        });
    }

    @Override
    public void postError(Request<?> request, VolleyError error) {
        // Errors are wrapped in a failed Response, so they take the same posted path as results.
        postResponse(request, Response.error(error), null);
    }
}
