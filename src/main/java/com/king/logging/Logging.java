/*
 * Writes the project's log lines to the Android log under the caller's tag.
 */
package com.king.logging;

import android.util.Log;

public class Logging
{
    private static final String TAG = "Logging";

    public static void logInfo(String tag, String message)
    {
        Log.i(tag, message);
    }

    public static void logWarning(String tag, String message)
    {
        Log.w(tag, message);
    }

    public static void logError(String tag, String message)
    {
        Log.e(tag, message);
    }

    public static void logException(String message, Exception e)
    {
        Log.e(TAG, message, e);
    }
}
