/*
 * Overloads the parent's buildServerList without the cache argument and delegates with a check
 * that always returns false. Every other argument passes through unchanged, so the server order
 * matches the parent's.
 */
package com.drabenex.builder.banner

import android.app.Activity
import android.app.Application
import com.drabenex.ads.core.config.ServerSupport
import com.drabenex.ads.core.space.domain.tracking.TrackingService
import com.drabenex.ads.google.dfp.prebid.aps.ApsDfpConfiguration
import com.drabenex.builder.SupportedServersFactory
import com.drabenex.builder.XMediatorConfiguration

/** The same servers as SupportedServersFactory, with the embedded cache off. */
class SupportedServersFactoryV2(
    application: Application,
    prebidConfiguration: ApsDfpConfiguration,
    xMediatorConfiguration: XMediatorConfiguration,
    adMobExpectedReadyNetwork: Int,
    withDebugMode: Boolean = false
) : SupportedServersFactory(application, prebidConfiguration, xMediatorConfiguration, adMobExpectedReadyNetwork, withDebugMode) {

    /**
     * The extra lambda argument makes the inner call resolve to the parent's five-argument method,
     * not to this one. Callers can still use the parent's method directly.
     */
    fun buildServerList(
        activity: Activity,
        trackingService: TrackingService,
        noAdapterInit: () -> Boolean,
        xmediatorEnabled: Boolean
    ) = buildServerList(activity, trackingService, { false }, noAdapterInit, xmediatorEnabled)
}
