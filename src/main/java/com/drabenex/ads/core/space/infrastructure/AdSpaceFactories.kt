/*
 * Builds ad spaces for the servers a factory applies to. Each create call makes a fresh adapter
 * from the space's configuration and the host's segment properties. It then wraps that adapter in
 * an embedded or fullscreen space bound to its target.
 */
package com.drabenex.ads.core.space.infrastructure

import com.drabenex.ads.core.config.domain.AdAdapterConfiguration
import com.drabenex.ads.core.config.domain.AdSpaceConfiguration
import com.drabenex.ads.core.space.domain.AdSpace
import com.drabenex.ads.core.space.domain.CustomSegmentProperties
import com.drabenex.ads.core.space.domain.EmbeddedAdSpace
import com.drabenex.ads.core.space.domain.EmbeddedAdTargetConfig
import com.drabenex.ads.core.space.domain.FullscreenAdSpace
import com.drabenex.ads.core.space.domain.FullscreenAdTargetConfig
import com.drabenex.ads.core.space.domain.IEmbeddedAdSpaceFactory
import com.drabenex.ads.core.space.infrastructure.adapter.EmbeddedAdAdapter
import com.drabenex.ads.core.space.infrastructure.adapter.FullscreenAdAdapter

/**
 * adSpaceLambda tells which servers (AdSpaceConfiguration.server) the factory serves; see
 * ServerSupport.fullscreenAdSpaceLambda.
 */
class EmbeddedAdSpaceFactory(
    private val adapterFactory: (AdAdapterConfiguration) -> EmbeddedAdAdapter,
    private val adSpaceLambda: (String) -> Boolean
) : IEmbeddedAdSpaceFactory {
    /**
     * The lambda given at construction checks the server string; fullscreenAdSpaceLambda matches
     * it to one AdServer name.
     */
    override fun appliesFor(server: String) = adSpaceLambda(server)

    override fun create(
        targetConfig: EmbeddedAdTargetConfig,
        adSpaceConfiguration: AdSpaceConfiguration,
        customSegmentProperties: CustomSegmentProperties
    ): AdSpace = EmbeddedAdSpace(
        adapterFactory(AdAdapterConfiguration(adSpaceConfiguration, customSegmentProperties)),
        targetConfig
    )
}

/**
 * Unlike the embedded factory, this class implements no interface, and its spaces also take the
 * lifecycle flag.
 */
class FullscreenAdSpaceFactory(
    private val adapterFactory: (AdAdapterConfiguration) -> FullscreenAdAdapter,
    private val adSpaceLambda: (String) -> Boolean
) {
    fun appliesFor(server: String) = adSpaceLambda(server)

    /**
     * The flag passes through unchanged, and the space registers for activity destruction only
     * when it is true.
     */
    fun create(
        targetConfig: FullscreenAdTargetConfig,
        adSpaceConfiguration: AdSpaceConfiguration,
        customSegmentProperties: CustomSegmentProperties,
        isLifecycleEnabled: Boolean
    ): AdSpace = FullscreenAdSpace(
        adapterFactory(AdAdapterConfiguration(adSpaceConfiguration, customSegmentProperties)),
        targetConfig.activity,
        isLifecycleEnabled
    )
}
