/*
 * Moves requests from one unbounded blocking queue to a fixed set of daemon threads. Each thread
 * sends a request through the Network, parses the reply with the request itself, and hands the
 * outcome to the ResponseDelivery. Sending and parsing therefore run off the delivery thread, and
 * listeners only see the delivered result.
 */
package cn.brisarex.http;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 请求队列：几个网络线程依次取出请求，经 {@link Network} 发送并解析，结果由 {@link ResponseDelivery} 交付
 */
public class RequestQueue {
    private final BlockingQueue<Request<?>> networkQueue = new LinkedBlockingQueue<Request<?>>();
    private final Network network;
    private final ResponseDelivery delivery;
    /**
     * Holds threadPoolSize slots; the threads themselves are created only by start().
     */
    private final Thread[] dispatchers;

    public RequestQueue(Network network, int threadPoolSize, ResponseDelivery delivery) {
        this.network = network;
        this.delivery = delivery;
        this.dispatchers = new Thread[threadPoolSize];
    }

    /** 启动网络线程 */
    public void start() {
        for (int i = 0; i < dispatchers.length; i++) {
            dispatchers[i] = new Thread("NetworkDispatcher-" + i) {
                @Override
                public void run() {
                    while (true) {
                        try {
                            // take() blocks until a request arrives, so requests added before
                            // start() simply wait in the queue.
                            dispatch(networkQueue.take());
                        } catch (InterruptedException e) {
                            // An interrupt ends this thread's loop for good.
                            return;
                        }
                    }
                }
            };
            // Daemon threads do not keep the process alive.
            dispatchers[i].setDaemon(true);
            dispatchers[i].start();
        }
    }

    /** 加入请求 */
    public <T> Request<T> add(Request<T> request) {
        // The queue is unbounded, so adding never blocks.
        networkQueue.add(request);
        return request;
    }

    private void dispatch(Request<?> request) {
        try {
            NetworkResponse networkResponse = network.performRequest(request);
            Response<?> response = request.parseNetworkResponse(networkResponse);
            if (response.isSuccess()) {
                delivery.postResponse(request, response);
            } else {
                // A parse that returns an error Response is reported the same way as a thrown
                // error.
                delivery.postError(request, response.error);
            }
        } catch (VolleyError error) {
            // Covers TimeoutError, ServerError and NoConnectionError thrown by BasicNetwork.
            delivery.postError(request, error);
        } catch (Exception e) {
            // Any other exception, such as a runtime exception while parsing or a method index
            // with no HTTP verb, is wrapped so the error listener still hears about it.
            delivery.postError(request, new VolleyError(e));
        }
    }
}
