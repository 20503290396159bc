/*
 * Runs Google IMA SDK video ad sessions for the host ad provider, driven by a state machine that
 * calls the onEnter* methods and is told of progress through the native callback wrapper. The
 * constructor picks companion sizes from the screen class, builds the playback wrapper and the ads
 * loader, and wires the companion close button and back key. onEnterLoading tears down any earlier
 * manager, creates a fresh download behaviour, fills in the ad tag URL and requests ads. IMA
 * callbacks (manager loaded, ad events, ad errors) and playback callbacks then turn into state
 * moves. onEnterLoading must run before the play, event and media-player paths, because only it
 * sets mVideoDownloadBehaviour and the wanted bitrate.
 */
package com.king.googlead;

import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.google.ads.interactivemedia.v3.api.AdDisplayContainer;
import com.google.ads.interactivemedia.v3.api.AdErrorEvent;
import com.google.ads.interactivemedia.v3.api.AdEvent;
import com.google.ads.interactivemedia.v3.api.AdsLoader;
import com.google.ads.interactivemedia.v3.api.AdsManager;
import com.google.ads.interactivemedia.v3.api.AdsManagerLoadedEvent;
import com.google.ads.interactivemedia.v3.api.AdsRenderingSettings;
import com.google.ads.interactivemedia.v3.api.AdsRequest;
import com.google.ads.interactivemedia.v3.api.CompanionAdSlot;
import com.google.ads.interactivemedia.v3.api.ImaSdkFactory;
import com.king.adprovider.AdProvider;
import com.king.adprovider.AdProviderNativeCallbackWrapper;

import java.util.ArrayList;

/**
 * One instance serves as the error and event listener for both the loader and each manager, and as
 * the media-player-error and URL listener of the playback wrapper.
 */
public class GoogleAdVideoPlayerController implements AdErrorEvent.AdErrorListener,
        AdEvent.AdEventListener, AdsLoader.AdsLoadedListener,
        GoogleAdVideoPlayerWithAdPlayback.MediaPlayerErrorListener,
        GoogleAdVideoPlayerWithAdPlayback.OnUrlRetrievedListener {
    /**
     * Companion slot sizes: 768x1024 on large screens, 320x480 otherwise; the portrait slot uses
     * width by height and the landscape slot swaps them.
     */
    static final int COMPANION_TABLET_WIDTH = 768;
    static final int COMPANION_TABLET_HEIGHT = 1024;
    static final int COMPANION_MOBILE_WIDTH = 320;
    static final int COMPANION_MOBILE_HEIGHT = 480;

    private ImaSdkFactory mSdkFactory;
    private AdsLoader mAdsLoader;
    private AdsManager mAdsManager;
    private VideoAdViews mVideoAdViews;
    private AdProviderNativeCallbackWrapper mNativeCallbackWrapper;
    private GoogleAdVideoPlayerWithAdPlayback mVideoPlayerWithAdPlayback;

    /**
     * Sent with every state move; it holds a placeholder until an IMA LOADED event rebuilds it as
     * "adId,title,duration".
     */
    private String mMetaData = "metadata";

    private CompanionAdSlot mCompanionAdSlotLandscape;
    private CompanionAdSlot mCompanionAdSlotPortrait;

    private VideoDownloadBehaviour mVideoDownloadBehaviour;

    /**
     * Static, so all controller instances share these, and each constructor overwrites them from
     * its own context.
     */
    private static int mCompanionWidth;
    private static int mCompanionHeight;
    /**
     * Held from onEnterLoading until onAdsManagerLoaded, because the rendering settings that take
     * the bitrate are built only when a manager arrives.
     */
    private int mWantedBitrate = -1;

    /**
     * Gathers IMA error type, code and message plus media player what/extra codes; one builder is
     * used for the controller's whole life.
     */
    private AdError.AdErrorBuilder mAdErrorBuilder = new AdError.AdErrorBuilder();

    /**
     * If loader creation throws, mAdsLoader stays null, and every later onEnterLoading does
     * nothing and reports no state.
     */
    public GoogleAdVideoPlayerController(VideoAdViews videoAdViews) {
        GoogleAdImplementationWrapper.log("GoogleAdVideoPlayerController: constructor()");

        mVideoAdViews = videoAdViews;

        setCompanionWidthAndHeight();
        createPlaybackVideo();
        createAdsLoader();
        setCompanionClosingListeners();

        GoogleAdImplementationWrapper.log("GoogleAdVideoPlayerController: constructor() completed");
    }

    public void setNativeCallbackWrapper(AdProviderNativeCallbackWrapper adProviderNativeCallbackWrapper) {
        this.mNativeCallbackWrapper = adProviderNativeCallbackWrapper;
    }

    /**
     * The bitrate and download flag apply only to this request. For example, a phone with a tag
     * URL containing "[PLATFORM]" and "[COMPANION_WIDTH]" requests it with "android" and "320" in
     * their place. Any exception nulls the loader, so all further loads are skipped.
     */
    public void onEnterLoading(String url, int bitRate, boolean enableVideoDownloading) {
        GoogleAdImplementationWrapper.log("onEnterLoading()");
        if (mAdsLoader != null) {
            try {
                GoogleAdImplementationWrapper.log("loaded with boolean enableVideoDownloading: " + enableVideoDownloading + " and bitRate + " + bitRate);
                // Frees the previous session's manager before a new request, so a late event from
                // the old ad cannot reach the new one.
                destroyAndSetAdsManagerToNull();
                createVideoDownloadBehaviour(enableVideoDownloading);
                mWantedBitrate = bitRate;
                final String filledInAdTagUrl = fillInAdTagUrlDeviceSpecificParams(url);
                requestAds(filledInAdTagUrl);
                GoogleAdImplementationWrapper.log("requesting ads with url:" + filledInAdTagUrl);
            } catch (Exception e){
                GoogleAdImplementationWrapper.log("could not load ads: " + e.getMessage());
                mAdsLoader = null;
            }
        }
    }

    /**
     * Does nothing until onAdsManagerLoaded has supplied a manager. The behaviour gets the view
     * and metadata before start(), and setAsDisplayed() afterwards lets pause and resume reach the
     * manager.
     */
    public void onEnterAboutToPlay() {
        GoogleAdImplementationWrapper.log("onEnterAboutToPlay()");
        if (mAdsManager != null && mAdsLoader != null) {
            GoogleAdImplementationWrapper.log("onEnterAboutToPlay() mAdsManager start ad video playback");
            mVideoAdViews.wakeVideoView();
            mVideoDownloadBehaviour.onShowAd(mVideoAdViews.getVideoView(), mMetaData);
            mAdsManager.start();
            mVideoPlayerWithAdPlayback.setAsDisplayed();
            mVideoAdViews.bringVideoToFront();
        }
    }

    /**
     * The playback position is saved in every case, but the manager is paused only once an ad has
     * been marked displayed.
     */
    public void onEnterPlayingPaused() {
        GoogleAdImplementationWrapper.log("onEnterPlayingPaused()");
        mVideoPlayerWithAdPlayback.savePosition();
        if (mAdsManager != null && mVideoPlayerWithAdPlayback.getIsAdDisplayed()) {
            mAdsManager.pause();
        }
    }

    public void onEnterPlayingResumed() {
        GoogleAdImplementationWrapper.log("onEnterPlayingResumed()");
        mVideoPlayerWithAdPlayback.restorePosition();
        if (mAdsManager != null && mVideoPlayerWithAdPlayback.getIsAdDisplayed()) {
            mAdsManager.resume();
        }
    }

    public void onEnterReadyToLoad() {
        GoogleAdImplementationWrapper.log("onEnterReadyToLoad()");
        destroyAndSetAdsManagerToNull();
    }

    /**
     * Needs setNativeCallbackWrapper to have been called, since the wrapper is read directly here.
     * An error while in Loading becomes LoadFailed; in any other state it becomes PlayFailed.
     */
    @Override
    public void onAdError(AdErrorEvent adErrorEvent) {
        mAdErrorBuilder
            .setErrorTypeName(adErrorEvent.getError().getErrorType().name())
            .setErrorCode(adErrorEvent.getError().getErrorCodeNumber())
            .addToErrorLog("IMAAdErrorMessage", adErrorEvent.getError().getMessage());
        AdProvider.State currentState = mNativeCallbackWrapper.currentState();
        AdProvider.State errorState = currentState == AdProvider.State.Loading ? AdProvider.State.LoadFailed : AdProvider.State.PlayFailed;
        onTriggerAdError(errorState, adErrorEvent.getError().getErrorType().name(), adErrorEvent.getError().getErrorCodeNumber(), adErrorEvent.getError().getMessage());
    }

    /**
     * Arrives after a successful requestAds. Listeners are added before init() so that the LOADED
     * event init() leads to is caught.
     */
    @Override
    public void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent) {
        GoogleAdImplementationWrapper.log("onAdsManagerLoaded() successfully loaded");
        mAdsManager = adsManagerLoadedEvent.getAdsManager();
        AdsRenderingSettings adsRenderingSettings = createAdsRenderingSettings(mWantedBitrate);
        mAdsManager.addAdErrorListener(this);
        mAdsManager.addAdEventListener(this);
        mAdsManager.init(adsRenderingSettings);
    }

    /**
     * Events other than the four handled here are only logged.
     */
    @Override
    public void onAdEvent(AdEvent adEvent) {
        GoogleAdImplementationWrapper.log(" AdEvent = " + adEvent.getType());
        switch (adEvent.getType()) {
            case LOADED:
                GoogleAdImplementationWrapper.log("VAST LOADED");
                buildMetaDataFromAdEvent(adEvent);
                mVideoDownloadBehaviour.onAdEventLoaded();
                break;
            case STARTED:
                moveTo(AdProvider.State.Playing, mMetaData);
                break;
            // Uses tryMoveTo rather than moveTo and passes no metadata.
            case CLICKED:
                tryMoveTo(AdProvider.State.LearnMoreTouched);
                break;
            case COMPLETED:
                moveTo(AdProvider.State.PlayCompleted, mMetaData);
                // When companions are not ready, the session ends right after PlayCompleted, with
                // no companion screen.
                if(hasCompanions()) {
                    moveTo(AdProvider.State.DisplayingCompanionAd, mMetaData);
                } else {
                    moveTo(AdProvider.State.AdSessionCompleted, mMetaData);
                }
                break;
            default:
                break;
        }
    }

    public void onEnterDisplayingCompanionAd() {
        mVideoAdViews.showCompanionAds();
    }

    /**
     * The retrieved media URL is passed to whichever download behaviour the last onEnterLoading
     * chose.
     */
    @Override
    public void onUrlRetrieved(String url) {
        GoogleAdImplementationWrapper.log("onUrlRetrieved");
        mVideoDownloadBehaviour.onUrlRetrieved(url, mVideoAdViews.getContext(), mVideoAdViews.getVideoView());
    }

    /**
     * Moves to ReadyToPlay only while the views and the game view exist; otherwise the call is
     * ignored.
     */
    void loadComplete() {
        if (mVideoAdViews != null && mVideoAdViews.getGameView() != null) {
            GoogleAdImplementationWrapper.log(" loadComplete() ");
            moveTo(AdProvider.State.ReadyToPlay, mMetaData);
        }
    }

    /**
     * The manager is torn down first, and the failure is then reported as LoadFailed with type
     * "LOAD_ERR_KING" and the download-failed code, using the title as the log.
     */
    void videoDownloadError(String title) {
        destroyAndSetAdsManagerToNull();
        onTriggerAdError(AdProvider.State.LoadFailed, "LOAD_ERR_KING", AdProvider.ErrorCode.VIDEO_DOWNLOAD_FAILED.value, title);
    }

    private void onTriggerAdError(AdProvider.State errorState, String errorType, int errorCode, String errorLog) {
        // Logs to logcat under its own tag before forwarding.
        Log.i("ads_provider_ima", "Ad Error:" + errorLog + " errorCode = " + errorCode + " errorState = " + errorState);
        moveToErrorState(errorState, errorType, errorCode, errorLog);
    }

    /**
     * Makes no state move itself. The behaviour sees the builder before the what/extra codes are
     * appended, so it gets the entries gathered up to that point.
     */
    @Override
    public void mediaPlayerError(int mediaPlayerErrorCodeWhat, int mediaPlayerErrorCodeExtra) {
        GoogleAdImplementationWrapper.log("mediaPlayerError");
        mVideoDownloadBehaviour.onMediaPlayerError(mAdErrorBuilder);
        mAdErrorBuilder
            .addToErrorLog("mediaPlayerErrorCodeWhat", Integer.toString(mediaPlayerErrorCodeWhat))
            .addToErrorLog("mediaPlayerErrorCodeExtra", Integer.toString(mediaPlayerErrorCodeExtra));
    }

    /**
     * For example, ad id "a1", title "Promo" and duration 30.0 give "a1,Promo,30.0".
     */
    private void buildMetaDataFromAdEvent(AdEvent adEvent) {
        mMetaData = adEvent.getAd().getAdId() + ",";
        mMetaData += adEvent.getAd().getTitle() + ",";
        mMetaData += adEvent.getAd().getDuration();
        GoogleAdImplementationWrapper.log("Setting loaded metadata: " + mMetaData);
    }

    private String fillInAdTagUrlDeviceSpecificParams(String url) {
        return url
                .replace("[PLATFORM]", "android")
                .replace("[COMPANION_WIDTH]", Integer.toString(mCompanionWidth))
                .replace("[COMPANION_HEIGHT]", Integer.toString(mCompanionHeight));
    }

    /**
     * The metadata is reset so that a new request never reports the previous ad's values. Each
     * request gets a new display container and new companion slots.
     */
    private void requestAds(String adTagUrl) {
        GoogleAdImplementationWrapper.log("requestAds");
        mMetaData = "metadata set after requesting ads";

        AdDisplayContainer adDisplayContainer = createAdsDisplayContainer();
        AdsRequest request = mSdkFactory.createAdsRequest();
        request.setAdTagUrl(adTagUrl);
        request.setAdDisplayContainer(adDisplayContainer);
        mAdsLoader.requestAds(request);
    }

    private AdsRenderingSettings createAdsRenderingSettings(int bitRate) {
        AdsRenderingSettings adsRenderingSettings = mSdkFactory.createAdsRenderingSettings();
        adsRenderingSettings.setBitrateKbps(bitRate);
        attemptToUsePreloading(adsRenderingSettings);
        return adsRenderingSettings;
    }

    /**
     * The behaviour decides how preloading is set in the rendering settings.
     */
    private void attemptToUsePreloading(final AdsRenderingSettings adsRenderingSettings) {
        mVideoDownloadBehaviour.onAttemptToUsePreloading(adsRenderingSettings);
    }

    private AdDisplayContainer createAdsDisplayContainer() {
        AdDisplayContainer adDisplayContainer = mSdkFactory.createAdDisplayContainer();
        adDisplayContainer.setPlayer(mVideoPlayerWithAdPlayback.getVideoAdPlayer());
        adDisplayContainer.setAdContainer(mVideoPlayerWithAdPlayback.getAdUiContainer());
        adDisplayContainer.setCompanionSlots(createAndConfigureCompanionAdSlots());
        return adDisplayContainer;
    }

    /**
     * All four checks must pass: some connected network, both slots filled by IMA, and the views
     * reporting companions loaded.
     */
    private boolean hasCompanions() {
        return (isInternetReachable() && mCompanionAdSlotPortrait.isFilled() && mCompanionAdSlotLandscape.isFilled() && mVideoAdViews.hasCompanionsLoaded());
    }

    /**
     * A new behaviour object is made on every load, so no behaviour state carries over between ad
     * sessions.
     */
    private void createVideoDownloadBehaviour(boolean enableVideoDownloading) {
        if (enableVideoDownloading) {
            mVideoDownloadBehaviour = new PreloadingVideoBehaviour(this, mNativeCallbackWrapper);
        } else {
            mVideoDownloadBehaviour = new NoPreloadingVideoBehaviour(this, mNativeCallbackWrapper);
        }
    }

    @SuppressWarnings("UnusedDeclaration")
    private boolean isChangingToNotUsingVideoDownloading(boolean enableVideoDownloading) {
        return !enableVideoDownloading && mVideoDownloadBehaviour != null && mVideoDownloadBehaviour instanceof PreloadingVideoBehaviour;
    }

    /**
     * Nulling the manager makes the play, pause and resume paths skip it. contentComplete() is
     * sent whenever a loader exists, even if there was no manager.
     */
    private void destroyAndSetAdsManagerToNull() {
        if (mAdsManager != null) {
            mAdsManager.destroy();
            mAdsManager = null;
        }
        if (mAdsLoader != null) {
            mAdsLoader.contentComplete();
        }
    }

    /**
     * The factory is a singleton; the same factory later builds requests, containers, slots and
     * rendering settings.
     */
    private void createAdsLoader() {
        try {
            mSdkFactory = ImaSdkFactory.getInstance();
            mAdsLoader = mSdkFactory.createAdsLoader(mVideoAdViews.getContext());
            mAdsLoader.addAdErrorListener(this);
            mAdsLoader.addAdsLoadedListener(this);
        } catch (Exception e) {
            mAdsLoader = null;
            GoogleAdImplementationWrapper.log("ads loader could not be created: "+e.getMessage());
        }
    }

    private void setCompanionClosingListeners() {
        setCloseButtonListener();
        setBackButtonListener();
    }

    /**
     * Ends the session with the current metadata whenever the close button is clicked.
     */
    private void setCloseButtonListener() {
        mVideoAdViews.getButtonCloseCompanion().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveTo(AdProvider.State.AdSessionCompleted, mMetaData);
            }
        });
    }

    /**
     * The back key is consumed only while a companion ad is shown. The move happens on
     * ACTION_DOWN, and the matching ACTION_UP is also consumed so the key goes no further. Other
     * keys and states return false and keep their default handling.
     */
    private void setBackButtonListener() {
        mVideoAdViews.getVideoView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean backPressed = false;
                if ((mNativeCallbackWrapper.currentState() == AdProvider.State.DisplayingCompanionAd)
                    && (keyCode == KeyEvent.KEYCODE_BACK)) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        moveTo(AdProvider.State.AdSessionCompleted, mMetaData);
                    }
                    backPressed = true;
                }
                return backPressed;
            }
        });
    }

    /**
     * Returns the screen to the game: game view in front, video and companions hidden, manager
     * torn down and playback stopped.
     */
    private void showGame() {
        GoogleAdImplementationWrapper.log("showGame()");
        mVideoAdViews.wakeGameViewAndBringToFront();
        mVideoAdViews.hideVideoAndCompanionsView();
        destroyAndSetAdsManagerToNull();
        if (mVideoPlayerWithAdPlayback != null) {
            mVideoPlayerWithAdPlayback.forceStop();
        }
    }

    /**
     * A play failure and a completed session end the same way, through showGame.
     */
    public void onEnterPlayFailed() {
        GoogleAdImplementationWrapper.log("onEnterPlayFailed()");
        showGame();
    }

    public void onEnterAdSessionCompleted() {
        GoogleAdImplementationWrapper.log("onEnterAdSessionCompleted()");
        showGame();
    }

    private void createPlaybackVideo() {
        // The controller is passed twice because it implements both listener interfaces the
        // playback wrapper takes.
        mVideoPlayerWithAdPlayback = new GoogleAdVideoPlayerWithAdPlayback(new GoogleAdVideoPlayer(mVideoAdViews), mVideoAdViews.getAdUIContainer(), this, this);
        mVideoPlayerWithAdPlayback.init();
    }

    /**
     * Slots are rebuilt and the fields reassigned on each request, so hasCompanions checks the
     * slots of the latest ad. On a phone, portrait is 320x480 and landscape is 480x320.
     */
    private ArrayList<CompanionAdSlot> createAndConfigureCompanionAdSlots() {
        ArrayList<CompanionAdSlot> companionAdSlots = new ArrayList<>();
        mCompanionAdSlotPortrait = mSdkFactory.createCompanionAdSlot();
        mCompanionAdSlotPortrait.setContainer(mVideoAdViews.getCompanionViewPortrait());
        mCompanionAdSlotPortrait.setSize(mCompanionWidth, mCompanionHeight);
        companionAdSlots.add(mCompanionAdSlotPortrait);

        mCompanionAdSlotLandscape = mSdkFactory.createCompanionAdSlot();
        mCompanionAdSlotLandscape.setContainer(mVideoAdViews.getCompanionViewLandscape());
        mCompanionAdSlotLandscape.setSize(mCompanionHeight, mCompanionWidth);
        companionAdSlots.add(mCompanionAdSlotLandscape);

        return companionAdSlots;
    }

    private void setCompanionWidthAndHeight() {
        if (isTablet()) {
            mCompanionWidth = COMPANION_TABLET_WIDTH;
            mCompanionHeight = COMPANION_TABLET_HEIGHT;
        } else {
            mCompanionWidth = COMPANION_MOBILE_WIDTH;
            mCompanionHeight = COMPANION_MOBILE_HEIGHT;
        }
    }

    private boolean isTablet() {
        Configuration cfg = mVideoAdViews.getContext().getResources().getConfiguration();
        // Screen size classes large and xlarge count as tablets; small and normal do not.
        return ((cfg.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE);
    }

    /**
     * Returns true as soon as any network reports connected. A null network list, or none
     * connected, gives false.
     */
    private boolean isInternetReachable() {
        ConnectivityManager cm = (ConnectivityManager) mVideoAdViews.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] netInfo = cm.getAllNetworkInfo();
        if (netInfo != null) {
            for (NetworkInfo ni : netInfo) {
                if (ni.isConnected()) {
                    GoogleAdImplementationWrapper.log(" internet is reachable");
                    return true;
                }
            }
        }
        GoogleAdImplementationWrapper.log(" internet is NOT reachable");
        return false;
    }

    /**
     * Like the two helpers below, it silently drops the move when no callback wrapper has been
     * set.
     */
    private void moveTo(AdProvider.State state, String metaData) {
        if (mNativeCallbackWrapper != null) {
            mNativeCallbackWrapper.moveTo(state, metaData);
        }
    }

    private void tryMoveTo(AdProvider.State state) {
        if (mNativeCallbackWrapper != null) {
            mNativeCallbackWrapper.tryMoveTo(state);
        }
    }

    private void moveToErrorState(AdProvider.State errorState, String errorType, int errorCode, String errorLog) {
        if (mNativeCallbackWrapper != null) {
            mNativeCallbackWrapper.moveToErrorState(errorState, errorType, errorCode, errorLog);
        }
    }
}
