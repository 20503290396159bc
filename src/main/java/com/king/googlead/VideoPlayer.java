/*
 * A player of the ad's video that reports playback events to its callbacks.
 */
package com.king.googlead;

public interface VideoPlayer {

    interface PlayerCallback {
        void onPlay();
        void onPause();
        void onResume();
        void onCompleted();
        void onError(int mediaPlayerErrorCodeWhat, int mediaPlayerErrorCodeExtra);
        void onUrlRetrieved(String videoUrl);
    }

    void play();

    void pause();

    void stopPlayback();

    void seekTo(int videoPosition);

    int getDuration();

    int getCurrentPosition();

    void setVideoPath(String videoUrl);

    void addPlayerCallback(PlayerCallback videoPlayerCallback);
}
