/*
 * Stand-in for the ad SDK (not served by any registry here): the loaded ad's id, title and duration.
 */
package com.google.ads.interactivemedia.v3.api;

public class Ad {
    private final String mAdId;
    private final String mTitle;
    private final double mDuration;

    Ad(String adId, String title, double duration) {
        mAdId = adId;
        mTitle = title;
        mDuration = duration;
    }

    public String getAdId() {
        return mAdId;
    }

    public String getTitle() {
        return mTitle;
    }

    public double getDuration() {
        return mDuration;
    }
}
