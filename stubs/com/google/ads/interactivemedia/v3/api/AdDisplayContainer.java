/*
 * Stand-in for the ad SDK (not served by any registry here): the player, the ad UI container and the
 * companion slots that an ad uses.
 */
package com.google.ads.interactivemedia.v3.api;

import android.view.ViewGroup;

import com.google.ads.interactivemedia.v3.api.player.VideoAdPlayer;

import java.util.Collection;

public class AdDisplayContainer {
    VideoAdPlayer player;
    ViewGroup adContainer;
    Collection<CompanionAdSlot> companionSlots;

    public void setPlayer(VideoAdPlayer player) {
        this.player = player;
    }

    public void setAdContainer(ViewGroup adContainer) {
        this.adContainer = adContainer;
    }

    public void setCompanionSlots(Collection<CompanionAdSlot> companionSlots) {
        this.companionSlots = companionSlots;
    }
}
