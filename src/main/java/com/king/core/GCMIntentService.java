/*
 * Works each incoming cloud message intent and ends its wakeful hand-off. Send-error and
 * deleted-message types are only logged. A regular message is read from its extras with defaults,
 * may be shown as a system notification, and is always queued in NotificationCache as a PROCESS
 * entry. The queue is loaded when the service is created and saved when it is destroyed. An
 * activity in the same process binds through LocalBinder to set the foreground flag, which decides
 * whether a system notification appears.
 */
package com.king.core;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.king.logging.Logging;

/*
 * Class that is in charge of receiving push notifications from GCM
 */
public class GCMIntentService extends IntentService {

	private static final String TAG = GCMIntentService.class.getSimpleName();

	public static String regId = null;

	// Is the game activity visible?
	private volatile boolean isActivityInForeground = false;

	public GCMIntentService() {

		// IntentService uses this string only as the name of its worker thread.
		super(GCMSystem.GCM_SENDER_ID);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);

		String messageType = gcm.getMessageType(intent);

		Bundle bundle = intent.getExtras();
		// Intents with empty extras are skipped, but they still reach the completion call below.
		if (!bundle.isEmpty()) {
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
				OnError("Send error: " + bundle.toString());
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
				OnError("Deleted messages on server: " + bundle.toString());
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
				SendMessage(intent);
			}
		}
		// This runs for every intent, whatever its type, so the receiver's wakeful start is always
		// completed.
		GCMBroadcastReceiver.completeWakefulIntent(intent);
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// Restores queued notifications saved by an earlier instance, because an IntentService may
		// be destroyed between batches of intents.
		NotificationCache.deserializeQueue(getApplicationContext());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Saves the queue so entries added by this instance outlive it.
		NotificationCache.serializeQueue(getApplicationContext());
	}

	/**
	 * Hands out this same instance, so a client must run in the same process to use it.
	 */
	private IBinder	binder	= new LocalBinder();
	public class LocalBinder extends Binder {
		public GCMIntentService getGCMIntentService() {
			return GCMIntentService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
	
	/**
	 * This should be called from one of the activity lifecycle callbacks
	 * so the GCMIntentService knows if the activity is in background or
	 * foreground so then it can launch the system notification.
	 * onResume()
	 */
	public void setActivityInForeground() {
		Logging.logInfo(TAG, "Activity is in foreground");
		isActivityInForeground = true;
	}

	/**
	 * This should be called from one of the activity lifecycle callbacks
	 * so the GCMIntentService knows if the activity is in background or
	 * foreground so then it can launch the system notification.
	 * onPause()
	 */
	public void setActivityInBackground() {
		Logging.logInfo(TAG, "Activity is in background");
		isActivityInForeground = false;
	}

	/*
	 * Get the app name in order to set it as the notification
	 * title in case there isn't a title set coming from the backend
	 */
	private String getAppLabel() {
		Context context = getApplicationContext();
		PackageManager pm = context.getPackageManager();
		ApplicationInfo ai = context.getApplicationInfo();
		return pm.getApplicationLabel(ai).toString();
	}

	/*
	 * Get the Activity name in order to set it as the Intent of the
	 * notification. If not set, if the user presses a notification 
	 * with the app in background the Activity won't be brought to foreground 
	 */
	private String getActivityClassName() {
		// Uses the package's launch intent to find the activity that a notification tap should
		// bring forward.
		Context context = getApplicationContext();
		PackageManager pm = context.getPackageManager();
		String appPackageName = context.getPackageName();
		Intent launchIntent = pm.getLaunchIntentForPackage(appPackageName);
		return launchIntent.getComponent().getClassName();
	}

	/**
	 * Handle notification error before sending it to registered listeners.
	 * 
	 * @param error
	 *            the error message
	 */
	protected void OnError(String error) {
		Logging.logInfo(TAG, String.format("Error %s", error));
	}

	/**
	 * <p>
	 * Handle a notification message before sending it to registered listeners.
	 * If notification fields aren't present in the intent's extras, default
	 * values will be used.
	 * </p>
	 * 
	 * @param intent
	 *            the intent
	 */
	
	protected void SendMessage(Intent intent) {

		Logging.logInfo(TAG, String.format("MESSAGE INTENT %s", intent.toString()));

		String title = intent.getStringExtra("title");
		// we will use the app name if there is no title set from the backend
		if (title == null) {
			title = getAppLabel();
		}
		String msg = intent.getStringExtra("msg");
		// A missing timestamp becomes -1, and a missing message id stays "-1" below.
		long timestamp = intent.getLongExtra("ts", -1);
		String trackingType = intent.getStringExtra("tt");
		String payload = intent.getStringExtra("pl");
		String image = intent.getStringExtra("img");
		String msg2 = intent.getStringExtra("msg2"); // This refers to "Bigtext" style for the notice
		String uniqueMessageId = "-1";
		if (intent.getStringExtra("msgid") != null) {
			uniqueMessageId = intent.getStringExtra("msgid");
		} 

		Context context = getApplicationContext();

		// This is true by default, but can be set to turn the notification off
		// so that no visual notification is displayed but process is triggered
		String visual_notification_string = intent.getStringExtra("visual_notification");
		boolean visual_notification = true;
		if (visual_notification_string != null) {
			// parseBoolean is true only for "true" ignoring case; any other value turns the visual
			// notification off.
			visual_notification = Boolean.parseBoolean(visual_notification_string);
		}
		// Show a system notification only when visual and the Activity is not in foreground;
		// the message is always queued for processing
		String activityClassName = getActivityClassName();
		Logging.logInfo(TAG, String.format("GOT %s/%s TYPE %s PAYLOAD %s TIME %d IMAGE %s",
				title, msg, trackingType, payload, timestamp, image));
		// The message is queued for processing even when no system notification is shown.
		if (visual_notification && !isActivityInForeground) {
			Logging.logInfo(TAG, "Launching system notification.");
			Notifier.showNotification(context,
					activityClassName, title, msg, trackingType, uniqueMessageId, false, image, msg2);
		}
		NotificationCache.add(new NotificationCache.OnNotificationRunnable(msg, trackingType, payload, uniqueMessageId, NotificationCache.NotificationType.PROCESS));
	}

}
