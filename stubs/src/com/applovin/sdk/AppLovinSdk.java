// Stand-in for AppLovin's AppLovinSdk: the one SDK instance, its initialization (done at once)
// and its ad service, which loads at once (an empty zone id fails to load).
package com.applovin.sdk;

import android.content.Context;

public class AppLovinSdk {
    private static final AppLovinSdk instance = new AppLovinSdk();
    private boolean initialized;

    public static AppLovinSdk getInstance(Context context) {
        return instance;
    }

    public static AppLovinSdk getInstance(String sdkKey, Context context) {
        return instance;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void initializeSdk(SdkInitializationListener listener) {
        initialized = true;
        listener.onSdkInitialized();
    }

    public AdService getAdService() {
        return new AdService();
    }

    public interface SdkInitializationListener {
        void onSdkInitialized();
    }

    public static class AdService {
        public void loadNextAdForZoneId(String zoneId, AppLovinAdLoadListener listener) {
            if (zoneId.isEmpty()) {
                listener.failedToReceiveAd(-1);
            } else {
                listener.adReceived(new AppLovinAd());
            }
        }
    }
}
