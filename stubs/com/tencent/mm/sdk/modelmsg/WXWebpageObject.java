/*
 * Stand-in for the WeChat SDK (not served by any registry here; its host, the WeChat app, is not on
 * these machines): a webpage to share.
 */
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;
}
