/*
 * Builds an interstitial for one ad unit. The networking module's waterfall repository and an
 * adapter loader bound to the given activity feed a waterfall resolver, and the interstitial runs
 * that resolver. Each piece takes its dispatchers from the core module.
 */
package com.drabenex.xmediator.core.di

import android.app.Activity
import com.drabenex.xmediator.core.domain.interstitial.Interstitial
import com.drabenex.xmediator.core.domain.waterfall.actions.AdapterLoader
import com.drabenex.xmediator.core.domain.waterfall.actions.ResolveWaterfall

class InterstitialComponent internal constructor(
    private val activity: Activity,
    private val adunitId: String,
    private val test: Boolean,
    private val verbose: Boolean,
    private val coreModule: CoreModule,
    private val networkingModule: NetworkingModuleDefault
) {

    /**
     * Each call returns a new interstitial with its own resolver and loader, so two interstitials
     * never share load state.
     */
    fun createInterstitial() = Interstitial(
        ResolveWaterfall(
            adunitId,
            test,
            verbose,
            networkingModule.waterfallRepository,
            AdapterLoader(
                coreModule.cachingMediationNetworkWrapperProvider,
                coreModule.applicationContext,
                activity,
                coreModule.coroutineDispatchers
            ),
            coreModule.coroutineDispatchers
        ),
        coreModule.coroutineDispatchers
    )
}
