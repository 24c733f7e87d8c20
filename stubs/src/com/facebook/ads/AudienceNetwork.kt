// Stand-in for Facebook Audience Network (com.facebook.ads): initialization, test mode, interstitial.
package com.facebook.ads

import android.content.Context

object AudienceNetworkAds {
    private var initialized = false

    fun isInitialized(context: Context) = initialized

    fun buildInitSettings(context: Context) = InitSettingsBuilder()

    fun interface InitListener {
        fun onInitialized(result: InitResult)
    }

    class InitResult(val isSuccess: Boolean)

    class InitSettingsBuilder {
        private var initListener: InitListener? = null

        fun withPlacementIds(placementIds: List<String>) = this

        fun withMediationService(mediationService: String) = this

        fun withInitListener(initListener: InitListener) = apply { this.initListener = initListener }

        /**
         * Succeeds at once here; the real SDK initializes in the background and calls back later.
         */
        fun initialize() {
            initialized = true
            initListener?.onInitialized(InitResult(true))
        }
    }
}

object AdSettings {
    fun setTestMode(testMode: Boolean) = Unit
}

interface Ad

class AdError(val errorCode: Int)

interface InterstitialAdListener {
    fun onAdLoaded(ad: Ad)
    fun onError(ad: Ad, adError: AdError)
    fun onInterstitialDisplayed(ad: Ad)
    fun onLoggingImpression(ad: Ad)
    fun onAdClicked(ad: Ad)
    fun onInterstitialDismissed(ad: Ad)
}

class InterstitialAd(context: Context, private val placementId: String) : Ad {
    private var listener: InterstitialAdListener? = null
    var isAdLoaded = false
        private set
    val isAdInvalidated = false

    fun buildLoadAdConfig() = LoadAdConfig()

    fun loadAd(config: LoadAdConfig) {
        listener = config.listener
        if (placementId.isEmpty()) {
            listener?.onError(this, AdError(1001))
        } else {
            isAdLoaded = true
            listener?.onAdLoaded(this)
        }
    }

    /**
     * Displayed, impression and dismissed fire together here, whereas the real ad dismisses only
     * when the user closes it.
     */
    fun show() {
        isAdLoaded = false
        listener?.onInterstitialDisplayed(this)
        listener?.onLoggingImpression(this)
        listener?.onInterstitialDismissed(this)
    }

    fun destroy() {
        isAdLoaded = false
    }

    class LoadAdConfig {
        internal var listener: InterstitialAdListener? = null

        fun withAdListener(listener: InterstitialAdListener) = apply { this.listener = listener }

        fun build() = this
    }
}
