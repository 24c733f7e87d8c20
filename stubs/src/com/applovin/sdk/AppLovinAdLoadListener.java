// Stand-in for AppLovin's AppLovinAdLoadListener: the result of an ad request.
package com.applovin.sdk;

public interface AppLovinAdLoadListener {
    void adReceived(AppLovinAd ad);

    void failedToReceiveAd(int errorCode);
}
