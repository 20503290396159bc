/*
 * Puts the ad SDK's VideoAdPlayer over a VideoPlayer: the SDK's play, pause, resume, load and stop
 * go to the player, and the player's events go back to the SDK's callbacks, a media player error
 * also to its listener and the URL to load to the URL listener. It remembers whether the ad is
 * displayed and the position saved on pause.
 */
package com.king.googlead;

import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * init must run before getVideoAdPlayer, which returns null until then. init builds a
 * VideoAdPlayer that maps the IMA SDK's commands onto mVideoPlayer. It also registers one
 * PlayerCallback that fans each player event out to every SDK callback added through addCallback.
 * The display flag and saved position are shared by setAsDisplayed, savePosition, restorePosition
 * and forceStop, and init resets both. Each init call registers a further player callback.
 */
public class GoogleAdVideoPlayerWithAdPlayback {

    public interface MediaPlayerErrorListener {
        void mediaPlayerError(int mediaPlayerErrorCodeWhat, int mediaPlayerErrorCodeExtra);
    }

    public interface OnUrlRetrievedListener {
        void onUrlRetrieved(String url);
    }

    private final VideoPlayer mVideoPlayer;
    private final ViewGroup mAdUiContainer;
    private final MediaPlayerErrorListener mMediaPlayerErrorListener;
    private final OnUrlRetrievedListener mOnUrlRetrievedListener;
    /**
     * SDK callbacks added and removed through the VideoAdPlayer. Usually one, hence the capacity.
     */
    private final List<VideoAdPlayer.VideoAdPlayerCallback> mAdCallbacks = new ArrayList<>(1);

    private VideoAdPlayer mVideoAdPlayer;
    private boolean mIsAdDisplayed;
    private int mSavedPosition;

    public GoogleAdVideoPlayerWithAdPlayback(VideoPlayer videoPlayer, ViewGroup adUiContainer,
                                             MediaPlayerErrorListener mediaPlayerErrorListener,
                                             OnUrlRetrievedListener onUrlRetrievedListener) {
        mVideoPlayer = videoPlayer;
        mAdUiContainer = adUiContainer;
        mMediaPlayerErrorListener = mediaPlayerErrorListener;
        mOnUrlRetrievedListener = onUrlRetrievedListener;
    }

    public void init() {
        mIsAdDisplayed = false;
        mSavedPosition = 0;

        mVideoAdPlayer = new VideoAdPlayer() {
            @Override
            public void loadAd(String url) {
                // Loading only sets the path, and playback starts on playAd.
                mVideoPlayer.setVideoPath(url);
            }

            @Override
            public void playAd() {
                mVideoPlayer.play();
            }

            @Override
            public void pauseAd() {
                mVideoPlayer.pause();
            }

            @Override
            public void resumeAd() {
                // The player has no separate resume call, so resuming uses the same play call as
                // playAd.
                mVideoPlayer.play();
            }

            @Override
            public void stopAd() {
                // Unlike forceStop, this leaves the display flag and saved position unchanged.
                mVideoPlayer.stopPlayback();
            }

            @Override
            public void addCallback(VideoAdPlayerCallback callback) {
                mAdCallbacks.add(callback);
            }

            @Override
            public void removeCallback(VideoAdPlayerCallback callback) {
                // Removing a callback that was never added does nothing.
                mAdCallbacks.remove(callback);
            }
        };

        mVideoPlayer.addPlayerCallback(new VideoPlayer.PlayerCallback() {
            @Override
            public void onPlay() {
                // A copy, so an SDK callback can remove itself while the event is being handled.
                for (VideoAdPlayer.VideoAdPlayerCallback callback : new ArrayList<>(mAdCallbacks)) {
                    callback.onPlay();
                }
            }

            @Override
            public void onPause() {
                for (VideoAdPlayer.VideoAdPlayerCallback callback : new ArrayList<>(mAdCallbacks)) {
                    callback.onPause();
                }
            }

            @Override
            public void onResume() {
                for (VideoAdPlayer.VideoAdPlayerCallback callback : new ArrayList<>(mAdCallbacks)) {
                    callback.onResume();
                }
            }

            @Override
            public void onCompleted() {
                for (VideoAdPlayer.VideoAdPlayerCallback callback : new ArrayList<>(mAdCallbacks)) {
                    // The player's completion is reported to the SDK as onEnded.
                    callback.onEnded();
                }
            }

            @Override
            public void onError(int mediaPlayerErrorCodeWhat, int mediaPlayerErrorCodeExtra) {
                // The listener gets the raw media player codes first. The SDK's onError then gets
                // no codes.
                mMediaPlayerErrorListener.mediaPlayerError(mediaPlayerErrorCodeWhat, mediaPlayerErrorCodeExtra);
                for (VideoAdPlayer.VideoAdPlayerCallback callback : new ArrayList<>(mAdCallbacks)) {
                    callback.onError();
                }
            }

            @Override
            public void onUrlRetrieved(String videoUrl) {
                // The URL goes only to the listener, not to the SDK callbacks.
                mOnUrlRetrievedListener.onUrlRetrieved(videoUrl);
            }
        });
    }

    public void setAsDisplayed() {
        mIsAdDisplayed = true;
    }

    public boolean getIsAdDisplayed() {
        return mIsAdDisplayed;
    }

    public void savePosition() {
        // Kept for restorePosition, which seeks back to this value.
        mSavedPosition = mVideoPlayer.getCurrentPosition();
    }

    public void restorePosition() {
        // Seeks only while an ad is marked displayed. Before setAsDisplayed, or after forceStop, a
        // restore leaves the player where it is.
        if (mIsAdDisplayed) {
            mVideoPlayer.seekTo(mSavedPosition);
        }
    }

    public void forceStop() {
        // Clearing both the flag and the position means a later restorePosition does nothing until
        // the next ad is marked displayed.
        mVideoPlayer.stopPlayback();
        mIsAdDisplayed = false;
        mSavedPosition = 0;
    }

    public VideoAdPlayer getVideoAdPlayer() {
        return mVideoAdPlayer;
    }

    public ViewGroup getAdUiContainer() {
        return mAdUiContainer;
    }
}
