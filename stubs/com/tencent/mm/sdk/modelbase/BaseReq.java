/*
 * Stand-in for the WeChat SDK (not served by any registry here; its host, the WeChat app, is not on
 * these machines): a request to or from WeChat.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
    public String transaction;

    public abstract int getType();
}
