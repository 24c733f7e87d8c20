// Stand-in for AppLovin's AppLovinAdDisplayListener: an ad shown, then hidden.
package com.applovin.sdk;

public interface AppLovinAdDisplayListener {
    void adDisplayed(AppLovinAd ad);

    void adHidden(AppLovinAd ad);
}
