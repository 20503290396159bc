/*
 * Tests TelephonyHelper: it reads whether a SIM is ready from TelephonyManager and places a call
 * by starting an ACTION_CALL intent through the game activity.
 */
package com.king.stritz.telephony;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.king.Game;
import com.king.candycrushsodasaga.StritzActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TelephonyHelperTest {
    @Test
    public void readsTheSimStateAndCallsANumber() {
        StritzActivity activity = Game.start();
        // The intent that opens the splash is taken off first, so the next started activity is the
        // call.
        shadowOf(activity).getNextStartedActivity();
        TelephonyHelper helper = new TelephonyHelper();
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);

        // Only a ready SIM counts as available; an absent one does not.
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_READY);
        assertTrue(helper.isSimCardAvailable());
        shadowOf(tm).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        assertFalse(helper.isSimCardAvailable());

        assertTrue(helper.callPhoneNumber("555#1"));
        // The call is started through the main looper, so it shows up only after idling, and the
        // '#' in the number is kept as it is.
        shadowOf(Looper.getMainLooper()).idle();
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("555#1", call.getData().getSchemeSpecificPart());
    }
}
