/*
 * Runs a DFP interstitial as a fullscreen ad adapter. load builds a fresh PublisherInterstitialAd,
 * attaches the shared listener and hands the ad's loadAd to loadDfpRequest, which adds the space's
 * targeting and, when there is a bid request, waits for the APS answer first. The listener turns
 * SDK callbacks into ad space events. status, show and dispose all act on whichever ad the latest
 * load stored, so load must come before show.
 */
package com.drabenex.ads.google.dfp

import android.app.Activity
import com.amazon.device.ads.DTBAdRequest
import com.drabenex.ads.core.config.domain.AdAdapterConfiguration
import com.drabenex.ads.core.space.domain.AdSpaceEventType
import com.drabenex.ads.core.space.domain.AdStatus
import com.drabenex.ads.core.space.domain.tracking.Tracker
import com.drabenex.ads.core.space.infrastructure.adapter.FullscreenAdAdapter
import com.drabenex.ads.google.dfp.prebid.merger.InterstitialDfpRequestMerger
import com.drabenex.ads.google.utils.googleCustomTrackingProperties
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd

/**
 * bidRequest is set for aps_dfp spaces.
 */
class DfpInterstitialAdapter(
    adConfig: AdAdapterConfiguration,
    tracker: Tracker,
    isDebug: Boolean,
    private val bidRequest: (() -> DTBAdRequest)?
) : FullscreenAdAdapter(adConfig, tracker, isDebug) {

    /**
     * Null before the first load and after dispose; while null, status gives UNAVAILABLE and show
     * does nothing.
     */
    private var interstitial: PublisherInterstitialAd? = null

    // One open reports SHOW and IMPRESSION, one close CLOSED and COMPLETED, as the other servers do.
    private val listener = object : DfpAdListener(this) {
        override fun onAdOpened() {
            tell(AdSpaceEventType.SHOW)
            tell(AdSpaceEventType.IMPRESSION)
        }

        override fun onAdClosed() {
            tell(AdSpaceEventType.CLOSED)
            tell(AdSpaceEventType.COMPLETED)
        }
    }

    override fun status() = if (interstitial?.isLoaded == true) AdStatus.AVAILABLE else AdStatus.UNAVAILABLE

    override fun load(target: Activity) {
        val ad = PublisherInterstitialAd(target).apply {
            adUnitId = adConfig.id
            adListener = listener
        }
        // Stored before the request starts, so a pending bid still loads into the ad that status
        // and show read, and any older ad is replaced.
        interstitial = ad
        // bidRequest is invoked on every load, so each load gets a new APS request; without one,
        // the ad loads at once.
        loadDfpRequest(bidRequest?.invoke(), InterstitialDfpRequestMerger(), ad::loadAd)
    }

    override fun show(target: Activity) {
        interstitial?.show()
    }

    override fun dispose() {
        // With the listener detached, a late callback from the dropped ad no longer reaches this
        // adapter's events.
        interstitial?.adListener = null
        interstitial = null
    }

    /**
     * Without a held ad, null response info is passed.
     */
    override fun doEventExtraProperties(adSpaceEventType: AdSpaceEventType) =
        googleCustomTrackingProperties(adSpaceEventType, interstitial?.responseInfo)
}
