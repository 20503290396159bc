/*
 * Holds the running game activity for the parts that the native engine calls, and logs for them.
 */
package com.king.core;

import com.king.logging.Logging;

public class GameLib
{
    public static GameActivity mActivity;

    public static void logInfo(String tag, String message)
    {
        Logging.logInfo(tag, message);
    }

    public static void logWarning(String tag, String message)
    {
        Logging.logWarning(tag, message);
    }
}
