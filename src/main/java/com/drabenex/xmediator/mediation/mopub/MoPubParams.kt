/*
 * Builds MoPub parameters from a string map: null without "ad_unit_id", test false unless "true".
 */
package com.drabenex.xmediator.mediation.mopub

data class MoPubParams(val adUnitId: String, val isTest: Boolean) {
    companion object {
        fun createFrom(params: Map<String, String>) =
            params["ad_unit_id"]?.let { MoPubParams(it, params["test"]?.toBoolean() ?: false) }
    }
}
