package com.drabenex.ads.google.dfp

import com.amazon.device.ads.DTBAdCallback
import com.amazon.device.ads.DTBAdRequest
import com.amazon.device.ads.DTBAdResponse
import com.drabenex.ads.core.space.domain.AdSpaceEventType
import com.drabenex.ads.core.space.infrastructure.adapter.AdAdapter
import com.drabenex.ads.google.dfp.prebid.merger.DfpRequestMerger
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.doubleclick.PublisherAdRequest

/**
 * Loads the DFP request that carries the space's segments as custom targeting. With a bid request
 * (aps_dfp), PREBID is told once APS answers, and a bid is merged into the DFP request first.
 */
internal fun AdAdapter<*>.loadDfpRequest(
    bidRequest: DTBAdRequest?,
    merger: DfpRequestMerger,
    load: (PublisherAdRequest) -> Unit
) {
    val request = requestOf(adConfig.customSegmentProperties.get())
    if (bidRequest == null) return load(request)
    bidRequest.loadAd(object : DTBAdCallback {
        override fun onSuccess(response: DTBAdResponse) = loadAfterPrebid(merger.merge(request, requestOf(response.customParams)))

        override fun onFailure(error: String) = loadAfterPrebid(request)

        private fun loadAfterPrebid(request: PublisherAdRequest) {
            notify(adEvent(AdSpaceEventType.PREBID))
            load(request)
        }
    })
}

private fun requestOf(customTargeting: Map<String, String>) = PublisherAdRequest.Builder().apply {
    for ((key, value) in customTargeting) addCustomTargeting(key, value)
}.build()

/**
 * The load and click callbacks that banners and interstitials share; onLoaded runs before LOADED
 * is told.
 */
internal open class DfpAdListener(private val adapter: AdAdapter<*>, private val onLoaded: () -> Unit = {}) : AdListener() {
    override fun onAdLoaded() {
        onLoaded()
        tell(AdSpaceEventType.LOADED)
    }

    override fun onAdFailedToLoad(errorCode: Int) = tell(AdSpaceEventType.FAILED_LOAD)

    override fun onAdClicked() = tell(AdSpaceEventType.CLICK)

    protected fun tell(type: AdSpaceEventType) = adapter.notify(adapter.adEvent(type))
}
