/*
 * Stand-in for the InMobi SDK's initialisation listener (see InMobiSdk): the error, or null once
 * initialised.
 */
package com.inmobi.sdk;

public interface SdkInitializationListener {
    void onInitializationComplete(Error error);
}
