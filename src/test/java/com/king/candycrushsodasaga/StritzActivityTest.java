/*
 * Tests StritzActivity with the engine's side played by reflective calls on a PlatformProxy built
 * for each fresh game: the layout at start, removing and showing the splash, the game thread's
 * frame rate, AdTruth's web view, and the back key. Work the engine asks for runs through the game
 * thread or the main looper, so the tests wait with Game.until, with a marker task on the game
 * thread, or by idling the main looper before they check anything.
 */
package com.king.candycrushsodasaga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.king.Game;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class StritzActivityTest {
    private StritzActivity activity;
    private ViewGroup layout;
    private Object proxy;

    @Before
    public void start() throws Exception {
        activity = Game.start();
        layout = activity.getViewGroup();
        Constructor<PlatformProxy> constructor = PlatformProxy.class.getDeclaredConstructor(StritzActivity.class);
        constructor.setAccessible(true);
        proxy = constructor.newInstance(activity);
    }

    /**
     * Invokes, on the proxy and with the given arguments, each declared method that has this name,
     * so every overload of the name gets called.
     */
    private void engineCalls(String name, Object... args) throws Exception {
        for (Method method : PlatformProxy.class.getDeclaredMethods()) {
            if (method.getName().equals(name)) {
                method.setAccessible(true);
                method.invoke(proxy, args);
            }
        }
    }

    /**
     * Posts a marker task to the game thread and waits until it has run. The tests rely on this as
     * a barrier for work the proxy posted there earlier.
     */
    private void finishGameThread() throws Exception {
        // Written on the game thread and read on the test thread, so the flag is kept in an
        // AtomicReference.
        final AtomicReference<Boolean> done = new AtomicReference<>(false);
        activity.runOnGameThread(() -> done.set(true));
        Game.until(done::get);
    }

    @Test
    public void startLaysTheGameViewUnderTheSplashAndOpensTheLogos() {
        // The game view sits at index 0, under the splash at index 1, and the activity has already
        // asked for SplashActivity to be opened.
        assertSame(activity.getGameView(), layout.getChildAt(0));
        assertEquals("SplashView", layout.getChildAt(1).getClass().getSimpleName());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void engineRemovesAndShowsTheSplashThroughTheGameThread() throws Exception {
        View splash = layout.getChildAt(1);
        engineCalls("removeSplashScreen");
        Game.until(() -> splash.getParent() == null);
        // Once the splash is gone, a second remove changes nothing. The child count is checked
        // only after both the game thread and the main looper have drained.
        int children = layout.getChildCount();
        engineCalls("removeSplashScreen");
        finishGameThread();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(children, layout.getChildCount());

        // Showing puts the same splash view back as the last, topmost child. A second show does
        // not add it twice, so the count stays at children + 1.
        engineCalls("showSplashScreen");
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(splash, layout.getChildAt(layout.getChildCount() - 1));
        engineCalls("showSplashScreen");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(children + 1, layout.getChildCount());
    }

    @Test
    public void engineSetsTheFrameRateOfTheGameThread() throws Exception {
        AtomicReference<Looper> gameLooper = new AtomicReference<>();
        // The game thread's own looper is captured from a task that runs on it.
        activity.runOnGameThread(() -> gameLooper.set(Looper.myLooper()));
        // A target of 25 fps is a 1000 / 25 = 40 ms frame interval, so the next task on the game
        // looper is due 40 ms after now. The clock is paused under Robolectric, so uptimeMillis
        // does not move between the call and the check.
        engineCalls("setTargetFps", 25);
        finishGameThread();
        assertEquals(SystemClock.uptimeMillis() + 40, shadowOf(gameLooper.get()).getNextScheduledTaskTime().toMillis());
    }

    @Test
    public void adTruthLoadsItsUrlInAHiddenJavaScriptWebView() {
        AdTruth adTruth = new AdTruth(activity);
        // AdTruth adds its web view through the main looper, so idling is needed before it shows
        // up as the last child of the layout.
        shadowOf(Looper.getMainLooper()).idle();
        WebView webView = (WebView) layout.getChildAt(layout.getChildCount() - 1);
        assertEquals(View.GONE, webView.getVisibility());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        // The URL load is also posted, and it is seen only after the next idle.
        adTruth.firstStart("http://localhost/adtruth");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://localhost/adtruth", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void backKeyQuitsOrMinimizes() {
        // By default the back key finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        // A second game with minimizing turned on moves its task to the back and keeps running.
        StritzActivity minimizing = Game.start();
        minimizing.setMinimizeInsteadOfForceQuit(true);
        minimizing.onBackPressed();
        assertFalse(minimizing.isFinishing());
        assertTrue(shadowOf(minimizing).isTaskMovedToBack());
    }
}
