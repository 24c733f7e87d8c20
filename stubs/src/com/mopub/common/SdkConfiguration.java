// Stand-in for MoPub's SdkConfiguration: the ad unit id the SDK is initialized with.
package com.mopub.common;

public class SdkConfiguration {
    public static class Builder {
        public Builder(String adUnitId) {
        }

        public SdkConfiguration build() {
            return new SdkConfiguration();
        }
    }
}
