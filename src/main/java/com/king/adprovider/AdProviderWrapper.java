/*
 * What the native ad state machine calls when it enters a state, and the app focus changes.
 */
package com.king.adprovider;

public interface AdProviderWrapper
{
    void onEnterInit(long adProviderStateMachineAddress);
    void onEnterLoading(String incompleteAdTagUrl, int bitRate, boolean isVideoDownloadEnabled, float minOsVersion);
    void onEnterAboutToPlay();
    void onEnterReadyToLoad();
    void onEnterPlayingPaused();
    void onEnterPlayingResumed();
    void onEnterPlayFailed();
    void onEnterDisplayingCompanionAd();
    void onEnterAdSessionCompleted();
    float getOSVersion();
    void appGotFocus();
    void appLostFocus();
}
