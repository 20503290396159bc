/*
 * Stand-in for the WeChat SDK (not served by any registry here; its host, the WeChat app, is not on
 * these machines): an image to share.
 */
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

public class WXImageObject implements WXMediaMessage.IMediaObject {
    public byte[] imageData;

    public WXImageObject(Bitmap bitmap) {
        imageData = WXMediaMessage.toPng(bitmap);
    }
}
