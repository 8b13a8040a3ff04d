/*
 * Wraps a Bitmap in a BitmapDrawable, and passes a null bitmap through as null.
 */
package cn.brisarex.common;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * 图片工具类
 */
public class ImageUtils {

    /**
     * Bitmap 转 Drawable，bitmap 为 null 时返回 null
     */
    public static Drawable bitmapToDrawable(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        // System Resources are used instead of an app Context, so the drawable takes its target
        // density from the system display metrics.
        return new BitmapDrawable(Resources.getSystem(), bitmap);
    }
}
