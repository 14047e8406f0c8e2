/*
 * Shared helpers and enums for the ad network adapters: a retry limit with an exponential backoff
 * delay, ad format, load state and consent values, and elapsed time in seconds.
 */
package com.velsavio.ads.ulam;

public class AdapterUtils {
    public static final int MAX_CONNECT_RETRIES = 8;

    private static final int EXPONENTIAL_BACKOFF_SCALE = 100;
    private static final int EXPONENTIAL_BACKOFF_BASE = 2;

    /**
     * Grows by doubling from 100 ms: retryCount 3 gives 100 * 8 = 800 ms, and MAX_CONNECT_RETRIES
     * (8) gives 25600 ms.
     */
    public static long calculateExponentialBackoffDelay(int retryCount) {
        // Delay in milliseconds: 100 * 2^retryCount
        return (long) (EXPONENTIAL_BACKOFF_SCALE * Math.pow(EXPONENTIAL_BACKOFF_BASE, retryCount));
    }

    public enum AdFormat {
        None,
        Banners,
        Interstitials,
        OfferWalls,
        RewardedVideos
    }

    /**
     * Adapters return getValue() from their load methods, so Requested is 0 and RequestFailed is 1
     * to the caller.
     */
    public enum AdLoadState {
        Requested (0),
        RequestFailed (1),
        Available (2),
        NotAvailable (3);

        private final int value;

        AdLoadState(final int newValue) {
            value = newValue;
        }

        public int getValue() {
            return value;
        }
    }

    public enum Consent {
        UNKNOWN,
        GRANTED,
        REVOKED
    }

    /**
     * Turns a System.currentTimeMillis() stamp into elapsed seconds, so 1500 ms ago gives 1.5.
     */
    public static double timeIntervalInSeconds(long initTime) {
        return (double) (System.currentTimeMillis() - initTime) / 1000;
    }
}
