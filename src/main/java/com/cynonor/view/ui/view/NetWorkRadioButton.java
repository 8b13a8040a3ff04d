/*
 * A RadioButton that loads an image from a URL through the given ImageLoader and shows it as the
 * drawable above its text, optionally at a fixed size in dp.
 */
package com.cynonor.view.ui.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RadioButton;

import cn.brisarex.common.DensityUtil;
import cn.brisarex.common.ImageUtils;
import cn.brisarex.http.VolleyError;
import cn.brisarex.http.toolbox.ImageLoader;

public class NetWorkRadioButton extends RadioButton {

    public NetWorkRadioButton(Context context) {
        super(context);
    }

    public NetWorkRadioButton(Context context, AttributeSet attrs){
        super(context,attrs);
    }

    public void setImageUrl(String url, ImageLoader imageLoader){
        setImageUrl(url,imageLoader,0,0);
    }

    /**
     * width and height are in dp, and 0 for either side means that side uses the drawable's
     * minimum size. For example, width 0 with height 24 keeps the image's natural width and sets a
     * height of 24 dp.
     */
    public void setImageUrl(String url, ImageLoader imageLoader, final int width, final int height){

        imageLoader.get(url, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                Drawable drawable = ImageUtils.bitmapToDrawable(response.getBitmap());
                // A null drawable, such as one from a callback without a bitmap, leaves the
                // current top drawable in place.
                if(drawable!=null){
                    int w= DensityUtil.dip2px(getContext(),width);
                    int h = DensityUtil.dip2px(getContext(),height);
                    if(width==0)
                        w = drawable.getMinimumWidth();
                    if(height==0)
                        h = drawable.getMinimumHeight();
                    // setCompoundDrawables uses the drawable's bounds as they are, so the bounds
                    // must be set before the drawable is attached.
                    drawable.setBounds(0,0,w,h);
                    setCompoundDrawables(null, drawable, null, null);
                }
            }
            // Load errors are ignored, and the button keeps its text and any previous drawable.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        });
    }

}
