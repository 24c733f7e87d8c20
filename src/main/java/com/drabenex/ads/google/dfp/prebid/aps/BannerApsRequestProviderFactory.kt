/*
 * Builds APS bid requests for the configuration's banner slot, returning a new DTBAdRequest on
 * each create call.
 */
package com.drabenex.ads.google.dfp.prebid.aps

import android.content.Context
import com.amazon.device.ads.DTBAdRequest

class BannerApsRequestProviderFactory(
    private val configuration: ApsDfpConfiguration,
    isDebug: Boolean,
    context: Context
) : ApsRequestProviderFactory(configuration, isDebug, context) {

    fun create() = DTBAdRequest(configuration.bannerSlotId)
}
