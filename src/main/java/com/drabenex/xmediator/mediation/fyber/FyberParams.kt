/*
 * Parses Fyber's init and load params from the service's string map, returning null instead of an
 * error value when app_id or spot_id is absent.
 */
package com.drabenex.xmediator.mediation.fyber

data class FyberInitParams(val appId: String) {
    companion object {
        fun createFrom(params: Map<String, String>) = params["app_id"]?.let { FyberInitParams(it) }
    }
}

data class FyberLoadParams(val spotId: String) {
    companion object {
        fun createFrom(params: Map<String, String>) = params["spot_id"]?.let { FyberLoadParams(it) }
    }
}
