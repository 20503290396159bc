/*
 * Stand-in for the ad SDK (not served by any registry here): a request for the ad at an ad tag URL.
 */
package com.google.ads.interactivemedia.v3.api;

public class AdsRequest {
    String adTagUrl;
    AdDisplayContainer adDisplayContainer;

    public void setAdTagUrl(String adTagUrl) {
        this.adTagUrl = adTagUrl;
    }

    public void setAdDisplayContainer(AdDisplayContainer adDisplayContainer) {
        this.adDisplayContainer = adDisplayContainer;
    }
}
