// Stand-in for Fyber's InneractiveAdManager: the SDK's initialization, done at once.
package com.fyber.inneractive.sdk.external;

import android.content.Context;

public class InneractiveAdManager {
    private static boolean initialized;

    public static boolean wasInitialized() {
        return initialized;
    }

    public static void initialize(Context context, String appId) {
        initialized = true;
    }
}
