package com.drabenex.xmediator.mediation.applovin.utils

import com.applovin.sdk.AppLovinAd

/**
 * Loaded ads per zone id, handed out first in, first out.
 */
internal class PreloadedAds {
    private val ads = mutableMapOf<String, ArrayDeque<AppLovinAd>>()

    fun hasAd(zoneId: String) = ads[zoneId]?.isNotEmpty() == true

    fun enqueueAd(zoneId: String, ad: AppLovinAd) {
        ads.getOrPut(zoneId) { ArrayDeque() }.addLast(ad)
    }

    fun dequeueAd(zoneId: String): AppLovinAd? = ads[zoneId]?.removeFirstOrNull()
}
