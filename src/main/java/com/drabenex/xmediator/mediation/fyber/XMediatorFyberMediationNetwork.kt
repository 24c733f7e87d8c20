/*
 * Adapts the Fyber SDK to the MediationNetwork contract. Incoming string maps are parsed into
 * FyberInitParams for SDK startup and into FyberLoadParams for building interstitial adapters.
 * When a parse returns null, the result is an InvalidConfiguration error; otherwise it is a
 * success.
 */
package com.drabenex.xmediator.mediation.fyber

import android.app.Activity
import android.content.Context
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.MediationNetwork
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError.InvalidConfiguration
import com.fyber.inneractive.sdk.external.InneractiveAdManager
import kotlinx.coroutines.ExperimentalCoroutinesApi

class XMediatorFyberMediationNetwork : MediationNetwork {

    /**
     * Initialization state comes from the SDK's own flag, so this class keeps no state of its own.
     */
    override suspend fun isInitialized(applicationContext: Context): Boolean = InneractiveAdManager.wasInitialized()

    @ExperimentalCoroutinesApi
    override suspend fun initialize(params: Map<String, String>, applicationContext: Context): Either<InvalidConfiguration, Unit> {
        return FyberInitParams.createFrom(params)
            ?.let {
                // No completion callback is awaited, so the success that follows only means the
                // SDK call was made.
                InneractiveAdManager.initialize(applicationContext, it.appId)
                success(Unit)
            }
            ?: error(InvalidConfiguration)
    }

    override suspend fun createInterstitialAdapter(
        params: Map<String, String>,
        applicationContext: Context,
        activity: Activity
    ): Either<InvalidConfiguration, InterstitialAdapter> {
        // Parsing the params is the only check here: a null result maps to InvalidConfiguration,
        // otherwise a new adapter bound to the given activity is returned.
        return FyberLoadParams.createFrom(params)
            ?.let { success(FyberInterstitialAdapter(it, activity)) }
            ?: error(InvalidConfiguration)
    }
}
