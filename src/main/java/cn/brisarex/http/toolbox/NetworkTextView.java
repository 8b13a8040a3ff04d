/*
 * A TextView that puts a downloaded bitmap into one compound-drawable slot at a fixed pixel size,
 * keeping the other three slots. Each call cancels the callbacks of the previous load.
 */
package cn.brisarex.http.toolbox;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import cn.brisarex.http.VolleyError;

/**
 * 复合图片从网络加载的 TextView
 */
public class NetworkTextView extends TextView {
    /** 图片位置，按 getCompoundDrawables() 的顺序：左 0、上 1、右 2、下 3 */
    public static final int TOP = 1;

    private ImageLoader.ImageContainer imageContainer;

    public NetworkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 把 url 的图片以 width x height 像素放在 position 处；加载完成前原来的图片不变
     */
    public void setImageUrl(final int position, final int width, final int height, String url,
                            ImageLoader imageLoader) {
        if (imageContainer != null) {
            // Cancels even when the URL is unchanged and then asks again; a cached bitmap is then
            // set at once.
            imageContainer.cancelRequest();
        }
        imageContainer = imageLoader.get(url, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                // The immediate call without a bitmap leaves the old drawable showing.
                if (response.getBitmap() == null) {
                    return;
                }
                Drawable drawable = new BitmapDrawable(getResources(), response.getBitmap());
                // setCompoundDrawables uses these bounds as given, so width and height are the
                // drawn size in pixels.
                drawable.setBounds(0, 0, width, height);
                Drawable[] drawables = getCompoundDrawables();
                // position indexes left, top, right and bottom; TOP (1) places the image above the
                // text, and any value outside 0 to 3 throws.
                drawables[position] = drawable;
                setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
    }
}
