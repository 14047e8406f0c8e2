/*
 * Stand-in for the BidMachine SDK's initialisation callback (see BidMachine).
 */
package io.bidmachine;

public interface InitializationCallback {
    void onInitialized();
}
