/*
 * Stand-in for the ad SDK (not served by any registry here): carries an AdError to its listeners.
 */
package com.google.ads.interactivemedia.v3.api;

public class AdErrorEvent {
    public interface AdErrorListener {
        void onAdError(AdErrorEvent adErrorEvent);
    }

    private final AdError mError;

    AdErrorEvent(AdError error) {
        mError = error;
    }

    public AdError getError() {
        return mError;
    }
}
