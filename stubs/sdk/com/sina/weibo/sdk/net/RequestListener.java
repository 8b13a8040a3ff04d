// Stand-in for the Weibo SDK's open-API callback (com.sina.weibo.sdk.net.RequestListener), which no
// registry serves.
package com.sina.weibo.sdk.net;

import com.sina.weibo.sdk.exception.WeiboException;

public interface RequestListener {
    /** The body of the answer. */
    void onComplete(String response);

    void onWeiboException(WeiboException e);
}
