package com.drabenex.ads.google.dfp.prebid.aps

/**
 * key is the APS app key; the slot ids are APS slots for the banner and interstitial bids.
 */
data class ApsDfpConfiguration(val key: String, val bannerSlotId: String, val interstitialSlotId: String)
