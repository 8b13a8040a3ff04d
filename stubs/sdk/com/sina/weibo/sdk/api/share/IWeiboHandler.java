// Stand-in for the Weibo SDK's callbacks (com.sina.weibo.sdk.api.share.IWeiboHandler), which no
// registry serves.
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {

    /** Receives the answer to a share. */
    interface Response {
        void onResponse(BaseResponse response);
    }
}
