/*
 * An in-memory bitmap cache keyed by URL, whose size limit is counted in bytes and set to an
 * eighth of the heap limit.
 */
package cn.brisarex.http.toolbox;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 内存中的图片缓存，最多占用八分之一的可用内存
 */
public class BitmapLruCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

    public BitmapLruCache() {
        super((int) (Runtime.getRuntime().maxMemory() / 8));
    }

    @Override
    protected int sizeOf(String url, Bitmap bitmap) {
        // Counting bytes makes the limit a byte budget: a 256 MB heap allows about 32 MB of
        // bitmaps.
        return bitmap.getByteCount();
    }

    @Override
    public Bitmap getBitmap(String url) {
        return get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        put(url, bitmap);
    }
}
