/*
 * Stand-in for the Adjust purchase-verification SDK (com.adjust.sdk.purchase): the listener that
 * receives a verification's answer.
 */
package com.adjust.sdk.purchase;

public interface OnADJPVerificationFinished {
    void onVerificationFinished(ADJPVerificationInfo info);
}
