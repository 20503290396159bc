/*
 * Downloads the ad's video into the cache when the SDK hands over its URL, reports the ad ready
 * to play once the download succeeded, or the download error, and plays the downloaded file.
 */
package com.king.googlead;

import android.content.Context;

import com.google.ads.interactivemedia.v3.api.AdsRenderingSettings;
import com.king.adprovider.AdProviderNativeCallbackWrapper;

class PreloadingVideoBehaviour implements VideoDownloadBehaviour {

    private final GoogleAdVideoPlayerController mController;
    private String mVideoFilepath;

    PreloadingVideoBehaviour(GoogleAdVideoPlayerController controller, AdProviderNativeCallbackWrapper nativeCallbackWrapper) {
        mController = controller;
    }

    @Override
    public void onShowAd(MyVideoView videoView, String metaData) {
        videoView.setVideoPath(mVideoFilepath);
    }

    /**
     * Ready to play waits for the download.
     */
    @Override
    public void onAdEventLoaded() {
    }

    @Override
    public void onUrlRetrieved(String url, Context context, MyVideoView videoView) {
        new DownloadVideoFromURL(context, new DownloadVideoFromURL.OnVideoDownloadedListener() {
            @Override
            public void onVideoDownloaded(String filepath, int lengthOfFileInBytes) {
                mVideoFilepath = filepath;
                mController.loadComplete();
            }

            @Override
            public void onVideoDownloadError(String error) {
                mController.videoDownloadError(error);
            }
        }).execute(url);
    }

    @Override
    public void onMediaPlayerError(AdError.AdErrorBuilder adErrorBuilder) {
        adErrorBuilder.addToErrorLog("videoFile", mVideoFilepath);
    }

    @Override
    public void onAttemptToUsePreloading(AdsRenderingSettings adsRenderingSettings) {
        adsRenderingSettings.setEnablePreloading(true);
    }
}
