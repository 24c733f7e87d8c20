/*
 * Adapts a MoPubInterstitial to the adapter contract, creating it with the activity and ad unit id
 * and forwarding its load and display callbacks.
 */
package com.drabenex.xmediator.mediation.mopub

import android.app.Activity
import com.drabenex.xmediator.core.domain.interstitial.listeners.InterstitialLoadListener
import com.drabenex.xmediator.core.domain.interstitial.listeners.InterstitialPresentListener
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.mopub.mobileads.MoPubInterstitial

/**
 * The activity goes straight to the SDK object and is not kept in a field.
 */
internal class MoPubInterstitialAdapter(activity: Activity, params: MoPubParams) : InterstitialAdapter() {

    override var loadListener: InterstitialLoadListener? = null
    override var presentListener: InterstitialPresentListener? = null

    /**
     * Constructed eagerly, so the ad unit is fixed for this adapter's lifetime.
     */
    private val interstitial = MoPubInterstitial(activity, params.adUnitId).apply {
        setInterstitialAdListener(object : MoPubInterstitial.InterstitialAdListener {
            override fun onInterstitialLoaded(interstitial: MoPubInterstitial) { loadListener?.onLoaded() }
            // The shown event is reported as opened.
            override fun onInterstitialShown(interstitial: MoPubInterstitial) { presentListener?.onOpened() }
            override fun onInterstitialClicked(interstitial: MoPubInterstitial) { presentListener?.onClicked() }
            override fun onInterstitialDismissed(interstitial: MoPubInterstitial) { presentListener?.onClosed() }

            // This failure callback is mapped only to a load failure, with its integer error code
            // becoming RequestFailed's adapterCode.
            override fun onInterstitialFailed(interstitial: MoPubInterstitial, errorCode: Int) {
                loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(errorCode))
            }
        })
    }

    override fun isReady() = interstitial.isReady

    override fun load() {
        interstitial.load()
    }

    override fun present() {
        interstitial.show()
    }

    override fun onDestroy() {
        // Interstitial.destroy reaches this and releases the SDK object.
        interstitial.destroy()
    }
}
