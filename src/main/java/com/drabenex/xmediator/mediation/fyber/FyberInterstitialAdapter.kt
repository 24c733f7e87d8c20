/*
 * Adapts a Fyber InneractiveAdSpot to the adapter contract. A request listener maps ad request
 * results to load callbacks, and an events listener maps impression, click and dismiss to open,
 * click and close.
 */
package com.drabenex.xmediator.mediation.fyber

import android.app.Activity
import com.drabenex.xmediator.core.domain.interstitial.listeners.InterstitialLoadListener
import com.drabenex.xmediator.core.domain.interstitial.listeners.InterstitialPresentListener
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.fyber.inneractive.sdk.external.InneractiveAdSpot

/**
 * Keeps the activity so present can show the ad on it; the spot id is read only when load runs.
 */
internal class FyberInterstitialAdapter(
    private val loadParams: FyberLoadParams,
    private val activity: Activity
) : InterstitialAdapter() {

    override var loadListener: InterstitialLoadListener? = null
    override var presentListener: InterstitialPresentListener? = null

    /**
     * Both listeners are set at construction and read the adapter's listener properties when
     * events fire, so replacing those properties needs no re-registration.
     */
    private val adSpot = InneractiveAdSpot().apply {
        setRequestListener(object : InneractiveAdSpot.RequestListener {
            override fun onInneractiveSuccessfulAdRequest(adSpot: InneractiveAdSpot) {
                loadListener?.onLoaded()
            }

            // The SDK's integer error code becomes RequestFailed's adapterCode.
            override fun onInneractiveFailedAdRequest(adSpot: InneractiveAdSpot, errorCode: Int) {
                loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(errorCode))
            }
        })
        setEventsListener(object : InneractiveAdSpot.EventsListener {
            // The impression event is what reports the ad as opened.
            override fun onAdImpression(adSpot: InneractiveAdSpot) { presentListener?.onOpened() }
            override fun onAdClicked(adSpot: InneractiveAdSpot) { presentListener?.onClicked() }
            override fun onAdDismissed(adSpot: InneractiveAdSpot) { presentListener?.onClosed() }
        })
    }

    override fun isReady() = adSpot.isReady

    override fun load() {
        adSpot.requestAd(loadParams.spotId)
    }

    override fun present() {
        adSpot.show(activity)
    }

    override fun onDestroy() {
        // Interstitial.destroy reaches this and releases the ad spot.
        adSpot.destroy()
    }
}
