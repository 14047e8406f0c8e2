/*
 * Stand-in for Meta's Audience Network SDK (com.facebook.android:audience-network-sdk: the registry
 * here serves it only as 5.8.0, which lacks AdSettings.setDataProcessingOptions), with only the
 * members the project calls. There is no ad server: the initialisation succeeds; see FullScreenAd
 * for the ads. Listeners are answered on the main thread.
 */
package com.facebook.ads;

import android.content.Context;

public final class AudienceNetworkAds {
    private static boolean initialized;

    private AudienceNetworkAds() {
    }

    public static synchronized boolean isInitialized(Context context) {
        return initialized;
    }

    public static InitSettingsBuilder buildInitSettings(Context context) {
        return new InitSettingsBuilder();
    }

    public interface InitListener {
        void onInitialized(InitResult result);
    }

    public interface InitResult {
        boolean isSuccess();

        String getMessage();
    }

    public static class InitSettingsBuilder {
        private InitListener listener;

        public InitSettingsBuilder withInitListener(InitListener listener) {
            this.listener = listener;
            return this;
        }

        public void initialize() {
            FullScreenAd.MAIN.post(new Runnable() {
                @Override
                public void run() {
                    synchronized (AudienceNetworkAds.class) {
                        initialized = true;
                    }
                    if (listener != null) {
                        listener.onInitialized(new InitResult() {
                            @Override
                            public boolean isSuccess() {
                                return true;
                            }

                            @Override
                            public String getMessage() {
                                return "";
                            }
                        });
                    }
                }
            });
        }
    }
}
