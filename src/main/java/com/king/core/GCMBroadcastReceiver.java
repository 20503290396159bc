/*
 * Takes a cloud message broadcast and starts GCMIntentService with it, holding a wake lock until
 * the service calls completeWakefulIntent.
 */
package com.king.core;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.util.SparseArray;

/**
 * Starts GCMIntentService with a copy of each broadcast and holds a partial wake lock, so the
 * device stays awake while the service works. Each lock gets an id from a static counter. The id
 * goes into the service intent as an extra, and the lock is kept in a static map under that id.
 * completeWakefulIntent reads the id back, releases that lock and drops it from the map, so the
 * service must pass the intent it received.
 */
public class GCMBroadcastReceiver extends BroadcastReceiver
{
    private static final String EXTRA_WAKE_LOCK_ID = "com.king.core.wakelockid";
    /**
     * One minute, after which the lock ends by itself even if completeWakefulIntent is never
     * called.
     */
    private static final long WAKE_LOCK_TIMEOUT = 60 * 1000;

    private static final SparseArray<PowerManager.WakeLock> sWakeLocks = new SparseArray<PowerManager.WakeLock>();
    private static int sNextWakeLockId = 1;

    @Override
    public void onReceive(Context context, Intent intent)
    {
        // Copying the broadcast keeps its action and extras but sends it to the service instead.
        Intent service = new Intent(intent).setComponent(new ComponentName(context, GCMIntentService.class));
        synchronized (sWakeLocks) {
            // Ids start at 1, so the default 0 read back later never matches a held lock.
            int id = sNextWakeLockId++;
            service.putExtra(EXTRA_WAKE_LOCK_ID, id);
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "GCMBroadcastReceiver:" + id);
            wakeLock.acquire(WAKE_LOCK_TIMEOUT);
            sWakeLocks.put(id, wakeLock);
            context.startService(service);
        }
    }

    public static void completeWakefulIntent(Intent intent)
    {
        // An intent without the extra gives 0, which finds no lock, so the call does nothing.
        int id = intent.getIntExtra(EXTRA_WAKE_LOCK_ID, 0);
        synchronized (sWakeLocks) {
            PowerManager.WakeLock wakeLock = sWakeLocks.get(id);
            if (wakeLock != null) {
                wakeLock.release();
                sWakeLocks.remove(id);
            }
        }
    }
}
