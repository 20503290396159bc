/*
 * Plays the ad's video straight from the URL that the SDK hands over; the ad is ready to play as
 * soon as the SDK has loaded it.
 */
package com.king.googlead;

import android.content.Context;

import com.google.ads.interactivemedia.v3.api.AdsRenderingSettings;
import com.king.adprovider.AdProviderNativeCallbackWrapper;

class NoPreloadingVideoBehaviour implements VideoDownloadBehaviour {

    private final GoogleAdVideoPlayerController mController;
    private String mVideoUrl;

    NoPreloadingVideoBehaviour(GoogleAdVideoPlayerController controller, AdProviderNativeCallbackWrapper nativeCallbackWrapper) {
        mController = controller;
    }

    @Override
    public void onShowAd(MyVideoView videoView, String metaData) {
    }

    @Override
    public void onAdEventLoaded() {
        mController.loadComplete();
    }

    @Override
    public void onUrlRetrieved(String url, Context context, MyVideoView videoView) {
        mVideoUrl = url;
        videoView.setVideoPath(url);
    }

    @Override
    public void onMediaPlayerError(AdError.AdErrorBuilder adErrorBuilder) {
        adErrorBuilder.addToErrorLog("videoUrl", mVideoUrl);
    }

    @Override
    public void onAttemptToUsePreloading(AdsRenderingSettings adsRenderingSettings) {
        adsRenderingSettings.setEnablePreloading(false);
    }
}
