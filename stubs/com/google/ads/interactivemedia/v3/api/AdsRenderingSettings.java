/*
 * Stand-in for the ad SDK (not served by any registry here): how an ad is rendered: the bitrate and
 * whether the video is loaded before the ad starts.
 */
package com.google.ads.interactivemedia.v3.api;

public class AdsRenderingSettings {
    int bitrateKbps = -1;
    boolean enablePreloading;

    public void setBitrateKbps(int bitrateKbps) {
        this.bitrateKbps = bitrateKbps;
    }

    public void setEnablePreloading(boolean enablePreloading) {
        this.enablePreloading = enablePreloading;
    }
}
