/*
 * Holds the game activity and hands its lifecycle and activity results to the listeners that the
 * other parts add.
 */
package com.king.core.activityhelper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * A single instance for the process that GameActivity feeds from its own callbacks. Each
 * forwarding method calls every listener of its kind in the order the listeners were added.
 * onCreate also stores the activity, which getActivity then returns to the parts that hold no
 * reference of their own.
 */
public class ActivityHelper
{
    public interface ActivityLifeCycleListener
    {
        void onCreate(Bundle savedInstanceState);
        void onNewIntent(Intent intent);
        void onDestroy();
        void onResume();
        void onPause();
    }

    public interface ActivityResultListener
    {
        void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    /**
     * Built when the class loads, so getInstance never returns null.
     */
    private static final ActivityHelper sInstance = new ActivityHelper();

    private Activity mActivity;
    private final List<ActivityLifeCycleListener> mLifeCycleListeners = new ArrayList<ActivityLifeCycleListener>();
    private final List<ActivityResultListener> mResultListeners = new ArrayList<ActivityResultListener>();

    public static ActivityHelper getInstance()
    {
        return sInstance;
    }

    /**
     * Null until onCreate has run. After that it holds the most recently created activity.
     */
    public Activity getActivity()
    {
        return mActivity;
    }

    public void addActivityLifeCycleListener(ActivityLifeCycleListener listener)
    {
        // Nothing stops duplicates, and a listener added twice is called twice per event.
        mLifeCycleListeners.add(listener);
    }

    public void addActivityResultListener(ActivityResultListener listener)
    {
        mResultListeners.add(listener);
    }

    public void onCreate(Activity activity, Bundle savedInstanceState)
    {
        mActivity = activity;
        // Looping over a copy lets a listener add another during the callback without a
        // ConcurrentModificationException. The newly added one is first called on the next event.
        for (ActivityLifeCycleListener listener : new ArrayList<ActivityLifeCycleListener>(mLifeCycleListeners)) {
            listener.onCreate(savedInstanceState);
        }
    }

    public void onNewIntent(Intent intent)
    {
        for (ActivityLifeCycleListener listener : new ArrayList<ActivityLifeCycleListener>(mLifeCycleListeners)) {
            listener.onNewIntent(intent);
        }
    }

    public void onResume()
    {
        for (ActivityLifeCycleListener listener : new ArrayList<ActivityLifeCycleListener>(mLifeCycleListeners)) {
            listener.onResume();
        }
    }

    public void onPause()
    {
        for (ActivityLifeCycleListener listener : new ArrayList<ActivityLifeCycleListener>(mLifeCycleListeners)) {
            listener.onPause();
        }
    }

    public void onDestroy()
    {
        for (ActivityLifeCycleListener listener : new ArrayList<ActivityLifeCycleListener>(mLifeCycleListeners)) {
            listener.onDestroy();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Every result goes to every listener, each of which must check requestCode itself.
        for (ActivityResultListener listener : new ArrayList<ActivityResultListener>(mResultListeners)) {
            listener.onActivityResult(requestCode, resultCode, data);
        }
    }
}
