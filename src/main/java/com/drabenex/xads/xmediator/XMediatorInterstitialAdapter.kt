/*
 * Adapts an XMediator interstitial to the fullscreen ad adapter contract. load builds a fresh
 * instance with a listener, show presents it, and status reflects whether that instance is ready.
 * The listener turns SDK callbacks into ad space events through notify. Close and failure
 * callbacks also destroy the instance, so status drops to UNAVAILABLE and a new load is needed
 * before the next show. Tracking extras come from the instance's waterfall report.
 */
package com.drabenex.xads.xmediator

import android.app.Activity
import com.drabenex.ads.core.config.domain.AdAdapterConfiguration
import com.drabenex.ads.core.space.domain.AdSpaceEventType
import com.drabenex.ads.core.space.domain.AdStatus
import com.drabenex.ads.core.space.domain.CustomTrackingProperties
import com.drabenex.ads.core.space.domain.tracking.Tracker
import com.drabenex.ads.core.space.infrastructure.adapter.FullscreenAdAdapter
import com.drabenex.xads.xmediator.tracking.WaterfallReportMapper
import com.drabenex.xmediator.core.delivery.InterstitialFactory
import com.drabenex.xmediator.core.domain.interstitial.Interstitial
import com.drabenex.xmediator.core.domain.interstitial.errors.InterstitialLoadError
import com.drabenex.xmediator.core.domain.interstitial.errors.InterstitialPresentError
import com.drabenex.xmediator.core.domain.interstitial.listeners.InterstitialListener

class XMediatorInterstitialAdapter(
    adConfig: AdAdapterConfiguration,
    tracker: Tracker,
    isDebug: Boolean = false
) : FullscreenAdAdapter(adConfig, tracker, isDebug) {

    /**
     * Holds at most one instance; it is null before the first load and after any clear.
     */
    private var interstitial: Interstitial? = null

    /**
     * A missing instance counts as unavailable, the same as one that is not ready.
     */
    override fun status() = if (interstitial?.isReady() == true) {
        AdStatus.AVAILABLE
    } else {
        AdStatus.UNAVAILABLE
    }

    override fun load(activity: Activity) {
        // The listener is attached before load() so callbacks from this load reach it. Each load
        // destroys the held instance and replaces it with a new one.
        clear()
        interstitial = InterstitialFactory.create(activity, adConfig.id, isDebug).apply {
            setListener(createListener())
        }
        // The load result arrives only through the listener callbacks, not as a return value.
        interstitial?.load()
    }

    override fun show(activity: Activity) {
        // Does nothing if no instance is held, such as after a failure or a close.
        interstitial?.present()
    }

    override fun dispose() {
        clear()
    }

    /**
     * REQUESTED events always carry empty properties. Other events map the waterfall report, and
     * fall back to empty when there is no instance or no report.
     */
    override fun doEventExtraProperties(adSpaceEventType: AdSpaceEventType): CustomTrackingProperties =
        if (adSpaceEventType == AdSpaceEventType.REQUESTED) {
            CustomTrackingProperties.emptyTrackingProperties
        } else {
            interstitial?.getWaterfallReport()?.let { WaterfallReportMapper().mapToCustomProperties(it) }
                ?: CustomTrackingProperties.emptyTrackingProperties
        }

    /**
     * The reference is set to null last, so the destroy and detach calls still reach the held
     * instance.
     */
    private fun clear() {
        interstitial?.destroy()
        interstitial?.setListener(null)
        interstitial = null
    }

    private fun createListener() = object : InterstitialListener {

        override fun onClicked() {
            notify(adEvent(AdSpaceEventType.CLICK))
        }

        // clear runs before the events are sent, so status already reports UNAVAILABLE when CLOSED
        // and then COMPLETED are sent.
        override fun onClosed() {
            clear()
            notify(adEvent(AdSpaceEventType.CLOSED))
            notify(adEvent(AdSpaceEventType.COMPLETED))
        }

        override fun onFailedToLoad(interstitialLoadError: InterstitialLoadError) {
            clear()
            notify(adEvent(AdSpaceEventType.FAILED_LOAD))
        }

        override fun onFailedToPresent(interstitialPresentError: InterstitialPresentError) {
            clear()
            notify(adEvent(AdSpaceEventType.FAILED_SHOW))
        }

        // The instance is kept, so a later show can present it.
        override fun onLoaded() {
            notify(adEvent(AdSpaceEventType.LOADED))
        }

        // A single open produces two events, always SHOW followed by IMPRESSION.
        override fun onOpened() {
            notify(adEvent(AdSpaceEventType.SHOW))
            notify(adEvent(AdSpaceEventType.IMPRESSION))
        }
    }

}
