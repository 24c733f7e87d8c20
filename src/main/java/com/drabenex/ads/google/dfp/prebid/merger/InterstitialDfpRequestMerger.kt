/*
 * Builds a new Ad Manager interstitial request from two requests by combining custom targeting,
 * then AdMobAdapter extras bundles, then AdMobExtras network extras, passing one builder through
 * the three DfpRequestMergerUtils calls, the same steps the banner merger uses.
 */
package com.drabenex.ads.google.dfp.prebid.merger

import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.doubleclick.PublisherAdRequest
import com.google.android.gms.ads.mediation.admob.AdMobExtras

class InterstitialDfpRequestMerger : DfpRequestMerger {

    override fun merge(request: PublisherAdRequest, otherRequest: PublisherAdRequest) =
        PublisherAdRequest.Builder()
            .let { builder -> DfpRequestMergerUtils.combineCustomTargeting(builder, request, otherRequest) }
            .let { builder ->
                DfpRequestMergerUtils.combineNetworkExtrasBundle(builder, request, otherRequest, AdMobAdapter::class.java)
            }
            .let { builder -> DfpRequestMergerUtils.combineNetworkExtras(builder, request, otherRequest, AdMobExtras::class.java) }
            .build()
}
