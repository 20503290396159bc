/*
 * Stand-in for the ad SDK (not served by any registry here): requests the ad tag URL on a background
 * thread and reads its answer as properties: media (the video URL, required), id, title, duration
 * and companion (text for the companion slots). An answer with media gives an AdsManager, any
 * other outcome an AdErrorEvent, both on the main thread.
 */
package com.google.ads.interactivemedia.v3.api;

import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class AdsLoader {
    public interface AdsLoadedListener {
        void onAdsManagerLoaded(AdsManagerLoadedEvent adsManagerLoadedEvent);
    }

    private final List<AdErrorEvent.AdErrorListener> mErrorListeners = new ArrayList<>();
    private final List<AdsLoadedListener> mLoadedListeners = new ArrayList<>();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        mErrorListeners.add(listener);
    }

    public void addAdsLoadedListener(AdsLoadedListener listener) {
        mLoadedListeners.add(listener);
    }

    public void requestAds(final AdsRequest request) {
        new Thread(new Runnable() {
            public void run() {
                final Properties answer = new Properties();
                AdError error = null;
                try {
                    InputStream in = new URL(request.adTagUrl).openStream();
                    answer.load(in);
                    in.close();
                    if (answer.getProperty("media") == null) {
                        error = new AdError(AdError.AdErrorType.LOAD, AdError.NO_ADS, "No ad in the answer of " + request.adTagUrl);
                    }
                } catch (Exception e) {
                    error = new AdError(AdError.AdErrorType.LOAD, AdError.FAILED_TO_REQUEST_ADS, "Ad request failed: " + e);
                }
                final AdError result = error;
                mMainHandler.post(new Runnable() {
                    public void run() {
                        if (result != null) {
                            for (AdErrorEvent.AdErrorListener listener : mErrorListeners) {
                                listener.onAdError(new AdErrorEvent(result));
                            }
                            return;
                        }
                        AdsManager manager = new AdsManager(request.adDisplayContainer, answer);
                        for (AdsLoadedListener listener : mLoadedListeners) {
                            listener.onAdsManagerLoaded(new AdsManagerLoadedEvent(manager));
                        }
                    }
                });
            }
        }).start();
    }

    public void contentComplete() {
    }
}
