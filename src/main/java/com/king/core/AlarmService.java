/*
 * Schedules local notifications with AlarmManager, using one PendingIntent per alarm ID; each one
 * starts this service at a wall-clock time. The intent carries the message, the title and the
 * scheduling context's class name. onStartCommand reads these back and passes them to
 * Notifier.showNotification. cancelAlarm rebuilds the same intent to find and cancel an alarm by
 * its ID.
 */
package com.king.core;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.king.logging.Logging;

public class AlarmService extends Service
{
    private static final String TAG = AlarmService.class.getSimpleName();

    private static final String ALARM_ACTION = "com.king.core.ALARM";
    private static final String ALARM_CATEGORY = ALARM_ACTION;
    
    /**
     * Scheduling and cancelling both build the intent here, so component, action and category
     * match. PendingIntent matching ignores extras, which lets cancelAlarm find an alarm with a
     * bare intent.
     */
    private static Intent createIntent(Context context)
    {
        // Create service intent
        Intent intent = new Intent(context, AlarmService.class);
        intent.setAction(AlarmService.ALARM_ACTION);
        intent.addCategory(AlarmService.ALARM_CATEGORY);

        return intent;
    }
    
    private static void createAlarm(Context context, int alarmID, long timestamp, Intent alarmIntent)
    {
        // The timestamp is in milliseconds since the epoch and is logged in seconds.
        Logging.logInfo(TAG, String.format("Creating alarm %d at timestamp %d", alarmID, (timestamp / 1000)));
        
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // alarmID serves as the request code, so each ID gets a distinct PendingIntent. Setting an
        // alarm again with the same ID replaces the earlier one in AlarmManager, and
        // FLAG_UPDATE_CURRENT gives the existing PendingIntent the new title and message.
        PendingIntent alarmPendingIntent = PendingIntent.getService(context, alarmID, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
 
        // RTC_WAKEUP reads the timestamp as wall-clock time and wakes the device when it fires.
        alarmMgr.set(AlarmManager.RTC_WAKEUP, timestamp, alarmPendingIntent);        
    }
    
    public static void showNotificationAt(Context context, int alarmID, String title, String text, long timestamp)
    {
	    Intent alarmIntent = createIntent(context);
	    alarmIntent.putExtra(NotificationSchedulerKeys.KEY_MSG.toString(), text);
	    alarmIntent.putExtra(NotificationSchedulerKeys.KEY_TITLE.toString(), title);
        // The class name of the calling context travels with the alarm and is handed to
        // Notifier.showNotification when the alarm fires.
        alarmIntent.putExtra(NotificationSchedulerKeys.KEY_ACTIVITY_CLASS_NAME.toString(), context.getClass().getName());
        createAlarm(context, alarmID, timestamp, alarmIntent);
    }
    
    public static void cancelAlarm(Context context, int alarmID)
    {
        Intent alarmIntent = createIntent(context);
        // FLAG_NO_CREATE returns null instead of creating a new PendingIntent, so a missing ID
        // takes the warning branch.
        PendingIntent oldAlarm = PendingIntent.getService(context, alarmID, alarmIntent, PendingIntent.FLAG_NO_CREATE);
        if (oldAlarm != null)
        {
        	Logging.logInfo(TAG, String.format("Cancelling alarm ID %d", alarmID));
            AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            alarmMgr.cancel(oldAlarm);
        }
        else
        {
        	Logging.logWarning(TAG, String.format("Could not find alarm ID %d", alarmID));
        }
    }
    
    @Override
    public IBinder onBind(Intent intent)
    {
        Logging.logInfo(TAG, "Got bind intent:" + intent.toString());
        // Returning null means the service cannot be bound; it is only started by alarms.
        return null;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        if (intent == null)
        {
            Logging.logError(TAG, "Got NULL intent!");
        }
        else
        {
            Logging.logInfo(TAG, String.format("Got alarm intent %s", intent.toString()));
            String msg = intent.getStringExtra(NotificationSchedulerKeys.KEY_MSG.toString());
            // An intent without the message extra shows no notification.
            if (msg != null)
            {
                Notifier.showNotification(AlarmService.this,
                	intent.getStringExtra(NotificationSchedulerKeys.KEY_ACTIVITY_CLASS_NAME.toString()),
                    intent.getStringExtra(NotificationSchedulerKeys.KEY_TITLE.toString()),
                    msg,
                    "local_notification",
                    "",
                    true);
            }
        }
        // START_NOT_STICKY means the service is not recreated after being killed unless new
        // intents are waiting.
        return START_NOT_STICKY;
    }

}
