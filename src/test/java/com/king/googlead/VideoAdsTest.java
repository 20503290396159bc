/*
 * Tests video ads through AdProvider, with a local HTTP server in place of the ad server. The test
 * plays the engine: it moves a state with moveTo and calls the wrapper's onEnter hooks, then waits
 * until the provider, working on other threads, reaches the next state for this test's address.
 */
package com.king.googlead;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.view.ViewGroup;

import com.king.Game;
import com.king.adprovider.AdProvider;
import com.king.candycrushsodasaga.StritzActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;

@RunWith(RobolectricTestRunner.class)
public class VideoAdsTest {
    /**
     * The static counter gives each setup a fresh address, so states left by earlier runs never
     * match the one being waited on.
     */
    private static long nextAddress = 100;
    private HttpServer server;
    private String base;
    private StritzActivity game;
    private long address;

    @Before
    public void serve() throws Exception {
        // Port 0 lets the system pick a free port, which is read back to build base.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        base = "http://localhost:" + server.getAddress().getPort();
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            // /unreachable gives a media line pointing at port 1. /tag/<name> gives key-value
            // lines whose media points back at /<name>. /empty gives an empty body, and any other
            // path gives 1000 zero bytes.
            byte[] body = path.equals("/unreachable") ? "media=http://localhost:1/ad.mp4".getBytes()
                    : path.startsWith("/tag/") ? ("media=" + base + "/" + path.substring(5) + "\nid=a1\ntitle=Promo\nduration=30\n").getBytes()
                    : path.equals("/empty") ? new byte[0] : new byte[1000];
            // In this server a length of 0 means a chunked body with no declared length, which is
            // used for /short.mp4, and -1 means no body at all.
            exchange.sendResponseHeaders(200, path.equals("/short.mp4") ? 0 : body.length == 0 ? -1 : body.length);
            // Errors while writing the body are swallowed so the exchange is still closed.
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            } catch (Exception ignored) {
            }
            exchange.close();
        });
        server.start();
        game = Game.start();
        address = nextAddress++;
        // The provider for this test is set up under its own address before anything is loaded.
        AdProvider.wrapper.onEnterInit(address);
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private void load(String tag, boolean download) {
        // The state is set to Loading before the loading hook runs, as the engine would do, and
        // the hook gets the tag URL and the download flag.
        AdProvider.moveTo(AdProvider.State.Loading.value, "", address);
        AdProvider.wrapper.onEnterLoading(base + tag, 500, download, 0f);
    }

    private void untilState(AdProvider.State state) throws Exception {
        Game.until(() -> AdProvider.currentState(address) == state.value);
    }

    /**
     * Returns the first MyVideoView among the layout's children, failing the test if there is
     * none.
     */
    private MyVideoView videoView() {
        ViewGroup layout = game.getViewGroup();
        for (int i = 0; i < layout.getChildCount(); i++) {
            if (layout.getChildAt(i) instanceof MyVideoView) return (MyVideoView) layout.getChildAt(i);
        }
        throw new AssertionError("no video view");
    }

    @Test
    public void engineLoadsPlaysPausesAndCompletesAnAd() throws Exception {
        load("/tag/ad.mp4", false);
        untilState(AdProvider.State.ReadyToPlay);
        AdProvider.moveTo(AdProvider.State.AboutToPlay.value, "", address);
        AdProvider.wrapper.onEnterAboutToPlay();
        untilState(AdProvider.State.Playing);
        // The video plays straight from the media URL that the tag gave.
        assertEquals(base + "/ad.mp4", shadowOf(videoView()).getVideoPath());

        // Losing window focus pauses the ad and regaining it resumes it. After each change the
        // test calls the matching hook, as the engine would.
        game.onWindowFocusChanged(false);
        untilState(AdProvider.State.PlayingPaused);
        AdProvider.wrapper.onEnterPlayingPaused();
        game.onWindowFocusChanged(true);
        untilState(AdProvider.State.PlayingResumed);
        AdProvider.wrapper.onEnterPlayingResumed();

        // Completion reported by the video view ends the ad session.
        shadowOf(videoView()).getOnCompletionListener().onCompletion(new MediaPlayer());
        untilState(AdProvider.State.AdSessionCompleted);
    }

    @Test
    public void tagWithoutAnAdFailsToLoad() throws Exception {
        load("/empty", false);
        untilState(AdProvider.State.LoadFailed);
    }

    @Test
    public void mediaPlayerErrorFailsThePlay() throws Exception {
        load("/tag/ad.mp4", false);
        untilState(AdProvider.State.ReadyToPlay);
        AdProvider.wrapper.onEnterAboutToPlay();
        untilState(AdProvider.State.Playing);
        // An error with what 1 and extra -1004, the media player's unknown and I/O error codes,
        // fails the play.
        shadowOf(videoView()).getOnErrorListener().onError(new MediaPlayer(), 1, -1004);
        untilState(AdProvider.State.PlayFailed);
    }

    @Test
    public void downloadsTheVideoBeforeItIsReady() throws Exception {
        // The shadow retriever reports the cache file as holding video, so the downloaded file is
        // accepted.
        ShadowMediaMetadataRetriever.addMetadata(new File(game.getCacheDir(), "videoAd.mp4").getPath(),
                MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO, "yes");
        load("/tag/ad.mp4", true);
        untilState(AdProvider.State.ReadyToPlay);
        // The whole 1000-byte body served for the video is kept in the cache.
        assertEquals(1000, new File(game.getCacheDir(), "videoAd.mp4").length());
    }

    @Test
    public void failedDownloadsFailTheLoadWith5005() throws Exception {
        // A download of the chunked /short.mp4 fails the load and logs errorCode 5005 under the
        // provider's tag.
        load("/tag/short.mp4", true);
        untilState(AdProvider.State.LoadFailed);
        assertTrue(ShadowLog.getLogsForTag("ads_provider_ima").get(0).msg.contains("errorCode = 5005"));
        ShadowLog.clear();
        // The second load gets a new address, so it waits on a state of its own.
        address = nextAddress++;
        AdProvider.wrapper.onEnterInit(address);
        load("/unreachable", true);
        untilState(AdProvider.State.LoadFailed);
    }
}
