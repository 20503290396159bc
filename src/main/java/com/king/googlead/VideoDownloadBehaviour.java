/*
 * How an ad's video reaches the player: downloaded before it is ready to play, or played from its
 * URL.
 */
package com.king.googlead;

import android.content.Context;

import com.google.ads.interactivemedia.v3.api.AdsRenderingSettings;

interface VideoDownloadBehaviour {
    void onShowAd(MyVideoView videoView, String metaData);

    void onAdEventLoaded();

    void onUrlRetrieved(String url, Context context, MyVideoView videoView);

    void onMediaPlayerError(AdError.AdErrorBuilder adErrorBuilder);

    void onAttemptToUsePreloading(AdsRenderingSettings adsRenderingSettings);
}
