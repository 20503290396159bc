/*
 * Cloud messaging settings.
 */
package com.king.core;

public class GCMSystem
{
    public static final String GCM_SENDER_ID = "GCMIntentService";
}
