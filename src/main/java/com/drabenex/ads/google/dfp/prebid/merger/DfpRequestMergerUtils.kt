/*
 * Helpers that copy the custom targeting and the network extras of two requests into one builder,
 * for DfpRequestMerger implementations to chain.
 */
package com.drabenex.ads.google.dfp.prebid.merger

import android.os.Bundle
import com.google.android.gms.ads.doubleclick.PublisherAdRequest
import com.google.android.gms.ads.mediation.admob.AdMobExtras

/**
 * Each step adds both requests' values to the builder; on a shared key the other request's value
 * wins.
 */
object DfpRequestMergerUtils {
    fun combineCustomTargeting(
        builder: PublisherAdRequest.Builder,
        request: PublisherAdRequest,
        otherRequest: PublisherAdRequest
    ) = builder.apply {
        // The !! throws when a targeting key maps to a value that Bundle.getString cannot return
        // as a String.
        listOf(request.customTargeting, otherRequest.customTargeting).forEach { targeting ->
            targeting.keySet().forEach { addCustomTargeting(it, targeting.getString(it)!!) }
        }
    }

    fun combineNetworkExtrasBundle(
        builder: PublisherAdRequest.Builder,
        request: PublisherAdRequest,
        otherRequest: PublisherAdRequest,
        adapterClass: Class<*>
    ) = builder.addNetworkExtrasBundle(
        adapterClass,
        bundleOf(request.getNetworkExtrasBundle(adapterClass), otherRequest.getNetworkExtrasBundle(adapterClass))
    )

    fun combineNetworkExtras(
        builder: PublisherAdRequest.Builder,
        request: PublisherAdRequest,
        otherRequest: PublisherAdRequest,
        extrasClass: Class<AdMobExtras>
    ) = builder.addNetworkExtras(
        AdMobExtras(bundleOf(request.getNetworkExtras(extrasClass)?.extras, otherRequest.getNetworkExtras(extrasClass)?.extras))
    )

    /**
     * Null bundles are skipped. putAll runs in argument order, so for a key found in both, the
     * second bundle's value is kept. For example, k=1 then k=2 leaves k=2. With both null, the
     * result is an empty Bundle.
     */
    private fun bundleOf(vararg bundles: Bundle?) = Bundle().apply { bundles.filterNotNull().forEach(::putAll) }
}
