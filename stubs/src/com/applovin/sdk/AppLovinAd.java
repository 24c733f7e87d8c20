// Stand-in for AppLovin's AppLovinAd: a loaded ad, handed from the ad service to the interstitial.
package com.applovin.sdk;

public class AppLovinAd {
}
