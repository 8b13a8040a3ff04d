// Stand-in for the Weibo SDK's web-page content (com.sina.weibo.sdk.api.WebpageObject), which no
// registry serves.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class WebpageObject {
    public String identify;
    public String title;
    public String description;
    public String actionUrl;
    public Bitmap thumbImage;

    public WebpageObject() {
    }

    public void setThumbImage(Bitmap bitmap) {
        thumbImage = bitmap;
    }
}
