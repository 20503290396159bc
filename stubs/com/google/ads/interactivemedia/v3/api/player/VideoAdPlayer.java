/*
 * Stand-in for the ad SDK (not served by any registry here): the player that the app gives the SDK,
 * and the callback through which the player reports back.
 */
package com.google.ads.interactivemedia.v3.api.player;

public interface VideoAdPlayer {
    interface VideoAdPlayerCallback {
        void onPlay();
        void onPause();
        void onResume();
        void onEnded();
        void onError();
    }

    void loadAd(String url);

    void playAd();

    void pauseAd();

    void resumeAd();

    void stopAd();

    void addCallback(VideoAdPlayerCallback callback);

    void removeCallback(VideoAdPlayerCallback callback);
}
