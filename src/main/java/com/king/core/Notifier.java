/*
 * Posts system notifications. A tap opens the named activity with the extras that
 * GCMServiceLifeCycleHelper reads: "NOTIFICATION" (1 local, 2 remote), "tt" and "msgid".
 */
package com.king.core;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.king.logging.Logging;

/**
 * Each call takes a new id from a static counter and uses it both as the notification id and as
 * the PendingIntent request code. Every notification therefore stays separate instead of replacing
 * the previous one. On Android O and later it registers the "notifications" channel, named after
 * the app label, before building. A tap opens the named activity and the notification clears
 * itself.
 */
public class Notifier
{
    private static final String TAG = Notifier.class.getSimpleName();
    private static final String CHANNEL_ID = "notifications";

    private static int sNextNotificationId = 1;

    public static void showNotification(Context context, String activityClassName, String title, String msg,
                                        String trackingType, String msgId, boolean local)
    {
        // Posts with no image and no expanded text.
        showNotification(context, activityClassName, title, msg, trackingType, msgId, local, null, null);
    }

    /**
     * The image is a name or URL that is not fetched here.
     */
    public static synchronized void showNotification(Context context, String activityClassName, String title, String msg,
                                        String trackingType, String msgId, boolean local, String image, String msg2)
    {
        Logging.logInfo(TAG, "showNotification " + title + " image " + image);
        // Incrementing inside the synchronized method keeps ids unique when several threads post
        // at once.
        int notificationId = sNextNotificationId++;

        Intent intent = new Intent();
        intent.setClassName(context, activityClassName);
        // NEW_TASK is required to start an activity from a non-activity context such as a service.
        // SINGLE_TOP delivers the tap to an instance already on top through onNewIntent instead of
        // stacking a new one.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.putExtra("NOTIFICATION", local ? 1 : 2);
        intent.putExtra("tt", trackingType);
        intent.putExtra("msgid", msgId);
        // Intents that differ only in extras count as equal. Without a distinct request code,
        // FLAG_UPDATE_CURRENT would rewrite an older notification's extras with the newest ones.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists only updates its name, so doing it on every
            // post is harmless.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getPackageManager().getApplicationLabel(context.getApplicationInfo()),
                    NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        // The small icon is the app's own icon.
        builder.setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(title)
                .setContentText(msg)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        // The collapsed notification shows msg. msg2 appears only when the notification is
        // expanded.
        if (msg2 != null) {
            builder.setStyle(new Notification.BigTextStyle().bigText(msg2));
        }
        manager.notify(notificationId, builder.build());
    }
}
