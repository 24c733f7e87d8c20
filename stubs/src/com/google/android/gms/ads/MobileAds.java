// Stand-in for Google Mobile Ads' MobileAds: SDK init and its status, and the process-wide request configuration.
package com.google.android.gms.ads;

import android.content.Context;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import java.util.HashMap;
import java.util.Map;

public class MobileAds {
    private static RequestConfiguration requestConfiguration = new RequestConfiguration.Builder().build();
    private static boolean mediationAdapterInitialization = true;
    private static InitializationStatus initializationStatus;

    public static RequestConfiguration getRequestConfiguration() {
        return requestConfiguration;
    }

    public static void setRequestConfiguration(RequestConfiguration configuration) {
        requestConfiguration = configuration;
    }

    public static void disableMediationAdapterInitialization(Context context) {
        mediationAdapterInitialization = false;
    }

    // The SDK itself is READY at once, and so is AdMob's adapter unless mediation adapter init is
    // disabled, which leaves it NOT_READY.
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
        Map<String, AdapterStatus> statuses = new HashMap<>();
        statuses.put(MobileAds.class.getName(), new AdapterStatus(AdapterStatus.State.READY, "Ready"));
        statuses.put(AdMobAdapter.class.getName(), mediationAdapterInitialization
                ? new AdapterStatus(AdapterStatus.State.READY, "Ready")
                : new AdapterStatus(AdapterStatus.State.NOT_READY, "Adapter initialization is disabled"));
        initializationStatus = new InitializationStatus(statuses);
        listener.onInitializationComplete(initializationStatus);
    }

    public static InitializationStatus getInitializationStatus() {
        return initializationStatus;
    }
}
