/*
 * Stand-in for the ad SDK (not served by any registry here): an error in loading or playing an ad.
 */
package com.google.ads.interactivemedia.v3.api;

public class AdError {
    public enum AdErrorType { LOAD, PLAY }

    static final int FAILED_TO_REQUEST_ADS = 1005;
    static final int NO_ADS = 1009;
    static final int VIDEO_PLAY_ERROR = 400;

    private final AdErrorType mErrorType;
    private final int mErrorCodeNumber;
    private final String mMessage;

    AdError(AdErrorType errorType, int errorCodeNumber, String message) {
        mErrorType = errorType;
        mErrorCodeNumber = errorCodeNumber;
        mMessage = message;
    }

    public AdErrorType getErrorType() {
        return mErrorType;
    }

    public int getErrorCodeNumber() {
        return mErrorCodeNumber;
    }

    public String getMessage() {
        return mMessage;
    }
}
