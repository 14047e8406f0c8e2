/*
 * Shared helpers for ad adapters: load-state codes, ad formats, consent states, a retry backoff
 * delay and elapsed-time measurement.
 */
package com.velsavio.ads.ulam.utilities;

public class AdapterUtils {
    private static final int EXPONENTIAL_BACKOFF_SCALE = 100;
    private static final int EXPONENTIAL_BACKOFF_BASE = 2;

    public static final int MAX_CONNECT_RETRIES = 8;
    public static final String SERVER_SIDE_SEPARATOR = "___SEP___";

    public enum AdLoadState{
        Requested(0),
        RequestFailed(1),
        Available(2),
        NotAvailable(3)
        ;
        private final int value;
        private AdLoadState(int value) {
            this.value = value;
        }
        public int getValue() {
            return value;
        }
    }
    public enum AdFormat{
        None,
        Banners,
        Interstitials,
        OfferWalls,
        RewardedVideos
    }
    public enum Consent{
        UNKNOWN,
        GRANTED,
        REVOKED
    }

    /**
     * The delay is 2 to the power of the retry count, times 100, cast to long; retry 3 gives 800,
     * and retry 8 (MAX_CONNECT_RETRIES) gives 25600.
     */
    public static long calculateExponentialBackoffDelay(int currentRetryCount) {
        return (long) (Math.pow(EXPONENTIAL_BACKOFF_BASE, currentRetryCount) * EXPONENTIAL_BACKOFF_SCALE);
    }

    /**
     * Measures against the wall clock, so a future timestamp yields a negative number of seconds.
     */
    public static double timeIntervalInSeconds(long timeMillis)
    {
        return (System.currentTimeMillis() - timeMillis) / 1000.0;
    }
}
