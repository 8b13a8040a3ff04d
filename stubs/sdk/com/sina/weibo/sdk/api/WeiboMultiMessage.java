// Stand-in for the Weibo SDK's shared message (com.sina.weibo.sdk.api.WeiboMultiMessage), which no
// registry serves.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public WebpageObject mediaObject;

    public WeiboMultiMessage() {
    }
}
