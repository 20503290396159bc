/*
 * Runs one full launch of the game under Robolectric and saves two screenshots of the window: one
 * right after StritzActivity starts, with the splash view laid over the game view, and one after
 * the splash is gone. Between the two shots it runs the SplashActivity that StritzActivity asked
 * to open, moving the simulated clock a second at a time until that activity finishes. It then
 * calls PlatformProxy's removeSplashScreen through reflection and polls with Game.until, because
 * the removal shows up only after work on other threads.
 */
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.king.Game;
import com.king.candycrushsodasaga.PlatformProxy;
import com.king.candycrushsodasaga.SplashActivity;
import com.king.candycrushsodasaga.StritzActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.FileOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.time.Duration;

/**
 * The start (mvn -q -Pstart test): launches StritzActivity as Android would and plays the
 * engine's part: after SplashActivity's logos, it asks PlatformProxy to remove the splash.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() throws Exception {
        StritzActivity activity = Game.start();
        System.out.println("StritzActivity started, layout holds " + activity.getViewGroup().getChildCount() + " views");
        save(activity, "target/splash.png");

        // Robolectric records the intent instead of opening the activity, and this call takes that
        // intent. The test therefore builds SplashActivity from it, so the splash gets exactly
        // what StritzActivity put in it.
        Intent splashIntent = shadowOf(activity).getNextStartedActivity();
        System.out.println("Opened on top: " + splashIntent.getComponent().getClassName());
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class, splashIntent).setup();
        // Each idleFor moves the paused main clock forward one second and runs every task that
        // falls due. The loop ends once the splash has called finish, so it prints one line per
        // simulated second.
        while (!splash.get().isFinishing()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            System.out.println("SplashActivity showing a logo");
        }
        System.out.println("SplashActivity finished after its logos");
        // The splash is taken through the rest of its lifecycle so that none of its posted work is
        // left running on the main looper.
        splash.pause().stop().destroy();

        // The proxy is built and called with access checks turned off, in the same way the engine
        // would reach it.
        Constructor<PlatformProxy> constructor = PlatformProxy.class.getDeclaredConstructor(StritzActivity.class);
        constructor.setAccessible(true);
        Method remove = PlatformProxy.class.getDeclaredMethod("removeSplashScreen");
        remove.setAccessible(true);
        remove.invoke(constructor.newInstance(activity));
        // Child 1 is the splash view above the game view at child 0. It is captured before the
        // removal, so the wait below can watch it lose its parent.
        View splashView = activity.getViewGroup().getChildAt(1);
        Game.until(() -> splashView.getParent() == null);
        System.out.println("Engine removed the splash screen; layout holds " + activity.getViewGroup().getChildCount() + " views");
        save(activity, "target/screen.png");
    }

    private static void save(StritzActivity activity, String path) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size. Drawing the root view into it captures
        // everything shown in the window; PNG is lossless, so the quality 100 has no effect.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved the screen to " + path);
    }
}
