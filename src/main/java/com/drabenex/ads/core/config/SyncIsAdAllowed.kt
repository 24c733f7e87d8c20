/*
 * Decides whether an ad may be shown by delegating to a DefaultIsAdAllowed built from the capping
 * rules, display metrics and AdManager's companion check. When the module did not fully
 * initialize, it logs progress and also requires the ad's server to be among the ready servers
 * before delegating.
 */
package com.drabenex.ads.core.config

import android.util.Log
import com.drabenex.ads.core.capping.action.DefaultIsAdAllowed
import com.drabenex.ads.core.capping.action.IsAdAllowed
import com.drabenex.ads.core.capping.domain.DefaultAdDisplayMetricsRepository
import com.drabenex.ads.core.capping.domain.SyncCappingRuleRepository
import com.drabenex.ads.core.config.domain.AdServer
import com.drabenex.ads.core.config.domain.AdSpaceConfiguration
import kotlin.math.roundToInt

class SyncIsAdAllowed(
    cappingRuleRepository: SyncCappingRuleRepository,
    adDisplayMetricsRepository: DefaultAdDisplayMetricsRepository,
    private val moduleInitialized: Boolean,
    private val readyAdServers: Set<AdServer>,
    private val supportedServers: List<ServerSupport>
) : IsAdAllowed {
    private val isAdAllowed: DefaultIsAdAllowed = DefaultIsAdAllowed(
        cappingRuleRepository,
        adDisplayMetricsRepository,
        AdManager.Companion::isAdAllowed
    )

    fun isAdAllowed() = isAdAllowed

    override fun invoke(adConfig: AdSpaceConfiguration): Boolean = if (moduleInitialized) {
        isAdAllowed.invoke(adConfig)
    } else {
        Log.i("AdsModule", "Ads module was not successfully initialized (${initializationProgress()}%). Ready servers: $readyAdServers")
        // Short-circuits, so capping is not evaluated at all for an ad whose server is not ready.
        isAdServerInitialized(adConfig) && isAdAllowed.invoke(adConfig)
    }

    private fun isAdServerInitialized(adConfig: AdSpaceConfiguration) : Boolean {
        return readyAdServers.contains(simplifiedAdServer(adConfig))
    }

    private fun simplifiedAdServer(adConfig: AdSpaceConfiguration) : AdServer {
        // Enum valueOf throws IllegalArgumentException when the configured server string matches
        // no AdServer constant name.
        val adServer = AdServer.valueOf(adConfig.server)
        // An aps_dfp space counts as ready whenever plain dfp is ready.
        return if (adServer == AdServer.aps_dfp) AdServer.dfp else adServer
    }

    private fun initializationProgress(): Int {
        // With 2 ready of 3 supported servers this is 200 / 3 = 66.67, rounded to 67;
        // supportedServers must be non-empty, because a zero divisor gives NaN and roundToInt
        // throws on NaN.
        return (readyAdServers.size.toDouble() * 100 / supportedServers.size.toDouble()).roundToInt()
    }
}
