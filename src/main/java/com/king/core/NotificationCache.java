/*
 * Queue of push messages and notification taps for the native engine, which takes them with
 * pollNotifications. serializeQueue moves the queue into a private file and deserializeQueue moves
 * it back, so the queue outlives the service that filled it.
 */
package com.king.core;

import android.content.Context;

import com.king.jnihelpers.UsedByNativeCode;
import com.king.logging.Logging;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps a static list that code outside the native engine fills with add and that the engine
 * drains with pollNotifications. serializeQueue writes the list to the app's private files
 * directory and starts a fresh empty list. deserializeQueue appends the stored list to the current
 * one and deletes the file. Every method is static and synchronized on the class, so adding,
 * draining, saving and restoring never interleave.
 */
public class NotificationCache
{
    private static final String TAG = NotificationCache.class.getSimpleName();
    private static final String QUEUE_FILE = "notification_queue";

    public enum NotificationType { PROCESS, CLICK }

    /**
     * Every field is a String or an enum, both serializable, so the whole list can be written with
     * Java serialization.
     */
    public static class OnNotificationRunnable implements Serializable
    {
        public final String msg;
        public final String trackingType;
        public final String payload;
        public final String msgId;
        public final NotificationType type;

        public OnNotificationRunnable(String msg, String trackingType, String payload, String msgId, NotificationType type)
        {
            this.msg = msg;
            this.trackingType = trackingType;
            this.payload = payload;
            this.msgId = msgId;
            this.type = type;
        }
    }

    private static ArrayList<OnNotificationRunnable> sQueue = new ArrayList<OnNotificationRunnable>();

    public static synchronized void add(OnNotificationRunnable notification)
    {
        sQueue.add(notification);
    }

    @UsedByNativeCode
    public static synchronized OnNotificationRunnable[] pollNotifications()
    {
        // Items come back in the order they were added. An empty queue gives an empty array, not
        // null.
        OnNotificationRunnable[] notifications = sQueue.toArray(new OnNotificationRunnable[sQueue.size()]);
        sQueue.clear();
        return notifications;
    }

    public static synchronized void serializeQueue(Context context)
    {
        try {
            // Any earlier file is overwritten, so a second save before a restore replaces the
            // first list.
            ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(context.getFilesDir(), QUEUE_FILE)));
            out.writeObject(sQueue);
            out.close();
            // The list is replaced only after the write and close succeed. On an IOException the
            // items stay in memory.
            sQueue = new ArrayList<OnNotificationRunnable>();
        } catch (IOException e) {
            Logging.logException("serializeQueue failed", e);
        }
    }

    @SuppressWarnings("unchecked")
    public static synchronized void deserializeQueue(Context context)
    {
        File file = new File(context.getFilesDir(), QUEUE_FILE);
        // No file means nothing was saved, and the queue is left as it is.
        if (!file.exists()) {
            return;
        }
        try {
            ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
            // Stored items are appended after any added since, so with two new items and three
            // stored the poll order is new, new, stored, stored, stored.
            sQueue.addAll((List<OnNotificationRunnable>) in.readObject());
            in.close();
        } catch (IOException | ClassNotFoundException e) {
            Logging.logException("deserializeQueue failed", e);
        }
        // The file is deleted even when reading failed, so a bad file is not read again.
        file.delete();
    }
}
