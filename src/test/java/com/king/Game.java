package com.king;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.os.Looper;

import com.king.candycrushsodasaga.StritzActivity;
import com.king.core.GCMIntentService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

/** Starts the game as Android would, and waits for what other threads bring about. */
public class Game {
    public static GCMIntentService gcmService;

    /** Android creates the bound push service; Robolectric needs it handed in. */
    public static StritzActivity start() {
        gcmService = Robolectric.buildService(GCMIntentService.class).create().get();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), GCMIntentService.class), gcmService.onBind(null));
        return Robolectric.buildActivity(StritzActivity.class).setup().get();
    }

    public static void until(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("condition not met in time");
    }
}
