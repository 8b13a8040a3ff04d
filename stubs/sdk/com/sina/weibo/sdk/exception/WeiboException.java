// Stand-in for the Weibo SDK's error (com.sina.weibo.sdk.exception.WeiboException), which no registry
// serves.
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public WeiboException(Throwable cause) {
        super(cause);
    }
}
