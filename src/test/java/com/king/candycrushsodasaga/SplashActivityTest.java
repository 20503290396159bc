/*
 * Tests SplashActivity as StritzActivity opens it. Each logo stays up for its own number of
 * seconds and then the activity finishes, stopping the activity holds the chain of logos where it
 * is, and a logo folder with nothing in it finishes the activity at once. Logos are told apart by
 * the colour of one pixel of the shown bitmap.
 */
package com.king.candycrushsodasaga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;

import com.bw.gamecomb.stub.GameCombSDK;
import com.king.Game;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /**
     * A fresh game is started for each test, and the splash is built from the intent that game
     * recorded.
     */
    private ActivityController<SplashActivity> openFromTheGame() {
        StritzActivity game = Game.start();
        return Robolectric.buildActivity(SplashActivity.class, shadowOf(game).getNextStartedActivity()).setup();
    }

    private int centreColour(SplashActivity splash) {
        // Reads the pixel at (32, 32) of the bitmap in the image view, which is enough to tell one
        // logo from the next.
        return ((BitmapDrawable) splash.imageView.getDrawable()).getBitmap().getPixel(32, 32);
    }

    @Test
    public void showsEachLogoForItsSecondsThenFinishes() {
        SplashActivity splash = openFromTheGame().get();
        assertEquals(0xFFD21E28, centreColour(splash));
        // The first logo's colour holds for two seconds and then the second logo's colour appears.
        // Three seconds more end the chain, and the activity is then finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0xFF8228AA, centreColour(splash));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void stopEndsTheChain() {
        ActivityController<SplashActivity> splash = openFromTheGame();
        // Once stopped, ten simulated seconds pass with no change: the activity has not finished
        // and the first logo is still showing.
        splash.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertFalse(splash.get().isFinishing());
        assertEquals(0xFFD21E28, centreColour(splash.get()));

        // Restarting and resuming lets the chain run again, and idle runs whatever that posts.
        // After a second stop and restart, two seconds bring the second logo, and the activity is
        // still not finishing.
        splash.restart().resume();
        shadowOf(Looper.getMainLooper()).idle();
        splash.pause().stop().restart();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(splash.get().isFinishing());
        assertEquals(0xFF8228AA, centreColour(splash.get()));
    }

    @Test
    public void finishesAtOnceWhenTheAssetsHoldNoLogo() throws Exception {
        // sLogoFolder is a static field, so it is pointed at a folder that does not exist and set
        // back to "logos" in finally, even when the assertion fails, so that other tests still
        // find the logos.
        Field folder = GameCombSDK.class.getDeclaredField("sLogoFolder");
        folder.setAccessible(true);
        folder.set(null, "no-such-folder");
        try {
            assertTrue(openFromTheGame().get().isFinishing());
        } finally {
            folder.set(null, "logos");
        }
    }
}
