/*
 * Holds one Bitmap in a static field that is shared across the process.
 */
package com.cynonor.view;

import android.graphics.Bitmap;

public class ImageCache {
    public static Bitmap bitmap;
}
