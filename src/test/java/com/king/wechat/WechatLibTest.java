/*
 * Tests WechatLib's registration, message posting and reply handling through the WechatEvent
 * arrays the engine polls. Events are queued through the main looper, so polled idles it first,
 * and pollEvents returns null when nothing is waiting. A post's status is 0 when it is sent and
 * another code when it fails.
 */
package com.king.wechat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.king.Game;
import com.king.candycrushsodasaga.StritzActivity;
import com.king.wechat.eventdata.PostMessageEventData;
import com.king.wechat.eventdata.RegisterEventData;
import com.tencent.mm.sdk.modelbase.BaseResp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WechatLibTest {
    private StritzActivity game;
    private WechatLib wechat;

    @Before
    public void start() {
        game = Game.start();
        wechat = new WechatLib("wx-app");
        // The splash's start intent is taken off, so later started activities are WeChat's.
        shadowOf(game).getNextStartedActivity();
    }

    private int status(WechatEvent event) {
        return ((PostMessageEventData) event.data).status;
    }

    private WechatEvent[] polled() {
        shadowOf(Looper.getMainLooper()).idle();
        return wechat.pollEvents();
    }

    @Test
    public void registersPostsAndHearsTheReply() {
        // Without the com.tencent.mm package, a post yields a successful register event followed
        // by status 1, and a second poll finds nothing.
        assertFalse(wechat.isWechatInstalledAndUpdated());
        wechat.postMessage("Title", "Text", "http://localhost/page", "", false);
        WechatEvent[] events = polled();
        assertTrue(((RegisterEventData) events[events.length - 2].data).initialized);
        assertEquals(1, status(events[events.length - 1]));
        assertNull(wechat.pollEvents());

        // Once the package is installed, a post sends an intent to it instead of queueing an
        // event. The true flag gives scene 1, and the image asset goes along as bytes.
        PackageInfo wechatApp = new PackageInfo();
        wechatApp.packageName = "com.tencent.mm";
        shadowOf(game.getPackageManager()).installPackage(wechatApp);
        assertTrue(wechat.isWechatInstalledAndUpdated());
        wechat.postMessage("Title", "Text", "", "logos/1-red-2s.png", true);
        assertNull(polled());
        Intent sent = shadowOf(game).getNextStartedActivity();
        assertEquals("com.tencent.mm", sent.getPackage());
        assertEquals(1, sent.getIntExtra("scene", -1));
        assertTrue(sent.getByteArrayExtra("imageData").length > 0);

        // A reply carrying errCode -2 that comes back through onNewIntent becomes status 2.
        ReflectionHelpers.callInstanceMethod(game, "onNewIntent", ReflectionHelpers.ClassParameter.from(Intent.class, new Intent().putExtra("errCode", -2)));
        events = polled();
        assertEquals(2, status(events[events.length - 1]));
    }

    @Test
    public void mapsReplyCodes() {
        polled();
        // Pairs of a reply errCode and the status it maps to; an unknown code such as 42 maps to
        // 7.
        int[][] codes = { {0, 0}, {-1, 3}, {-2, 2}, {-3, 4}, {-4, 5}, {-5, 6}, {-6, 8}, {42, 7} };
        for (int[] code : codes) {
            BaseResp resp = new BaseResp();
            resp.errCode = code[0];
            wechat.onResp(resp);
            assertEquals(code[1], status(wechat.pollEvents()[0]));
        }
    }

    @Test
    public void postingBeforeRegistrationGivesNine() throws Exception {
        WechatLib[] fromEngine = new WechatLib[1];
        // A WechatLib built and used on a plain thread without a looper reports status 9 for its
        // post.
        Thread engine = new Thread(() -> {
            fromEngine[0] = new WechatLib("wx-app");
            fromEngine[0].postMessage("Title", "Text", "http://localhost/page", "", false);
        });
        engine.start();
        engine.join();
        WechatEvent[] events = fromEngine[0].pollEvents();
        assertEquals(9, status(events[events.length - 1]));
    }
}
