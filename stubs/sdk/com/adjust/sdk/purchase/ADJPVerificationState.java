/*
 * Stand-in for the Adjust purchase-verification SDK (com.adjust.sdk.purchase): the outcomes of a
 * verification.
 */
package com.adjust.sdk.purchase;

public enum ADJPVerificationState {
    ADJPVerificationStatePassed,
    ADJPVerificationStateFailed,
    ADJPVerificationStateUnknown,
    ADJPVerificationStateNotVerified
}
