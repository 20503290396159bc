/*
 * Stand-in for the WeChat SDK (not served by any registry here; its host, the WeChat app, is not on
 * these machines): WeChat's reply to a request.
 */
package com.tencent.mm.sdk.modelbase;

public class BaseResp {
    public int errCode;
    public String errStr;
    public String openId;
    public String transaction;
}
