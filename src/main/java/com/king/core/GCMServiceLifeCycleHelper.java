/*
 * Links the cloud message service's foreground flag to the activity lifecycle through an
 * ActivityHelper listener. On resume the activity binds to the service, and the connection
 * callback marks it foreground. On pause it marks the service background and unbinds. On create
 * and on each new intent, a launch caused by tapping a remote notification is queued as a CLICK
 * entry in NotificationCache.
 */
package com.king.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.king.core.activityhelper.ActivityHelper;
import com.king.logging.Logging;

public class GCMServiceLifeCycleHelper {
	
	private static final String TAG = GCMServiceLifeCycleHelper.class.getSimpleName();

	private GCMIntentService service;
	// The callback executed after binding to the service
	ServiceConnection serviceConnection = new ServiceConnection() {

		// Connection to the service was lost
		@Override
		public void onServiceDisconnected(ComponentName className) {
			// Android calls this when the service's process is lost, not on unbindService, so
			// onPause resets the flag itself.
			serviceBounded = false;
			service = null;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {
			serviceBounded = true;

			GCMIntentService.LocalBinder b = (GCMIntentService.LocalBinder) binder;
			service = b.getGCMIntentService();
			service.setActivityInForeground();
		}
	};
	boolean serviceBounded = false;

	public GCMServiceLifeCycleHelper() {

		final ActivityHelper activityHelper = ActivityHelper.getInstance();

		activityHelper.addActivityLifeCycleListener(new ActivityHelper.ActivityLifeCycleListener() {

			@Override
			public void onCreate(Bundle savedInstanceState) {
				Logging.logInfo(TAG, "### onCreate");

				// Handle first time flow for notification push
				handlePush(activityHelper.getActivity().getIntent());
			}

			@Override
			public void onNewIntent(Intent intent) {
				Logging.logInfo(TAG, "### onNewIntent");

				handlePush(intent);
			}

			@Override
			public void onDestroy() {
				Logging.logInfo(TAG, "### onDestroy");
			}

			@Override
			public void onResume() {
				Logging.logInfo(TAG, "### onResume serviceConnection: " + (serviceConnection != null ? "true" : "false"));

				// The activity sets up an intent and binds to the service
				Intent i = new Intent(activityHelper.getActivity(), GCMIntentService.class);
				// BIND_AUTO_CREATE starts the service if it is not running, and onServiceConnected
				// then marks the new instance foreground.
				// A bind that has started counts as bound, so a pause before the connection
				// arrives still unbinds.
				serviceBounded = activityHelper.getActivity().bindService(i, serviceConnection, Context.BIND_AUTO_CREATE);
			}

			@Override
			public void onPause() {
				Logging.logInfo(TAG, "### onPause serviceBounded: " + (serviceBounded ? "true" : "false"));

				// Verify if there is an active "bound".
				if (serviceBounded) {
					// service is null until the connection arrives.
					if (service != null) {
						service.setActivityInBackground();
					}

					// Unbind from the service
					activityHelper.getActivity().unbindService(serviceConnection);
					serviceBounded = false;
					service = null;
				}
			}
		});
	}

	protected void handlePush(Intent intent) {
		// Notification type
		// 1 started by local notification click
		// 2 started by remote notification click
		
		if (intent.getExtras() != null) {

			Logging.logInfo(TAG, "GameActivity.handlePush for listener");

			// getInt returns 0 when "NOTIFICATION" is absent, so neither branch runs for an
			// ordinary launch. Only a remote click (2) queues a CLICK entry, with an empty message
			// and payload; a local click (1) is just logged.
			if (intent.getExtras().getInt("NOTIFICATION") == 2) {
				Logging.logInfo(TAG, "Game started by remote notification click");
				String trackingType = intent.getExtras().getString("tt");
				String uniqueMessageId = intent.getExtras().getString("msgid");
				NotificationCache.add(new NotificationCache.OnNotificationRunnable("", trackingType, "", uniqueMessageId, NotificationCache.NotificationType.CLICK));

			} else if (intent.getExtras().getInt("NOTIFICATION") == 1) {
				Logging.logInfo(TAG, "Game started by local notification click");
			}
		}
	}
}
