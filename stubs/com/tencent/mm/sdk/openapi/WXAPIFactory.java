/*
 * Stand-in for the WeChat SDK (not served by any registry here; its host, the WeChat app, is not on
 * these machines): makes the app's link to WeChat. It asks
 * the package manager whether the WeChat app is installed, hands a request to that app by an
 * intent, and reads a reply (extra "errCode") or a request (extra "reqType") that arrives by intent.
 */
package com.tencent.mm.sdk.openapi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

/**
 * Returns a link whose sendReq works only after registerApp has set an id and the WeChat package
 * is found. It packs the request into extras of an intent to that package, and for a send request
 * also the message and its webpage URL or image bytes. handleIntent reads an intent with errCode
 * as a reply even when reqType is also present, and returns false when neither extra is there.
 */
public class WXAPIFactory {
    public static final String WECHAT_PACKAGE = "com.tencent.mm";
    public static final String ACTION_SEND = "com.tencent.mm.sdk.SEND";

    public static IWXAPI createWXAPI(final Context context, final String appId, boolean checkSignature) {
        return new IWXAPI() {
            private String mRegisteredAppId;

            public boolean registerApp(String id) {
                mRegisteredAppId = id;
                return true;
            }

            public boolean isWXAppInstalled() {
                try {
                    context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            public boolean isWXAppSupportAPI() {
                return isWXAppInstalled();
            }

            public boolean sendReq(BaseReq req) {
                if (mRegisteredAppId == null || !isWXAppInstalled()) {
                    return false;
                }
                Intent intent = new Intent(ACTION_SEND).setPackage(WECHAT_PACKAGE)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra("appId", mRegisteredAppId)
                        .putExtra("reqType", req.getType())
                        .putExtra("transaction", req.transaction);
                if (req instanceof SendMessageToWX.Req) {
                    SendMessageToWX.Req send = (SendMessageToWX.Req) req;
                    intent.putExtra("scene", send.scene)
                            .putExtra("title", send.message.title)
                            .putExtra("description", send.message.description)
                            .putExtra("thumbData", send.message.thumbData);
                    if (send.message.mediaObject instanceof WXWebpageObject) {
                        intent.putExtra("webpageUrl", ((WXWebpageObject) send.message.mediaObject).webpageUrl);
                    } else if (send.message.mediaObject instanceof WXImageObject) {
                        intent.putExtra("imageData", ((WXImageObject) send.message.mediaObject).imageData);
                    }
                }
                try {
                    context.startActivity(intent);
                    return true;
                } catch (ActivityNotFoundException e) {
                    return false;
                }
            }

            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent.hasExtra("errCode")) {
                    BaseResp resp = new BaseResp();
                    resp.errCode = intent.getIntExtra("errCode", 0);
                    resp.errStr = intent.getStringExtra("errStr");
                    resp.openId = intent.getStringExtra("openId");
                    resp.transaction = intent.getStringExtra("transaction");
                    handler.onResp(resp);
                    return true;
                }
                if (intent.hasExtra("reqType")) {
                    final int type = intent.getIntExtra("reqType", 0);
                    BaseReq req = new BaseReq() {
                        public int getType() {
                            return type;
                        }
                    };
                    req.transaction = intent.getStringExtra("transaction");
                    handler.onReq(req);
                    return true;
                }
                return false;
            }
        };
    }
}
