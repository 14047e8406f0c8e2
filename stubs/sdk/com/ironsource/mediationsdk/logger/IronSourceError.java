/*
 * Stand-in for the ironSource SDK's error (mediationsdk; see IronSource): a code and a message.
 */
package com.ironsource.mediationsdk.logger;

public class IronSourceError {
    public static final int ERROR_CODE_NOT_INITIALIZED = 1;
    public static final int ERROR_CODE_NO_PLACEMENT = 2;
    public static final int ERROR_CODE_NO_ADS_TO_SHOW = 3;

    private final int errorCode;
    private final String errorMessage;

    public IronSourceError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        return "errorCode " + errorCode + ": " + errorMessage;
    }
}
