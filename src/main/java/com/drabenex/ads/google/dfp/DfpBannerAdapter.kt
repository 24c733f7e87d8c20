/*
 * Loads and shows Google banner views, optionally with an APS bid merged into the request. A
 * banner that loaded but was never shown can be kept in the shared cache on dispose. The next load
 * for the same ad unit then picks it up instead of making a new request.
 */
package com.drabenex.ads.google.dfp

import com.amazon.device.ads.DTBAdRequest
import com.drabenex.ads.core.config.domain.AdAdapterConfiguration
import com.drabenex.ads.core.space.domain.AdSpaceEventType
import com.drabenex.ads.core.space.domain.AdStatus
import com.drabenex.ads.core.space.domain.EmbeddedAdTargetConfig
import com.drabenex.ads.core.space.domain.adapter.BannerViewHandler
import com.drabenex.ads.core.space.domain.tracking.Tracker
import com.drabenex.ads.core.space.infrastructure.adapter.EmbeddedAdAdapter
import com.drabenex.ads.google.dfp.prebid.merger.BannerDfpRequestMerger
import com.drabenex.ads.google.utils.googleCustomTrackingProperties
import com.google.android.gms.ads.doubleclick.PublisherAdView

/**
 * bidRequest is set for aps_dfp spaces. cache gives the loaded banners left unseen, by ad unit, or
 * null while the embedded cache is off.
 */
class DfpBannerAdapter(
    adConfig: AdAdapterConfiguration,
    tracker: Tracker,
    isDebug: Boolean,
    private val bidRequest: (() -> DTBAdRequest)?,
    private val cache: () -> MutableMap<String, PublisherAdView>?
) : EmbeddedAdAdapter(adConfig, tracker, isDebug) {

    private val bannerViewHandler = BannerViewHandler().apply { renderCrashEventListener = tracker::notifyWebViewCrash }
    /**
     * The lambda marks the banner loaded.
     */
    private val listener = DfpAdListener(this) { loaded = true }
    private var adView: PublisherAdView? = null
    private var loaded = false
    private var seen = false

    override fun status() = if (loaded) AdStatus.AVAILABLE else AdStatus.UNAVAILABLE

    override fun load(target: EmbeddedAdTargetConfig) {
        loaded = false
        seen = false
        // Removing the cached view keeps one banner from being handed to two adapters, and this
        // path makes no new request.
        cache()?.remove(adConfig.id)?.let { cached ->
            adView = cached.apply { adListener = listener }
            return listener.onAdLoaded()
        }
        val view = PublisherAdView(target.targetViewGroup.context).apply {
            adUnitId = adConfig.id
            adListener = listener
        }
        adView = view
        loadDfpRequest(bidRequest?.invoke(), BannerDfpRequestMerger(), view::loadAd)
    }

    override fun show(target: EmbeddedAdTargetConfig) {
        // Throws if there is no view; AdapterAdSpace only calls show when status is AVAILABLE.
        bannerViewHandler.setCurrentAd(adView!!)
        bannerViewHandler.setCurrentTarget(target)
        bannerViewHandler.safeAttachAd()
        // Marked seen so that dispose destroys the view instead of caching it.
        seen = true
        notify(adEvent(AdSpaceEventType.SHOW))
        // This impression is what AdDisplayMetricsUpdater counts for capping.
        notify(adEvent(AdSpaceEventType.IMPRESSION))
    }

    override fun dispose() {
        val view = adView ?: return
        // Detached so that a cached view's later callbacks no longer reach this adapter.
        view.adListener = null
        val cache = cache()
        // A view that is loaded and unseen, with the cache on, is kept for the next load of this
        // ad unit; in every other case it is destroyed.
        if (loaded && !seen && cache != null) cache[adConfig.id] = view else view.destroy()
        adView = null
        loaded = false
    }

    override fun doEventExtraProperties(adSpaceEventType: AdSpaceEventType) =
        googleCustomTrackingProperties(adSpaceEventType, adView?.responseInfo)
}
