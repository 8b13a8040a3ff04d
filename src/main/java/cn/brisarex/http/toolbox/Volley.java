/*
 * Builds and starts a request queue that sends through BasicNetwork on four daemon threads.
 */
package cn.brisarex.http.toolbox;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.brisarex.http.ExecutorDelivery;
import cn.brisarex.http.RequestQueue;

/**
 * 创建请求队列
 */
public class Volley {
    private static final int NETWORK_THREADS = 4;

    /**
     * 已启动的请求队列：经 HttpURLConnection 发送，结果在主线程交付
     */
    public static RequestQueue newRequestQueue(Context context) {
        // The main-looper Handler makes every listener callback run on the UI thread.
        RequestQueue queue = new RequestQueue(new BasicNetwork(), NETWORK_THREADS,
                new ExecutorDelivery(new Handler(Looper.getMainLooper())));
        queue.start();
        return queue;
    }
}
