/*
 * Stand-in for the ad SDK (not served by any registry here): an event in an ad's life.
 */
package com.google.ads.interactivemedia.v3.api;

public class AdEvent {
    public enum AdEventType { LOADED, STARTED, PAUSED, RESUMED, CLICKED, COMPLETED, ALL_ADS_COMPLETED }

    public interface AdEventListener {
        void onAdEvent(AdEvent adEvent);
    }

    private final AdEventType mType;
    private final Ad mAd;

    AdEvent(AdEventType type, Ad ad) {
        mType = type;
        mAd = ad;
    }

    public AdEventType getType() {
        return mType;
    }

    public Ad getAd() {
        return mAd;
    }
}
