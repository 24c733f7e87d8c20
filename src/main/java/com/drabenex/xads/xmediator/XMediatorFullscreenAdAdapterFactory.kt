/*
 * Creates an XMediator interstitial adapter for each ad configuration, each with its own Tracker
 * over the shared tracking service.
 */
package com.drabenex.xads.xmediator

import com.drabenex.ads.core.config.domain.AdAdapterConfiguration
import com.drabenex.ads.core.space.domain.tracking.Tracker
import com.drabenex.ads.core.space.domain.tracking.TrackingService
import com.drabenex.ads.core.space.infrastructure.adapter.FullscreenAdAdapter

class XMediatorFullscreenAdAdapterFactory(
    private val trackingService: TrackingService,
    private val isDebug: Boolean
) : (AdAdapterConfiguration) -> FullscreenAdAdapter {
    /** Test mode, set by XMediatorServerConfigurator; the adapter's isDebug asks for test ads. */
    var test = false

    /**
     * test is read on each call, so setting it affects only adapters created later; if either flag
     * is true, the adapter gets debug true.
     */
    override fun invoke(adConfig: AdAdapterConfiguration): FullscreenAdAdapter =
        XMediatorInterstitialAdapter(adConfig, Tracker(trackingService), isDebug || test)
}
