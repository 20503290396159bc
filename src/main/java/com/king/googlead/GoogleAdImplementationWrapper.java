/*
 * Bridges a native ad state machine to the video ad controller: each onEnter* callback from
 * AdProviderWrapper is forwarded to GoogleAdVideoPlayerController on the activity's UI thread, and
 * app focus changes are sent back to the state machine as PlayingPaused or PlayingResumed
 * requests. The constructor sets up the views and controller on the UI thread and blocks a calling
 * background thread until that finishes. If setup throws, the controller stays null and every
 * onEnter* call does nothing. onEnterInit creates the callback wrapper that the controller and the
 * focus handlers use, so it has to run before them.
 */
package com.king.googlead;

import android.os.Build;
import android.os.Looper;

import com.king.adprovider.AdProvider;
import com.king.adprovider.AdProviderNativeCallbackWrapper;
import com.king.adprovider.AdProviderWrapper;

public class GoogleAdImplementationWrapper implements AdProviderWrapper {

    private VideoAdViews mVideoAdViews;

    private GoogleAdVideoPlayerController mGoogleAdVideoPlayerController;

    /**
     * Created in onEnterInit from the state machine's address; it stays null before that, so
     * appGotFocus and appLostFocus do nothing until init.
     */
    private AdProviderNativeCallbackWrapper mNativeCallbackWrapper;

    public static void log(String text) {
    }

    public GoogleAdImplementationWrapper(VideoAdViews videoAdViews) {
        mVideoAdViews = videoAdViews;

        // setup runs on the UI thread; when called from another thread, wait until it has finished.
        Runnable myRunnable = new Runnable() {
            public void run() {
                log("GoogleAdImplementationWrapper: setup() run");
                // Catching every exception lets setup fail without crashing the host; a null
                // controller then means no ads are shown.
                try {
                    mVideoAdViews.setUp();
                    mGoogleAdVideoPlayerController = new GoogleAdVideoPlayerController(mVideoAdViews);
                } catch (Exception e) {
                    log("cannot init IMA - no ads");
                    mGoogleAdVideoPlayerController = null;

                }
                try {
                    // Inside the anonymous Runnable, this is the Runnable itself, the same object
                    // the constructor waits on, so this notify wakes that wait.
                    synchronized(this) {
                        notify();
                    }
                } catch (Exception e) {
                    log("cannot init IMA - cannot notify waiting thread");
                }

            }
        };

        // On the main thread the setup runs directly; posting it and waiting would block the very
        // thread that has to run it.
        if (Looper.myLooper() == Looper.getMainLooper())
        {
            myRunnable.run();
        } else {
            try {
                // The lock is held while posting and until wait() releases it, so the UI thread
                // cannot reach notify before the caller is waiting.
                synchronized(myRunnable) {
                    mVideoAdViews.getActivity().runOnUiThread( myRunnable );
                    myRunnable.wait();
                }
            } catch (Exception e) {
                log("cannot init IMA - cannot wait for UI thread to finish");
            }
        }
    }

    @Override
    public void onEnterInit(final long adProviderStateMachineAddress) {
        if (mGoogleAdVideoPlayerController != null) {
            log("GoogleAdImplementationWrapper: onEnterInit()");
            // Runs on the caller's thread, not the UI thread, so the controller holds the wrapper
            // as soon as this returns.
            mNativeCallbackWrapper = new AdProviderNativeCallbackWrapper(adProviderStateMachineAddress);
            mGoogleAdVideoPlayerController.setNativeCallbackWrapper(mNativeCallbackWrapper);
        }
    }

    @Override
    public void onEnterLoading(final String incompleteAdTagUrl, final int bitRate, final boolean isVideoDownloadEnabled,
                               final float minOsVersion) {
        if (mGoogleAdVideoPlayerController != null) {
            log("GoogleAdImplementationWrapper: onEnterLoading("+incompleteAdTagUrl+"\n , "+ bitRate+", " + isVideoDownloadEnabled + ")");
            // run on UI thread
            Runnable myRunnable = new Runnable() {
                public void run() {
                    mGoogleAdVideoPlayerController.onEnterLoading(incompleteAdTagUrl, bitRate, isVideoDownloadEnabled);
                }
            };

            // Off the UI thread runOnUiThread only queues the Runnable, so the controller's work
            // happens after this method returns; on the UI thread it runs at once.
            mVideoAdViews.getActivity().runOnUiThread( myRunnable );
        }
    }

    @Override
    public void onEnterAboutToPlay() {
        if (mGoogleAdVideoPlayerController != null) {
            log("GoogleAdImplementationWrapper: onEnterAboutToPlay()");

            // run on UI thread
            Runnable myRunnable = new Runnable() {
                public void run() {
                    mGoogleAdVideoPlayerController.onEnterAboutToPlay();
                }
            };

            mVideoAdViews.getActivity().runOnUiThread( myRunnable );

        }
    }

    @Override
    public void onEnterReadyToLoad() {
        if (mGoogleAdVideoPlayerController != null) {
            log("GoogleAdImplementationWrapper: onEnterReadyToLoad(): *** RESETTING!");
            // run on UI thread
            Runnable myRunnable = new Runnable() {
                public void run() {
                    mGoogleAdVideoPlayerController.onEnterReadyToLoad();
                }
            };

            mVideoAdViews.getActivity().runOnUiThread( myRunnable );

        }
    }

    @Override
    public void onEnterPlayingPaused() {
        if (mGoogleAdVideoPlayerController != null) {
            log("GoogleAdImplementationWrapper onEnterPlayingPaused()");
            // run on UI thread
            Runnable myRunnable = new Runnable() {
                public void run() {
                    mGoogleAdVideoPlayerController.onEnterPlayingPaused();
                }
            };

            mVideoAdViews.getActivity().runOnUiThread( myRunnable );
        }
    }

    @Override
    public void onEnterPlayingResumed(){
        if (mGoogleAdVideoPlayerController != null) {
            log("GoogleAdImplementationWrapper: onEnterPlayingResumed()");
            // run on UI thread

            Runnable myRunnable = new Runnable() {
                public void run() {
                    mGoogleAdVideoPlayerController.onEnterPlayingResumed();
                }
            };

            mVideoAdViews.getActivity().runOnUiThread( myRunnable );
        }
    }

    @Override
    public void onEnterPlayFailed(){
        if (mGoogleAdVideoPlayerController != null) {
            log("GoogleAdImplementationWrapper: onEnterPlayFailed()");

            Runnable myRunnable = new Runnable() {
                public void run() {
                    mGoogleAdVideoPlayerController.onEnterPlayFailed();
                }
            };

            mVideoAdViews.getActivity().runOnUiThread( myRunnable );

        }
    }

    @Override
    public void onEnterDisplayingCompanionAd(){
        if (mGoogleAdVideoPlayerController != null) {
            log("GoogleAdImplementationWrapper: onEnterDisplayingCompanionAd()");

            Runnable myRunnable = new Runnable() {
                public void run() {
                    mGoogleAdVideoPlayerController.onEnterDisplayingCompanionAd();
                }
            };

            mVideoAdViews.getActivity().runOnUiThread( myRunnable );

        }

    }

    @Override
    public void onEnterAdSessionCompleted(){
        if (mGoogleAdVideoPlayerController != null) {
            log("GoogleAdImplementationWrapper: onEnterAdSessionCompleted()");
            Runnable myRunnable = new Runnable() {
                public void run() {
                    mGoogleAdVideoPlayerController.onEnterAdSessionCompleted();
                }
            };

            mVideoAdViews.getActivity().runOnUiThread( myRunnable );

        }
    }

    @Override
    public float getOSVersion() {
        float os = 0.0f;
        try {
            // SDK_INT is the API level, so the result is 28.0f on API 28 rather than a release
            // number; 0.0f is returned if reading it throws.
            os = Build.VERSION.SDK_INT;
        } catch (Exception e) {
            log("exception trying to get os version");
        }
        return os;
    }

    @Override
    public void appGotFocus() {
        log("GoogleAdImplementationWrapper: appGotFocus()");
        if (mNativeCallbackWrapper != null) {
            log("*** resuming app ***");
            // The request goes to the state machine, not straight to the controller.
            mNativeCallbackWrapper.tryMoveTo(AdProvider.State.PlayingResumed);
        }
    }

    @Override
    public void appLostFocus() {
        log("GoogleAdImplementationWrapper: appLostFocus()");

        if (mNativeCallbackWrapper != null) {
            log("*** pausing app ***");
            mNativeCallbackWrapper.tryMoveTo(AdProvider.State.PlayingPaused);
        }
    }
}
