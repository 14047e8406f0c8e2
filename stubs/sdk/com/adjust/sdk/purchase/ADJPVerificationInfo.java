/*
 * Stand-in for the Adjust purchase-verification SDK (com.adjust.sdk.purchase): the answer to a
 * verification.
 */
package com.adjust.sdk.purchase;

public class ADJPVerificationInfo {

    private final ADJPVerificationState verificationState;
    private final Integer statusCode;
    private final String message;

    ADJPVerificationInfo(ADJPVerificationState verificationState, Integer statusCode, String message) {
        this.verificationState = verificationState;
        this.statusCode = statusCode;
        this.message = message;
    }

    public ADJPVerificationState getVerificationState() {
        return verificationState;
    }

    public Integer getStatusCode() {
        return statusCode;
    }

    public String getMessage() {
        return message;
    }
}
