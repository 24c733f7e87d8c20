/*
 * Hands out DynamicAdSpace wrappers for embedded and fullscreen ads, each looking up its
 * configuration by name and type whenever it needs one. A wrapper builds its concrete space
 * through createEmbedded or createFullscreen, which pick the first factory whose appliesFor
 * accepts the configuration's server and register the activity lifecycle callbacks on the result.
 * Wrappers requested before moduleInitialized reports true are kept so that moduleReady can replay
 * their deferred show and preload calls.
 */
package com.drabenex.ads.core.space.domain

import com.drabenex.ads.core.capping.action.IsAdAllowed
import com.drabenex.ads.core.capping.infrastructure.AdDisplayMetricsUpdater
import com.drabenex.ads.core.config.domain.AdSpaceConfiguration
import com.drabenex.ads.core.config.domain.SyncAdSpaceConfigurations
import com.drabenex.ads.core.space.AdProvider
import com.drabenex.ads.core.space.domain.lifecycle.ActivityLifecycleCallbacks
import com.drabenex.ads.core.space.infrastructure.FullscreenAdSpaceFactory

class DynamicAdProvider(
    private val moduleInitialized: () -> Boolean,
    private val adSpaceConfigurations: SyncAdSpaceConfigurations,
    private val isAdAllowed: IsAdAllowed,
    private val adDisplayMetricsUpdater: AdDisplayMetricsUpdater,
    private val customSegmentProperties: CustomSegmentProperties = CustomSegmentProperties.emptySegmentProperties,
    private val embeddedAdSpaceFactories: () -> List<IEmbeddedAdSpaceFactory>,
    private val fullscreenAdSpaceFactories: () -> List<FullscreenAdSpaceFactory>,
    private val lifecycleCallbacks: ActivityLifecycleCallbacks,
    private val isLifecycleEnabled: () -> Boolean
) : AdProvider {

    /**
     * Wrappers created while the module was not yet initialized, kept for moduleReady to resume.
     */
    private val adSpaces = mutableListOf<AdSpace>()

    override fun embedded(targetConfig: EmbeddedAdTargetConfig, adSpaceName: String): AdSpace {
        return createDynamicAdSpace(adSpaceName, AdSpaceType.EMBEDDED) {
            createEmbedded(it, targetConfig)
        }.also {
            if (!moduleInitialized()) adSpaces.add(it)
        }
    }

    override fun fullscreen(targetConfig: FullscreenAdTargetConfig, adSpaceName: String): AdSpace {
        return createDynamicAdSpace(adSpaceName, AdSpaceType.FULLSCREEN) {
            createFullscreen(it, targetConfig)
        }.also {
            if (!moduleInitialized()) adSpaces.add(it)
        }
    }

    /**
     * The configuration lookup is passed as a lambda, so the wrapper sees updated configurations
     * on later checks instead of a snapshot taken here.
     */
    private fun createDynamicAdSpace(
        adSpaceName: String,
        adSpaceType: AdSpaceType,
        createSpace: (AdSpaceConfiguration) -> AdSpace?
    ) = DynamicAdSpace(
        moduleInitialized,
        { adSpaceConfigurations.findBy(adSpaceName, adSpaceType) },
        isAdAllowed,
        adDisplayMetricsUpdater,
        createSpace,
        adSpaceType
    )

    /**
     * Returns null when no factory applies for the server, which leaves the wrapper without an
     * inner space; the factory list is fetched anew on every call.
     */
    private fun createEmbedded(
        adSpaceConfiguration: AdSpaceConfiguration,
        targetConfig: EmbeddedAdTargetConfig
    ) = embeddedAdSpaceFactories()
        .firstOrNull { it.appliesFor(adSpaceConfiguration.server) }
        ?.create(targetConfig, adSpaceConfiguration, customSegmentProperties)
        ?.also { (it as? EmbeddedAdSpace)?.registerCallbacks(lifecycleCallbacks) }

    /**
     * Same selection as createEmbedded; isLifecycleEnabled is read at creation time, so a change
     * only affects spaces built afterwards.
     */
    private fun createFullscreen(
        adSpaceConfiguration: AdSpaceConfiguration,
        targetConfig: FullscreenAdTargetConfig
    ) = fullscreenAdSpaceFactories()
        .firstOrNull { it.appliesFor(adSpaceConfiguration.server) }
        ?.create(targetConfig, adSpaceConfiguration, customSegmentProperties, isLifecycleEnabled())
        ?.also { (it as? FullscreenAdSpace)?.registerCallbacks(lifecycleCallbacks) }

    /**
     * Each wrapper ignores this call while moduleInitialized still returns false.
     */
    fun moduleReady() {
        adSpaces.filterIsInstance<DynamicAdSpace>().forEach { it.resolvePendingActions() }
    }
}
