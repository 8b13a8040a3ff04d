// Stand-in for the WeChat SDK's request base (com.tencent.mm.sdk.modelbase.BaseReq), which no
// registry serves.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    /** The caller's id for this request; the answer carries it back. */
    public String transaction;

    /** The kind of request (the answer has the same kind). */
    public abstract int getType();
}
