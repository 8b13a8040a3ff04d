/*
 * Loads bitmaps by URL. A get is answered from the memory cache when possible; otherwise it queues
 * at most one ImageRequest per URL. Callers asking for a URL that is already downloading join that
 * URL's waiter list in inFlight. When the download ends, the bitmap goes into the cache and then
 * to every waiting container, or the error goes to each of them. inFlight is a plain HashMap
 * shared by get, cancelRequest and both callbacks, so it stays consistent only while all of them
 * run on one thread, which is the main thread under Volley's delivery.
 */
package cn.brisarex.http.toolbox;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.brisarex.http.NetworkResponse;
import cn.brisarex.http.ParseError;
import cn.brisarex.http.Request;
import cn.brisarex.http.RequestQueue;
import cn.brisarex.http.Response;
import cn.brisarex.http.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 网络图片加载：先查内存缓存，没有时下载；同一地址同时只下载一次。在主线程上调用
 */
public class ImageLoader {

    /** 图片缓存 */
    public interface ImageCache {
        public Bitmap getBitmap(String url);

        public void putBitmap(String url, Bitmap bitmap);
    }

    /**
     * 图片回调：get 时立即回调一次（isImmediate 为 true，图片可能为 null），下载完成后再回调一次
     */
    public interface ImageListener extends Response.ErrorListener {
        public void onResponse(ImageContainer response, boolean isImmediate);
    }

    private final RequestQueue requestQueue;
    private final ImageCache cache;
    /** 正在下载的地址和等待它的容器 */
    private final Map<String, List<ImageContainer>> inFlight = new HashMap<String, List<ImageContainer>>();

    public ImageLoader(RequestQueue requestQueue, ImageCache cache) {
        this.requestQueue = requestQueue;
        this.cache = cache;
    }

    public ImageContainer get(final String url, ImageListener listener) {
        Bitmap cached = cache.getBitmap(url);
        if (cached != null) {
            // The container gets no listener because, with the bitmap already in hand, no later
            // callback will come.
            ImageContainer container = new ImageContainer(cached, url, null);
            listener.onResponse(container, true);
            return container;
        }
        ImageContainer container = new ImageContainer(null, url, listener);
        // This immediate call happens before any request is queued, so a view can show its
        // placeholder first.
        listener.onResponse(container, true);
        List<ImageContainer> waiting = inFlight.get(url);
        // A download for this URL is already pending, so this container only joins its waiters:
        // two views asking for one URL cause a single request.
        if (waiting != null) {
            waiting.add(container);
            return container;
        }
        waiting = new ArrayList<ImageContainer>();
        waiting.add(container);
        // The URL is registered before the request is queued, so later get calls for it find the
        // pending download.
        inFlight.put(url, waiting);
        requestQueue.add(new ImageRequest(url, new Response.Listener<Bitmap>() {
            @Override
            public void onResponse(Bitmap bitmap) {
                // The bitmap goes into the cache before any waiter is called, so a get made from
                // inside a callback hits the cache.
                cache.putBitmap(url, bitmap);
                // remove takes the whole waiter list, which may be empty if every container
                // cancelled, and clears the URL so a later get starts a fresh download.
                for (ImageContainer waiter : inFlight.remove(url)) {
                    waiter.bitmap = bitmap;
                    // Skips any container whose listener was cleared by cancelRequest.
                    if (waiter.listener != null) {
                        waiter.listener.onResponse(waiter, false);
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors are not cached, so the next get for this URL downloads again.
                for (ImageContainer waiter : inFlight.remove(url)) {
                    if (waiter.listener != null) {
                        waiter.listener.onErrorResponse(error);
                    }
                }
            }
        }));
        return container;
    }

    /** 一次 get 的结果 */
    public class ImageContainer {
        private Bitmap bitmap;
        private final String requestUrl;
        private ImageListener listener;

        ImageContainer(Bitmap bitmap, String requestUrl, ImageListener listener) {
            this.bitmap = bitmap;
            this.requestUrl = requestUrl;
            this.listener = listener;
        }

        /** 图片，还未加载时为 null */
        public Bitmap getBitmap() {
            return bitmap;
        }

        public String getRequestUrl() {
            return requestUrl;
        }

        /** 不再接收这次加载的回调 */
        public void cancelRequest() {
            // Clearing the listener and leaving the waiter list stops further callbacks. The
            // download itself still runs and still fills the cache.
            listener = null;
            List<ImageContainer> waiting = inFlight.get(requestUrl);
            // No list means the load has already finished or the bitmap came from the cache.
            if (waiting != null) {
                waiting.remove(this);
            }
        }
    }

    /** 下载并解码图片 */
    private static class ImageRequest extends Request<Bitmap> {
        private final Response.Listener<Bitmap> listener;

        ImageRequest(String url, Response.Listener<Bitmap> listener, Response.ErrorListener errorListener) {
            // Image requests are always GET.
            super(0, url, errorListener);
            this.listener = listener;
        }

        @Override
        protected Response<Bitmap> parseNetworkResponse(NetworkResponse response) {
            // decodeByteArray returns null for bytes it cannot decode, and that becomes a
            // ParseError with the response attached.
            Bitmap bitmap = BitmapFactory.decodeByteArray(response.data, 0, response.data.length);
            if (bitmap == null) {
                return Response.error(new ParseError(response));
            }
            return Response.success(bitmap, HttpHeaderParser.parseCacheHeaders(response));
        }

        @Override
        protected void deliverResponse(Bitmap response) {
            listener.onResponse(response);
        }
    }
}
