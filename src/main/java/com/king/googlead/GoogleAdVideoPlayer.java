/*
 * Plays the ad video through the shared MyVideoView and reports playback events to every
 * registered PlayerCallback. A three-value PlaybackState kept here decides which event play()
 * reports, and completion, error and stopPlayback() reset it to STOPPED. Completion and error come
 * from the MediaPlayer listeners installed in the constructor, while play, pause and seek come
 * from the caller; callbacks run in registration order on whichever thread raises the event.
 */
package com.king.googlead;

import android.media.MediaPlayer;
import android.widget.MediaController;

import java.util.ArrayList;
import java.util.List;

public class GoogleAdVideoPlayer implements VideoPlayer {

    // The container for the ad's UI.
    VideoAdViews mVideoAdViews;
    // Media Controller for video player
    private MediaController mMediaController;
    // Video view for playing the ad video.
    private MyVideoView mVideoView;
    // Keep tracks of Playback State
    private PlaybackState mPlaybackState;
    //Player Callback
    private final List<PlayerCallback> mVideoPlayerCallbacks = new ArrayList<>(1);

    public GoogleAdVideoPlayer(VideoAdViews videoViews) {
        mVideoView = videoViews.getVideoView();
        mVideoAdViews = videoViews;

        mMediaController = new MediaController(videoViews.getContext());
        mMediaController.setAnchorView(mVideoView);

        mPlaybackState = PlaybackState.STOPPED;

        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // reset() returns the player to its idle state, and the view's surface holder is
                // attached again afterwards.
                mp.reset();
                mp.setDisplay(mVideoView.getHolder());
                mPlaybackState = PlaybackState.STOPPED;

                for (PlayerCallback callback : mVideoPlayerCallbacks) {
                    callback.onCompleted();
                }
            }
        });

        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int mediaPlayerErrorCodeWhat,
                            int mediaPlayerErrorCodeExtra) {
                mPlaybackState = PlaybackState.STOPPED;
                GoogleAdImplementationWrapper.log("MediaPlayer Error: " + mediaPlayerErrorCodeWhat);
                for (PlayerCallback callback : mVideoPlayerCallbacks) {
                    callback.onError(mediaPlayerErrorCodeWhat, mediaPlayerErrorCodeExtra);
                }
                // Returning true tells VideoView the error is handled, so it shows no error dialog
                // of its own and callbacks get onError without a following onCompleted.
                return true;
            }
        });

    }

    /**
     * Start Video Playback
     */
    public void play() {
        GoogleAdImplementationWrapper.log("GoogleAdVideoPlayer PLAY");
        mVideoAdViews.requestVideoFocus();
        mVideoView.start();
        mVideoView.playMusic();

        // From STOPPED this reports onPlay, from PAUSED onResume, and while already PLAYING
        // nothing; play, pause, play yields onPlay, onPause, onResume.
        switch (mPlaybackState) {
            case STOPPED:
                for (PlayerCallback callback : mVideoPlayerCallbacks) {
                    callback.onPlay();
                }
                break;
            case PAUSED:
                for (PlayerCallback callback : mVideoPlayerCallbacks) {
                    callback.onResume();
                }
                break;
            default:
        }

        mPlaybackState = PlaybackState.PLAYING;
    }

    /**
     * Player can use this to stop the current play back session.
     */
    public void stopPlayback() {
        mVideoView.stopPlayback();
        // No callback hears about a stop, and the next play() reports onPlay again.
        mPlaybackState = PlaybackState.STOPPED;
    }

    /**
     * Player can call this to pause the video session.
     */
    public void pause() {
        mVideoView.pause();
        mPlaybackState = PlaybackState.PAUSED;

        for (PlayerCallback callback : mVideoPlayerCallbacks) {
            callback.onPause();
        }
    }

    /**
     * Registers a callback for playback events.
     *
     * @param videoPlayerCallback Callback to register
     */
    @Override
    public void addPlayerCallback(PlayerCallback videoPlayerCallback) {
        mVideoPlayerCallbacks.add(videoPlayerCallback);
    }

    /**
     * Passes the video URL on to the registered callbacks.
     *
     * @param videoUrl URL of the video
     */
    @Override
    public void setVideoPath(String videoUrl) {
        // The view is not given the path here; each callback receives the URL and the playback
        // state is unchanged.
        for (PlayerCallback callback : mVideoPlayerCallbacks) {
            callback.onUrlRetrieved(videoUrl);
        }
    }

    /**
     * Get Duration from VideoView Player
     *
     * @return Duration of video
     */
    @Override
    public int getDuration() {
        return mVideoView.getDuration();
    }

    /**
     * Seek to Postion on the video
     *
     * @param videoPosition Position to Seek to
     */
    @Override
    public void seekTo(int videoPosition) {
        mVideoAdViews.requestVideoFocus();
        // Seeking also calls resume() and playMusic() but leaves mPlaybackState as it was, so no
        // callback fires.
        mVideoView.seekTo(videoPosition);
        mVideoView.resume();
        mVideoView.playMusic();
    }

    /**
     * Get Current Position of the Video
     *
     * @return The Current Video Position
     */
    @Override
    public int getCurrentPosition() {
        return mVideoView.getCurrentPosition();
    }

    /**
     * Keep Track of our playback state
     */
    private enum PlaybackState {
        STOPPED, PAUSED, PLAYING
    }

}
