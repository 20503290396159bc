/*
 * Tests local and push notifications. AlarmService schedules a notification and shows it when the
 * alarm fires, and the notification opens StritzActivity. GCMIntentService shows push messages
 * only while the game is in the background and queues them in NotificationCache. StritzActivity
 * binds the push service while it is in front and queues the taps that open it. NotificationCache
 * is static, so each test first drains what earlier tests left there. Tap intents carry a
 * NOTIFICATION extra: 1 for an alarm notification, 2 for a push.
 */
package com.king.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.king.Game;
import com.king.candycrushsodasaga.StritzActivity;
import com.king.core.activityhelper.ActivityHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    private Context app;
    private NotificationManager notifications;

    @Before
    public void clear() {
        app = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCache.pollNotifications();
    }

    @Test
    public void alarmShowsANotificationThatOpensTheGame() {
        StritzActivity game = Game.start();
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Both alarms use id 7, so the second replaces the first, and the alarm that fires shows
        // "Lives".
        AlarmService.showNotificationAt(game, 7, "Earlier", "Replaced", 4000L);
        AlarmService.showNotificationAt(game, 7, "Lives", "Full again", 5000L);
        // The intent saved in the alarm's PendingIntent is handed to an AlarmService built here,
        // in the way the alarm would deliver it.
        Intent fired = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
        Robolectric.buildService(AlarmService.class, fired).create().startCommand(0, 1);
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Lives", shadowOf(shown).getContentTitle());
        Intent tap = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(StritzActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(1, tap.getIntExtra("NOTIFICATION", 0));

        // After cancelAlarm no alarm is left. Starting AlarmService with a bare intent shows
        // nothing new, so there is still only one notification.
        AlarmService.cancelAlarm(game, 7);
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
        Robolectric.buildService(AlarmService.class, new Intent(app, AlarmService.class)).create().startCommand(0, 2);
        assertEquals(1, shadowOf(notifications).size());
    }

    /**
     * Sends the broadcast that a GCM push would bring, with its extras and an optional
     * visual_notification value, to the app's own package. It returns the service intent that the
     * app's receiver started in response.
     */
    private Intent push(String visual) {
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName())
                .putExtra("title", "News").putExtra("msg", "Hello").putExtra("tt", "promo")
                .putExtra("pl", "payload").putExtra("msgid", "m1");
        if (visual != null) message.putExtra("visual_notification", visual);
        app.sendBroadcast(message);
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
    }

    @Test
    public void pushMessageIsShownInTheBackgroundAndQueued() {
        // In the background the push is shown, and its tap intent carries 2 and the message id.
        Intent started = push(null);
        GCMIntentService service = Robolectric.buildService(GCMIntentService.class, started).create().get();
        service.onHandleIntent(started);
        assertEquals(1, shadowOf(notifications).size());
        Intent tap = shadowOf(shadowOf(notifications).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals(2, tap.getIntExtra("NOTIFICATION", 0));
        assertEquals("m1", tap.getStringExtra("msgid"));

        // Nothing more is shown here: not in the foreground, not with visual_notification set to
        // "false", and not for a send_error message.
        service.setActivityInForeground();
        service.onHandleIntent(started);
        service.setActivityInBackground();
        service.onHandleIntent(push("false"));
        service.onHandleIntent(push(null).putExtra("message_type", "send_error"));
        assertEquals(1, shadowOf(notifications).size());

        // Right after onDestroy nothing is in the cache. Three of the four messages handled above
        // appear once a new GCMIntentService is created, the first as PROCESS with the pl and tt
        // extras.
        service.onDestroy();
        assertEquals(0, NotificationCache.pollNotifications().length);
        Robolectric.buildService(GCMIntentService.class).create();
        NotificationCache.OnNotificationRunnable[] queued = NotificationCache.pollNotifications();
        assertEquals(3, queued.length);
        assertEquals(NotificationCache.NotificationType.PROCESS, queued[0].type);
        assertEquals("payload", queued[0].payload);
        assertEquals("promo", queued[0].trackingType);
    }

    @Test
    public void gameBindsWhileInFrontAndQueuesRemoteTaps() {
        // A tap on a push notification, with NOTIFICATION 2, is what opens this game.
        Intent remoteTap = new Intent(app, StritzActivity.class).putExtra("NOTIFICATION", 2).putExtra("tt", "promo").putExtra("msgid", "m9");
        // The controller is built before Game.start, and the queue is drained after it, so only
        // what setup queues is left to check.
        ActivityController<StritzActivity> game = Robolectric.buildActivity(StritzActivity.class, remoteTap);
        Game.start();
        NotificationCache.pollNotifications();
        game.setup();
        NotificationCache.OnNotificationRunnable[] queued = NotificationCache.pollNotifications();
        // The tap is queued last, as a CLICK that keeps its message id.
        assertEquals(NotificationCache.NotificationType.CLICK, queued[queued.length - 1].type);
        assertEquals("m9", queued[queued.length - 1].msgId);
        List<?> bound = shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections();
        assertTrue(bound.size() > 0);

        // Pausing the game unbinds the push service.
        game.pause();
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size() > 0);
        // paused before the connection arrives
        ActivityHelper.getInstance().onResume();
        ActivityHelper.getInstance().onPause();
        // Even a pause that comes before the connection arrives leaves the connection unbound.
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size() > 0);
        // A local tap, with NOTIFICATION 1, queues nothing.
        game.get().onNewIntent(new Intent(app, StritzActivity.class).putExtra("NOTIFICATION", 1));
        assertEquals(0, NotificationCache.pollNotifications().length);
    }
}
