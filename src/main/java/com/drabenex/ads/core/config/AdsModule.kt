/*
 * Wires the ad stack: the provider is built at once, and the configurations, capping, factories
 * and toggles are filled in when configure runs. The provider reads each of these through lambdas,
 * so later assignments reach it without rebuilding it. configure then inits every server and, on
 * each answer, recomputes readiness and the allow check, telling the provider when all servers
 * have answered.
 */
package com.drabenex.ads.core.config

import android.app.Application
import com.drabenex.ads.core.capping.action.IsAdAllowed
import com.drabenex.ads.core.capping.domain.DefaultAdDisplayMetricsRepository
import com.drabenex.ads.core.capping.domain.SimpleStore
import com.drabenex.ads.core.capping.domain.SyncCappingRuleRepository
import com.drabenex.ads.core.capping.infrastructure.AdDisplayMetricsUpdater
import com.drabenex.ads.core.config.domain.AdServer
import com.drabenex.ads.core.config.domain.SyncAdSpaceConfigurations
import com.drabenex.ads.core.consent.ConsentManager
import com.drabenex.ads.core.consent.ConsentStatus
import com.drabenex.ads.core.space.domain.CustomSegmentProperties
import com.drabenex.ads.core.space.domain.DynamicAdProvider
import com.drabenex.ads.core.space.domain.IEmbeddedAdSpaceFactory
import com.drabenex.ads.core.space.domain.lifecycle.ActivityLifecycleCallbacks
import com.drabenex.ads.core.space.infrastructure.FullscreenAdSpaceFactory
import com.drabenex.ads.core.tag.Tags
import com.drabenex.ads.core.tag.Toggles

/**
 * adProvider exists at once; until configure hands over the configurations and servers, and every
 * server has answered its init, its spaces wait (see DynamicAdSpace).
 */
class AdsModule(
    store: SimpleStore,
    customSegmentProperties: CustomSegmentProperties,
    consentStatus: ConsentStatus
) {
    /**
     * Shared by the updater, which writes a time on each impression, and by the allow check, which
     * reads those times.
     */
    private val displayMetrics = DefaultAdDisplayMetricsRepository(store)
    private val lifecycleCallbacks = ActivityLifecycleCallbacks()
    /**
     * Until configure runs, every lookup finds no configuration and every ad is refused.
     */
    private var adSpaceConfigurations = SyncAdSpaceConfigurations { _, _ -> null }
    private var isAdAllowed = IsAdAllowed { false }
    private var embeddedFactories = emptyList<IEmbeddedAdSpaceFactory>()
    private var fullscreenFactories = emptyList<FullscreenAdSpaceFactory>()
    private var toggles = Tags { false }
    private var moduleInitialized = false

    val adProvider = DynamicAdProvider(
        { moduleInitialized },
        { name, type -> adSpaceConfigurations.findBy(name, type) },
        { isAdAllowed(it) },
        AdDisplayMetricsUpdater(displayMetrics),
        customSegmentProperties,
        { embeddedFactories },
        { fullscreenFactories },
        lifecycleCallbacks,
        { toggles.contains(Toggles.adSpaceLifecycleRefactorEnabled) }
    )

    init {
        // This is a process-wide value, so the last AdsModule built wins.
        ConsentManager.status = consentStatus
    }

    @Suppress("UNUSED_PARAMETER")
    fun configure(
        application: Application,
        adSpaceConfigurations: SyncAdSpaceConfigurations,
        cappingRules: SyncCappingRuleRepository,
        servers: List<ServerSupport>,
        toggles: Tags,
        debug: Boolean,
        callback: (ServerSupport, Boolean) -> Unit
    ) {
        this.adSpaceConfigurations = adSpaceConfigurations
        this.toggles = toggles
        embeddedFactories = servers.flatMap { it.createEmbeddedAdSpacesFactories() }
        fullscreenFactories = servers.flatMap { it.createFullscreenAdSpaceFactories() }
        // From then on, destroyed activities dispose the ad spaces registered against them.
        application.registerActivityLifecycleCallbacks(lifecycleCallbacks)

        // Because these are sets, a server that answers twice is counted once.
        val answered = mutableSetOf<ServerSupport>()
        val readyServers = mutableSetOf<AdServer>()
        // An empty server list counts as every server ready, so SyncIsAdAllowed never works out a
        // share of it.
        fun update() {
            // With two servers and one answer this is false. The second answer makes it true,
            // whether or not either server is ready.
            moduleInitialized = answered.size == servers.size
            val successfullyInitialized = servers.all { it.adServer in readyServers }
            // Rebuilt on every change from a copy of readyServers, so later additions never alter
            // an allow check that was already built.
            isAdAllowed = SyncIsAdAllowed(cappingRules, displayMetrics, successfullyInitialized, readyServers.toSet(), servers)
            if (moduleInitialized) adProvider.moduleReady()
        }
        // Runs before any server answers, so the allow check exists from the start and an empty
        // server list makes the provider ready at once.
        update()
        servers.forEach { server ->
            server.init { ready ->
                answered += server
                if (ready) readyServers += server.adServer
                update()
                // Called after update, so the last server to answer sees true.
                callback(server, moduleInitialized)
            }
        }
    }
}
