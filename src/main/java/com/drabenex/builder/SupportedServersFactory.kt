/*
 * Builds the server list from the configurations given at construction and the per-call tracking
 * service and flags, with AdMob always first. The cache and adapter-init checks are handed on as
 * functions, not as their current values.
 */
package com.drabenex.builder

import android.app.Activity
import android.app.Application
import com.drabenex.ads.core.config.ServerSupport
import com.drabenex.ads.core.space.domain.tracking.TrackingService
import com.drabenex.ads.google.admob.AdmobServerSupport
import com.drabenex.ads.google.dfp.prebid.aps.ApsDfpConfiguration
import com.drabenex.xads.xmediator.XMediatorServerSupport
import com.drabenex.xmediator.core.delivery.XMediator

/**
 * The AdMob server, and the mediation server when it is enabled.
 */
open class SupportedServersFactory(
    private val application: Application,
    private val prebidConfiguration: ApsDfpConfiguration,
    private val xMediatorConfiguration: XMediatorConfiguration,
    private val adMobExpectedReadyNetwork: Int,
    private val withDebugMode: Boolean = false
) {
    @Suppress("UNUSED_PARAMETER")
    fun buildServerList(
        activity: Activity,
        trackingService: TrackingService,
        embeddedCacheEnabled: () -> Boolean,
        noAdapterInit: () -> Boolean,
        xmediatorEnabled: Boolean
    ): List<ServerSupport> {
        val admob = AdmobServerSupport(
            application,
            trackingService,
            prebidConfiguration,
            adMobExpectedReadyNetwork,
            withDebugMode,
            embeddedCacheEnabled,
            noAdapterInit
        )
        // When XMediator is off, its global base URL stays untouched and the list holds only
        // AdMob.
        if (!xmediatorEnabled) return listOf(admob)
        // Set before the XMediator server is built; the field is a process-wide lateinit, so the
        // last call's configuration wins.
        XMediator.baseUrl = xMediatorConfiguration.baseUrl
        return listOf(
            admob,
            XMediatorServerSupport(application, trackingService, xMediatorConfiguration.appId, withDebugMode) {
                // Copies the host's test flag into the server's configuration block.
                test = xMediatorConfiguration.test
            }
        )
    }
}
