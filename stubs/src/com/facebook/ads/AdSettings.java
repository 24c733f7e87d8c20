// Stand-in for Facebook Audience Network's AdSettings: the process-wide test mode.
package com.facebook.ads;

public class AdSettings {
    public static void setTestMode(boolean testMode) {
    }
}
