/*
 * Stand-in for the InMobi SDK's request status (see InMobiSdk): why a load failed.
 */
package com.inmobi.ads;

public class InMobiAdRequestStatus {
    public enum StatusCode {SDK_NOT_INITIALIZED, REQUEST_INVALID}

    private final StatusCode statusCode;

    public InMobiAdRequestStatus(StatusCode statusCode) {
        this.statusCode = statusCode;
    }

    public StatusCode getStatusCode() {
        return statusCode;
    }
}
