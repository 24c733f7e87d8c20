package com.drabenex.ads.google.dfp.prebid.aps

import com.amazon.device.ads.DTBAdCallback
import com.amazon.device.ads.DTBAdRequest
import com.amazon.device.ads.DTBAdResponse
import com.google.android.gms.ads.doubleclick.PublisherAdRequest

/**
 * Asks APS for a bid and hands it on as a DFP request holding the bid's key-values, or null when
 * there is no bid.
 */
fun DTBAdRequest.loadDfpRequest(callback: (PublisherAdRequest?) -> Unit) = loadAd(object : DTBAdCallback {
    override fun onSuccess(response: DTBAdResponse) = callback(
        PublisherAdRequest.Builder().apply {
            for ((key, value) in response.customParams) addCustomTargeting(key, value)
        }.build()
    )

    override fun onFailure(error: String) = callback(null)
})
