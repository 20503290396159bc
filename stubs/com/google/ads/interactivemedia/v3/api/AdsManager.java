/*
 * Stand-in for the ad SDK (not served by any registry here): runs one loaded ad through the app's
 * player: init loads it (at once when preloading, else on start) and raises LOADED, start plays
 * it, and the player's reports become STARTED, PAUSED, RESUMED, COMPLETED with ALL_ADS_COMPLETED,
 * or an AdErrorEvent. After destroy it stops the player and raises nothing more.
 */
package com.google.ads.interactivemedia.v3.api;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Holds one ad built from the answer's properties, with blank id and title and a zero duration
 * when those are missing. The callback is added to the player only in init, so no player reports
 * become events unless init runs before start, and mMediaLoaded lets init (with preloading) and
 * start share a single loadMedia call.
 */
public class AdsManager {
    private final AdDisplayContainer mContainer;
    private final Properties mAnswer;
    private final Ad mAd;
    private final List<AdErrorEvent.AdErrorListener> mErrorListeners = new ArrayList<>();
    private final List<AdEvent.AdEventListener> mEventListeners = new ArrayList<>();
    private boolean mMediaLoaded;
    private boolean mDestroyed;

    private final VideoAdPlayer.VideoAdPlayerCallback mCallback = new VideoAdPlayer.VideoAdPlayerCallback() {
        public void onPlay() {
            fire(AdEvent.AdEventType.STARTED);
        }

        public void onPause() {
            fire(AdEvent.AdEventType.PAUSED);
        }

        public void onResume() {
            fire(AdEvent.AdEventType.RESUMED);
        }

        public void onEnded() {
            fire(AdEvent.AdEventType.COMPLETED);
            fire(AdEvent.AdEventType.ALL_ADS_COMPLETED);
        }

        public void onError() {
            AdErrorEvent event = new AdErrorEvent(new AdError(AdError.AdErrorType.PLAY, AdError.VIDEO_PLAY_ERROR, "Video playback failed"));
            for (AdErrorEvent.AdErrorListener listener : new ArrayList<>(mErrorListeners)) {
                listener.onAdError(event);
            }
        }
    };

    AdsManager(AdDisplayContainer container, Properties answer) {
        mContainer = container;
        mAnswer = answer;
        mAd = new Ad(answer.getProperty("id", ""), answer.getProperty("title", ""),
                Double.parseDouble(answer.getProperty("duration", "0")));
    }

    public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        mErrorListeners.add(listener);
    }

    public void addAdEventListener(AdEvent.AdEventListener listener) {
        mEventListeners.add(listener);
    }

    public void init(AdsRenderingSettings settings) {
        mContainer.player.addCallback(mCallback);
        if (settings.enablePreloading) {
            loadMedia();
        }
        String companion = mAnswer.getProperty("companion");
        if (companion != null) {
            for (CompanionAdSlot slot : mContainer.companionSlots) {
                slot.fill(companion);
            }
        }
        fire(AdEvent.AdEventType.LOADED);
    }

    public void start() {
        if (!mMediaLoaded) {
            loadMedia();
        }
        mContainer.player.playAd();
    }

    public void pause() {
        mContainer.player.pauseAd();
    }

    public void resume() {
        mContainer.player.resumeAd();
    }

    public void destroy() {
        mDestroyed = true;
        mContainer.player.removeCallback(mCallback);
        mContainer.player.stopAd();
    }

    private void loadMedia() {
        mMediaLoaded = true;
        mContainer.player.loadAd(mAnswer.getProperty("media"));
    }

    private void fire(AdEvent.AdEventType type) {
        if (mDestroyed) {
            return;
        }
        AdEvent event = new AdEvent(type, mAd);
        for (AdEvent.AdEventListener listener : new ArrayList<>(mEventListeners)) {
            listener.onAdEvent(event);
        }
    }
}
