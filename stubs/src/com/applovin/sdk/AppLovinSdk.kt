// Stand-in for AppLovin's SDK (com.applovin.sdk): the SDK instance, its ad service, ad and listeners.
package com.applovin.sdk

import android.content.Context

class AppLovinAd

interface AppLovinAdLoadListener {
    fun adReceived(ad: AppLovinAd)
    fun failedToReceiveAd(errorCode: Int)
}

interface AppLovinAdDisplayListener {
    fun adDisplayed(ad: AppLovinAd)
    fun adHidden(ad: AppLovinAd)
}

interface AppLovinAdClickListener {
    fun adClicked(ad: AppLovinAd?)
}

class AppLovinSdk private constructor() {
    var isInitialized = false
        private set
    val adService = AdService()

    fun initializeSdk(listener: SdkInitializationListener) {
        isInitialized = true
        listener.onSdkInitialized()
    }

    fun interface SdkInitializationListener {
        fun onSdkInitialized()
    }

    class AdService {
        fun loadNextAdForZoneId(zoneId: String, listener: AppLovinAdLoadListener) {
            // Answers at once without network, failing only for an empty zone id, unlike AppLovin,
            // which loads asynchronously.
            if (zoneId.isEmpty()) listener.failedToReceiveAd(-1) else listener.adReceived(AppLovinAd())
        }
    }

    companion object {
        private val instance = AppLovinSdk()

        fun getInstance(context: Context) = instance

        fun getInstance(sdkKey: String, context: Context) = instance
    }
}
