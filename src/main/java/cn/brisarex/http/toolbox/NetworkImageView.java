/*
 * An ImageView that loads its picture through ImageLoader. It shows the default image first and
 * replaces it only when a bitmap arrives. It keeps the container of the current load, so that a
 * new URL can stop the old load's callbacks.
 */
package cn.brisarex.http.toolbox;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.brisarex.http.VolleyError;

/**
 * 显示网络图片的 ImageView：加载中、地址为空或加载失败时显示默认图片
 */
public class NetworkImageView extends ImageView {
    private int defaultImageId;
    private ImageLoader.ImageContainer imageContainer;

    public NetworkImageView(Context context) {
        super(context);
    }

    public NetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 加载 url；地址变了就不再等待上一张图片
     */
    public void setImageUrl(String url, ImageLoader imageLoader) {
        if (imageContainer != null) {
            // Asking again for the same URL leaves the current load and picture untouched.
            if (imageContainer.getRequestUrl().equals(url)) {
                return;
            }
            // Cancelling first means a slow earlier image cannot overwrite the new one.
            imageContainer.cancelRequest();
            imageContainer = null;
        }
        // This runs before the empty-URL check, so a null or empty URL resets the view to the
        // default image.
        showDefaultImage();
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // On a cache hit, onResponse fires inside get and sets the bitmap at once. Otherwise the
        // immediate call carries a null bitmap and is ignored. An error leaves the default image
        // that was shown above.
        imageContainer = imageLoader.get(url, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                if (response.getBitmap() != null) {
                    setImageBitmap(response.getBitmap());
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // 默认图片保持显示
            }
        });
    }

    /**
     * 默认图片；还没有网络图片时立即显示
     */
    public void setDefaultImageResId(int defaultImage) {
        defaultImageId = defaultImage;
        // A network image that has already loaded stays in place.
        if (imageContainer == null || imageContainer.getBitmap() == null) {
            showDefaultImage();
        }
    }

    /**
     * true 时图片拉伸填满控件
     */
    public void setMatchFill(boolean matchFill) {
        setScaleType(matchFill ? ScaleType.FIT_XY : ScaleType.FIT_CENTER);
    }

    private void showDefaultImage() {
        // Id 0 means there is no default image, so the view is cleared instead.
        if (defaultImageId != 0) {
            setImageResource(defaultImageId);
        } else {
            setImageBitmap(null);
        }
    }
}
