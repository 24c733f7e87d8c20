/*
 * App identity values sent as query parameters on mediation service requests.
 */
package com.drabenex.xmediator.core.domain.core

data class AppDetails(
    val appId: String,
    val platform: String,
    val sdkVersion: String,
    val bundleId: String,
    val appVersion: String
)
