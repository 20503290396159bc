/*
 * Names of the extras that a scheduled local notification carries.
 */
package com.king.core;

public enum NotificationSchedulerKeys
{
    KEY_MSG,
    KEY_TITLE,
    KEY_ACTIVITY_CLASS_NAME
}
