/*
 * Collects an error's state, type name and code, plus a running text log, in a mutable builder,
 * then freezes them into an immutable AdError. Each of the three values is first-write-wins: a
 * later set keeps the earlier value and records the conflicting attempt in the log instead.
 * build() can be called repeatedly on the same builder, and clearBuilder() returns it to its
 * starting sentinels for reuse.
 */
package com.king.googlead;

/**
 * Immutable AD error, created through its builder.
 */

public class AdError {
    private final int mErrorState;
    private final String mErrorTypeName;
    private final int mErrorCode;
    private final String mErrorLog;

    public int getErrorState() {
        return mErrorState;
    }

    public String getErrorTypeName() {
        return mErrorTypeName;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getErrorLog() {
        return mErrorLog;
    }

    /**
     * Copies the builder's current values, so builder calls made afterwards do not change an
     * AdError already built.
     */
    private AdError(AdErrorBuilder adErrorBuilder) {
        mErrorState = adErrorBuilder.mErrorState;
        mErrorTypeName = adErrorBuilder.mErrorTypeName;
        mErrorCode = adErrorBuilder.mErrorCode;
        mErrorLog = adErrorBuilder.mErrorLog;
    }

    public static class AdErrorBuilder {
        /**
         * -1 marks an unset state or code; a caller passing -1 leaves the field looking unset, so
         * the next set call still overwrites it.
         */
        private final int DEFAULT_INVALID_STATE = -1;
        private final int DEFAULT_INVALID_CODE = -1;

        private int mErrorState;
        private String mErrorTypeName;
        private int mErrorCode;
        private String mErrorLog;

        public AdErrorBuilder() {
            mErrorState = DEFAULT_INVALID_STATE;
            mErrorTypeName = "";
            mErrorCode = DEFAULT_INVALID_CODE;
            mErrorLog = "";
        }

        public AdErrorBuilder setErrorState(int errorState) {
            // Example: setErrorState(3) then setErrorState(7) keeps 3 and appends a
            // setErrorStateError entry naming both 3 and 7 to the log.
            if (mErrorState == DEFAULT_INVALID_STATE) {
                mErrorState = errorState;
            } else {
                addToErrorLog("setErrorStateError", "Multiple errors were fired. Trying to override error state " + mErrorState + " with " + errorState);
            }
            return this;
        }

        public AdErrorBuilder setErrorTypeName(String errorTypeName) {
            if (mErrorTypeName.isEmpty()) {
                mErrorTypeName = errorTypeName;
            } else {
                addToErrorLog("setErrorTypeNameError", "Multiple errors were fired. Trying to override error type name " + mErrorTypeName + " with " + errorTypeName);
            }
            return this;
        }

        public AdErrorBuilder setErrorCode(int errorCode) {
            if (mErrorCode == DEFAULT_INVALID_CODE) {
                mErrorCode = errorCode;
            } else {
                addToErrorLog("setErrorCodeError", "Multiple errors were fired. Trying to override error code " + mErrorCode + " with " + errorCode);
            }
            return this;
        }

        public AdErrorBuilder addToErrorLog(String title, String message) {
            // Entries accumulate as " title: message;" with a leading space each, so the log stays
            // empty until the first entry is added.
            mErrorLog += " " + title + ": " + message + ";";
            return this;
        }

        public AdErrorBuilder clearBuilder() {
            mErrorState = DEFAULT_INVALID_STATE;
            mErrorTypeName = "";
            mErrorCode = DEFAULT_INVALID_CODE;
            mErrorLog = "";
            return this;
        }

        public AdError build() {
            // Because an empty log also counts as invalid, every built AdError carries a non-empty
            // log, even when all three values were set and at worst holding only this
            // InvalidAdError entry.
            if (isInValidAdError()) {
                addToErrorLog("InvalidAdError", "At least one of the AdError variables were zero or empty");
            }
            return new AdError(this);
        }

        private boolean isInValidAdError() {
            return mErrorState == DEFAULT_INVALID_STATE || mErrorTypeName.isEmpty() || mErrorCode == DEFAULT_INVALID_CODE || mErrorLog.isEmpty();
        }
    }
}
