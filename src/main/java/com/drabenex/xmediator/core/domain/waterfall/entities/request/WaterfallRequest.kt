/*
 * Request entities for the waterfall: the query flags for one ad unit plus extra parameters, and
 * each returned adapter entry with its network class, eCPM and network-specific params.
 */
package com.drabenex.xmediator.core.domain.waterfall.entities.request

enum class AdType { INTERSTITIAL }

data class WaterfallRequest(
    val test: Boolean,
    val verbose: Boolean,
    val adType: AdType,
    val adunitId: String,
    val extras: Map<String, String>
)

data class WaterfallAdapterConfiguration(
    val name: String,
    val classname: String,
    val ecpm: Double,
    val params: Map<String, String>
)
