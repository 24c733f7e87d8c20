// Stand-in for Fyber's SDK (com.fyber.inneractive.sdk.external): initialization and interstitial ad spot.
package com.fyber.inneractive.sdk.external

import android.app.Activity
import android.content.Context

object InneractiveAdManager {
    private var initialized = false

    fun wasInitialized() = initialized

    fun initialize(context: Context, appId: String) {
        initialized = true
    }
}

class InneractiveAdSpot {
    private var requestListener: RequestListener? = null
    private var eventsListener: EventsListener? = null
    var isReady = false
        private set

    fun setRequestListener(listener: RequestListener) {
        requestListener = listener
    }

    fun setEventsListener(listener: EventsListener) {
        eventsListener = listener
    }

    /**
     * Answers at once, succeeding for any non-empty spot id; Fyber's SDK requests over the network
     * and answers later.
     */
    fun requestAd(spotId: String) {
        if (spotId.isEmpty()) {
            requestListener?.onInneractiveFailedAdRequest(this, 1)
        } else {
            isReady = true
            requestListener?.onInneractiveSuccessfulAdRequest(this)
        }
    }

    fun show(activity: Activity) {
        isReady = false
        eventsListener?.onAdImpression(this)
        eventsListener?.onAdDismissed(this)
    }

    fun destroy() {
        isReady = false
    }

    interface RequestListener {
        fun onInneractiveSuccessfulAdRequest(adSpot: InneractiveAdSpot)
        fun onInneractiveFailedAdRequest(adSpot: InneractiveAdSpot, errorCode: Int)
    }

    interface EventsListener {
        fun onAdImpression(adSpot: InneractiveAdSpot)
        fun onAdClicked(adSpot: InneractiveAdSpot)
        fun onAdDismissed(adSpot: InneractiveAdSpot)
    }
}
