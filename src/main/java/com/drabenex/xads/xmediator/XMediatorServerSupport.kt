/*
 * Plugs XMediator into the ad core as a ServerSupport. init starts the SDK with the app id and
 * reports readiness through the callback, waiting for mediation networks to pre-initialize only
 * when the matching toggle is present. It offers no embedded ad space factories and one fullscreen
 * factory, which is customized by the configurator lambda. isReady returns the constant
 * readyToUse, which is true.
 */
package com.drabenex.xads.xmediator

import android.content.Context
import com.drabenex.ads.core.config.ServerSupport
import com.drabenex.ads.core.config.domain.AdServer
import com.drabenex.ads.core.space.infrastructure.EmbeddedAdSpaceFactory
import com.drabenex.ads.core.space.infrastructure.FullscreenAdSpaceFactory
import com.drabenex.ads.core.space.domain.tracking.TrackingService
import com.drabenex.ads.core.tag.Toggles
import com.drabenex.ads.core.tag.XToggles
import com.drabenex.xmediator.core.delivery.XMediator

class XMediatorServerSupport(
    private val applicationContext: Context,
    private val trackingService: TrackingService,
    private val appId: String,
    private val debug: Boolean,
    configurator: XMediatorServerConfigurator.() -> Unit,
) : ServerSupport {

    private val readyToUse = true
    /**
     * The configurator runs once, at construction, and its result is reused each time fullscreen
     * factories are created.
     */
    private val configuration = XMediatorServerConfigurator().apply(configurator)
    override val adServer = AdServer.xmediator

    override val isReady: Boolean
        get() = readyToUse

    override fun init(initializationCallback: (Boolean) -> Unit) {
        XMediator.initialize(applicationContext, appId)

        // The toggle is checked on every init call. When it is present, the callback fires only
        // from the completion of mediation network initialization; otherwise it fires right after
        // initialize. Both paths pass readyToUse.
        if (XToggles.contains(Toggles.xmediatorPartnersPreinitEnabled)) {
            XMediator.initializeMediationNetworks {
                initializationCallback(readyToUse)
            }
        } else {
            initializationCallback(readyToUse)
        }
    }

    override fun createEmbeddedAdSpacesFactories() = listOf<EmbeddedAdSpaceFactory>()

    /**
     * Each call builds a new adapter factory, passes it through the configuration and wraps
     * whatever that returns in a fullscreen ad space factory bound to the xmediator server.
     */
    override fun createFullscreenAdSpaceFactories() =
        listOf(
            XMediatorFullscreenAdAdapterFactory(
                trackingService = trackingService,
                isDebug = debug
            )
        ).map { configuration.applyFullscreenConfiguration(it) }
            .map {
                FullscreenAdSpaceFactory(
                    adapterFactory = it,
                    adSpaceLambda = fullscreenAdSpaceLambda(AdServer.xmediator)
                )
            }
}
