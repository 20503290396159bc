/*
 * Bridges native game code to the WeChat SDK for sharing messages. The constructor registers the
 * app id on the UI thread and hooks activity callbacks, so intents arriving through onNewIntent
 * reach handleIntent and from there the SDK's onReq and onResp callbacks. postMessage builds a
 * webpage or image message and sends it. Registration results, local send failures and SDK
 * responses are all added as WechatEvent objects to one static queue, which native code drains
 * with pollEvents. The initialized flag gates posting, intent handling and the installation check.
 */
package com.king.wechat;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.king.core.GameLib;
import com.king.core.activityhelper.ActivityHelper;
import com.king.jnihelpers.UsedByNativeCode;
import com.king.wechat.eventdata.PostMessageEventData;
import com.king.wechat.eventdata.RegisterEventData;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class WechatLib implements IWXAPIEventHandler {

	public static final String TAG = WechatLib.class.getSimpleName();
	private static final int THUMB_SIZE = 150;

	private IWXAPI api = null;
	/**
	 * Static, so events from every instance share one queue; LinkedBlockingQueue is thread-safe,
	 * so adds from the UI thread and drains from whichever thread calls pollEvents need no extra
	 * locking.
	 */
	private static BlockingQueue<WechatEvent> eventQueue = new LinkedBlockingQueue<WechatEvent>();
	/**
	 * Stays false until registerApp succeeds inside the UI-thread runnable, so calls made right
	 * after construction can still see it false.
	 */
	private boolean initialized = false;
	private String appId;

	@UsedByNativeCode
	public WechatLib(final String appId) {
		this.appId = appId;
		ActivityHelper activityHelper = ActivityHelper.getInstance();
		// Creation and registration are posted to the UI thread, so the constructor returns before
		// api exists; if createWXAPI returns null, no register event is queued and initialized
		// stays false.
		activityHelper.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				GameLib.logInfo(TAG, "WechatLib.ctor appId: "+ appId);
				api = WXAPIFactory.createWXAPI(ActivityHelper.getInstance().getActivity(), appId, true);
				if (api != null) {

					initialized = api.registerApp(appId);
					GameLib.logInfo(TAG, "WechatLib.ctor initialized:"+ (initialized ? "true" : "false"));

					RegisterEventData registerEventData = new RegisterEventData();
					registerEventData.initialized = initialized;
					eventQueue.add(WechatEvent.create(registerEventData));

				}
			}
		});

		// Add life cycle listener for the Activity.
		ActivityHelper.ActivityLifeCycleListener activityLifeCycleListener = new ActivityHelper.ActivityLifeCycleListener() {

			@Override
			public void onCreate(Bundle icicle) {
				GameLib.logInfo(TAG, "### onCreate");
			}

			@Override
			public void onNewIntent(Intent newIntent) {
				GameLib.logInfo(TAG, "### onNewIntent");
				// Hands intents delivered to the activity to the SDK, which may call back onReq or
				// onResp on this object.
				handleIntent(newIntent);
			}

			@Override
			public void onDestroy() {
				GameLib.logInfo(TAG, "### onDestroy");
			}

			@Override
			public void onResume() {
				GameLib.logInfo(TAG, "### onResume");
			}

			@Override
			public void onPause() {
				GameLib.logInfo(TAG, "### onPause");
			}
		};

		// Set up the ActivityHelper to pass life cycle events to the listener.
		activityHelper.addActivityLifeCycleListener(activityLifeCycleListener);

		// Add activity result listener
		ActivityHelper.ActivityResultListener activityResultListener = new ActivityHelper.ActivityResultListener() {

			@Override
			public void onActivityResult(int requestCode, int resultCode, Intent data) {
				GameLib.logInfo(TAG, "### onActivityResult " + requestCode + " " + resultCode + " " + data);
			}
		};
		activityHelper.addActivityResultListener(activityResultListener);
	}

	@UsedByNativeCode
	public WechatEvent[] pollEvents() {
		WechatEvent[] array = null;
		// Returns null rather than an empty array when nothing is queued, so the native caller
		// must check for null; drainTo moves every queued event at once, in insertion order.
		if (eventQueue.peek() != null) {
			List<WechatEvent> eventList = new ArrayList<WechatEvent>();
			eventQueue.drainTo(eventList);
			GameLib.logInfo(TAG, "### pollEvents " + eventList.size());
			array = eventList.toArray(new WechatEvent[eventList.size()]);
		}
		return array;
	}
	
	@UsedByNativeCode
	public boolean isWechatInstalledAndUpdated(){
		// Short-circuits on initialized, so the SDK is queried only after registration succeeded.
		return initialized && api.isWXAppInstalled() && api.isWXAppSupportAPI();
	}

	@UsedByNativeCode
	public void postMessage(final String message, 
							final String description, 
							final String url,
							final String bitmapPath, 
							final boolean postToWall) {
		
		// Without a registered api, status 9 is queued at once on the calling thread and nothing
		// is sent.
		if(!initialized){
			PostMessageEventData postMessageEventData = new PostMessageEventData();
			postMessageEventData.status = 9;
			eventQueue.add(WechatEvent.create(postMessageEventData));
		}else{

			ActivityHelper activityHelper = ActivityHelper.getInstance();
			activityHelper.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Context ctx = ActivityHelper.getInstance().getActivity();
					// ready to send message
					GameLib.logInfo(TAG, "WechatLib.PostMessage");
	
					WXMediaMessage msg = null;
					// A non-empty url produces a webpage message; url must not be null because
					// isEmpty is called on it.
					if(!url.isEmpty()){
						WXWebpageObject webPage = new WXWebpageObject();
						webPage.webpageUrl = url;
						msg = new WXMediaMessage(webPage);
					}else
						msg = new WXMediaMessage();
	
					msg.title = message;
					msg.description = description;
					
					Bitmap bmp = getImage(bitmapPath, ctx);
					// The image becomes the media object only when there is no url; with a url it
					// still feeds the thumbnail below.
					if (bmp != null && url.isEmpty()) {
						GameLib.logInfo(TAG, "WechatLib.PostMessage using game image");
						msg.mediaObject = new WXImageObject(bmp);
					}
	
					Bitmap thumbBmp = getThumbImage(bmp, ctx);
	
					msg.setThumbImage(thumbBmp);
					
					SendMessageToWX.Req req = new SendMessageToWX.Req();
					req.transaction = String.valueOf(System.currentTimeMillis());
					req.message = msg;
					// postToWall picks the timeline scene; otherwise the message goes to a chat
					// session.
					req.scene = postToWall ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
					boolean result = api.sendReq(req);
	
					// Only a false return is reported here as status 1; no event is queued when
					// sendReq returns true.
					if (!result) {
						PostMessageEventData postMessageEventData = new PostMessageEventData();
						postMessageEventData.status = 1;
						eventQueue.add(WechatEvent.create(postMessageEventData));
					}
					// Both bitmaps are recycled after sendReq returns, whatever its result.
					if (bmp != null)
						bmp.recycle();
					if (thumbBmp != null)
						thumbBmp.recycle();
	
					GameLib.logInfo(TAG, "WechatLib.PostMessage End "+ (result ? "true" : "false"));
	
				}
			});
		}
	}
	
	private Bitmap getImage(String bitmapPath, Context ctx){
		// Tries bitmapPath as a file system path first, then as an asset path; for example, a
		// relative path that is not a file on disk falls through to getAssets().open, and the
		// method returns null if neither decodes.
		Bitmap bmp = BitmapFactory.decodeFile(bitmapPath);
		if (bmp == null) {
			try {
				InputStream inputStream = ctx.getAssets().open(bitmapPath);
				bmp = BitmapFactory.decodeStream(inputStream);
				GameLib.logInfo(TAG, "WechatLib.getImage Image loaded");
				inputStream.close();
			} catch (IOException e) {
				// if the file is not found let bmp be null
			}
		}
		return bmp;
	}
	
	public void handleIntent(Intent intent) {
		if(initialized && intent != null)
			api.handleIntent(intent, this);
	}
	
	private Bitmap getThumbImage(Bitmap bmp, Context ctx){
		Bitmap appIconBitmap = null;
		// Without a source image the app icon is decoded from resources instead. Either way the
		// result is scaled to 150 by 150 without keeping the aspect ratio, so a 300 by 200 image
		// is stretched to 150 by 150.
		if (bmp == null) {
			// if we failed to get an image from the bitmapPath we get the app icon
			int appIconId = ctx.getApplicationInfo().icon;
			GameLib.logInfo(TAG, "WechatLib.getThumbImage Getting appIconId: "+ appIconId);
			// Get the Bitmap from the id
			appIconBitmap = BitmapFactory.decodeResource(ctx.getResources(), appIconId);
			bmp = appIconBitmap;
		}

		Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
		GameLib.logInfo(TAG, "WechatLib.getThumbImage hasAlpha: "+ bmp.hasAlpha() 
				+ "thumbBmp h: "+ thumbBmp.getHeight() 
				+" w: "+ thumbBmp.getWidth());
		// We create a seperate bitmap if we used the app Icon(appIconBitmap!=null) and the thumbBmp
		// Here we recycle appIcon Bitmap
		if (appIconBitmap != null)
			appIconBitmap.recycle();
		return thumbBmp;
	}

	
	@Override
	public void onReq(BaseReq baseReq) {
		// Requests are only logged; going by the log labels, type 3 is a get-message command and
		// type 4 a show-message command.
		switch (baseReq.getType()) {
			case 3:
				GameLib.logInfo(TAG, "WechatLib.onReq COMMAND_GETMESSAGE_FROM_WX");
				break;
			case 4:
				GameLib.logInfo(TAG, "WechatLib.onReq COMMAND_SHOWMESSAGE_FROM_WX");
				break;
			default:
				GameLib.logInfo(TAG, "WechatLib.onReq Unknown");
				break;
		}
	}

	@Override
	public void onResp(BaseResp baseResp) {
		GameLib.logInfo(TAG, "WechatLib.onResp errCode:"+ baseResp.errCode 
				+ " error Message: "+ baseResp.errStr 
				+ " openId: "+ baseResp.openId 
				+" transaction: "+ baseResp.transaction);

		PostMessageEventData postMessageEventData = new PostMessageEventData();

		// Maps each SDK errCode to the status native code receives, for example -2 (logged as
		// ERR_USER_CANCEL) becomes 2, 0 stays 0, and any unlisted code becomes 7; statuses 1 and 9
		// never come from here because postMessage queues them itself.
		switch (baseResp.errCode) {
			case -6:
				GameLib.logInfo(TAG, "WechatLib.onResp ERR_BAN ");
				postMessageEventData.status = 8;
				break;
			case -5:
				GameLib.logInfo(TAG, "WechatLib.onResp ERR_UNSUPPORT");
				postMessageEventData.status = 6;
				break;
			case -4:
				GameLib.logInfo(TAG, "WechatLib.onResp AUTH_DENIED ");
				postMessageEventData.status = 5;
				break;
			case -3:
				GameLib.logInfo(TAG, "WechatLib.onResp ERR_SENT_FAILED");
				postMessageEventData.status = 4;
				break;
			case -2:
				GameLib.logInfo(TAG, "WechatLib.onResp ERR_USER_CANCEL");
				postMessageEventData.status = 2;
				break;
			case -1:
				GameLib.logInfo(TAG, "WechatLib.onResp ERR_COMM");
				postMessageEventData.status = 3;
				break;
			case 0:
				GameLib.logInfo(TAG, "WechatLib.onResp ERR_OK");
				postMessageEventData.status = 0;
				break;
			default:
				postMessageEventData.status = 7;
				GameLib.logInfo(TAG, "WechatLib.onResp Unkown");
		}
		// Every response queues exactly one event, including unknown codes.
		eventQueue.add(WechatEvent.create(postMessageEventData));
	}
	
}
