/*
 * Combines two DFP requests into one; loadDfpRequest uses it to add the APS bid's targeting.
 */
package com.drabenex.ads.google.dfp.prebid.merger

import com.google.android.gms.ads.doubleclick.PublisherAdRequest

interface DfpRequestMerger {
    fun merge(request: PublisherAdRequest, otherRequest: PublisherAdRequest): PublisherAdRequest
}
