// Stand-in for MoPub's MoPub: the SDK's initialization, finished at once.
package com.mopub.common;

import android.content.Context;

public class MoPub {
    private static boolean initialized;

    public static boolean isSdkInitialized() {
        return initialized;
    }

    public static void initializeSdk(Context context, SdkConfiguration configuration, SdkInitializationListener listener) {
        initialized = true;
        listener.onInitializationFinished();
    }
}
