// Stand-in for the ad SDK, not the real SDK: no network.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    /** Passed to the listener; carries nothing. */
    public static class InitializationStatus {
    }

    public interface OnInitializedListener {
        void onInitialized(InitializationStatus status);
    }

    public static RequestConfiguration requestConfiguration;

    public static void initialize(Context context, OnInitializedListener listener) {
        listener.onInitialized(new InitializationStatus());
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
        requestConfiguration = configuration;
    }
}
