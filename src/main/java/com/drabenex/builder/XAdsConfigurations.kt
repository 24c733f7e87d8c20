/*
 * Groups the host's app, APS and XMediator settings. XMediator's test mode stays off unless the
 * host sets it.
 */
package com.drabenex.builder

import com.drabenex.ads.google.dfp.prebid.aps.ApsDfpConfiguration

data class XAdsConfigurations(
    val appConfiguration: AppConfiguration,
    val prebidConfiguration: ApsDfpConfiguration,
    val xMediatorConfiguration: XMediatorConfiguration
)

data class AppConfiguration(val appId: String, val appVersion: String)

data class XMediatorConfiguration(val appId: String, val baseUrl: String, val test: Boolean = false)
