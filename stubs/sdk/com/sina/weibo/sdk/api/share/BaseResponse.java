// Stand-in for the Weibo SDK's share answer (com.sina.weibo.sdk.api.share.BaseResponse), which no
// registry serves.
package com.sina.weibo.sdk.api.share;

public class BaseResponse {
    /** 0 when the share was done. */
    public int errCode;
    /** The transaction of the request this answers. */
    public String transaction;

    public BaseResponse(int errCode, String transaction) {
        this.errCode = errCode;
        this.transaction = transaction;
    }
}
