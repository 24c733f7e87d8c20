// Stand-in for MoPub's MoPubInterstitial: the interstitial ad.
package com.mopub.mobileads

import android.app.Activity

class MoPubInterstitial(activity: Activity, private val adUnitId: String) {
    private var listener: InterstitialAdListener? = null
    var isReady = false
        private set

    fun setInterstitialAdListener(listener: InterstitialAdListener) {
        this.listener = listener
    }

    fun load() {
        if (adUnitId.isEmpty()) {
            listener?.onInterstitialFailed(this, 1)
        } else {
            isReady = true
            listener?.onInterstitialLoaded(this)
        }
    }

    /**
     * Shown and dismissed fire at once here; MoPub dismisses only when the user closes the ad.
     */
    fun show() {
        isReady = false
        listener?.onInterstitialShown(this)
        listener?.onInterstitialDismissed(this)
    }

    fun destroy() {
        isReady = false
    }

    interface InterstitialAdListener {
        fun onInterstitialLoaded(interstitial: MoPubInterstitial)
        fun onInterstitialFailed(interstitial: MoPubInterstitial, errorCode: Int)
        fun onInterstitialShown(interstitial: MoPubInterstitial)
        fun onInterstitialClicked(interstitial: MoPubInterstitial)
        fun onInterstitialDismissed(interstitial: MoPubInterstitial)
    }
}
