package com.drabenex.ads.core.config

import com.drabenex.ads.core.config.domain.AdServer
import com.drabenex.ads.core.space.domain.IEmbeddedAdSpaceFactory
import com.drabenex.ads.core.space.infrastructure.FullscreenAdSpaceFactory

/**
 * One ad server: AdsModule inits it and takes the ad space factories it offers.
 */
interface ServerSupport {
    val adServer: AdServer
    val isReady: Boolean

    /** Calls back once, with whether the server is ready. */
    fun init(initializationCallback: (Boolean) -> Unit)

    fun createEmbeddedAdSpacesFactories(): List<IEmbeddedAdSpaceFactory>
    fun createFullscreenAdSpaceFactories(): List<FullscreenAdSpaceFactory>

    /** Which servers (AdSpaceConfiguration.server) a space factory serves. */
    fun fullscreenAdSpaceLambda(adServer: AdServer): (String) -> Boolean = { it == adServer.name }
}
