/*
 * Implements the mediation network contract for AppLovin. It reports the SDK's initialized flag,
 * initializes with the sdk_key param and suspends until the SDK's completion callback, and builds
 * interstitial adapters from the zone_id param. A missing key returns InvalidConfiguration before
 * any SDK call.
 */
package com.drabenex.xmediator.mediation.applovin

import android.app.Activity
import android.content.Context
import com.applovin.sdk.AppLovinSdk
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.MediationNetwork
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

class XMediatorAppLovinMediationNetwork : MediationNetwork {

    override suspend fun isInitialized(applicationContext: Context): Boolean =
        AppLovinSdk.getInstance(applicationContext).isInitialized

    /**
     * Succeeds once the completion callback fires, whatever configuration it reports. A timeout in
     * the caller cancels the wait; a later callback on the cancelled continuation is ignored.
     */
    override suspend fun initialize(
        params: Map<String, String>,
        applicationContext: Context
    ): Either<AdapterLoadError, Unit> =
        when (val either = AppLovinParams.createInitParams(params)) {
            is Either.Error -> error(either.error)
            is Either.Success -> suspendCancellableCoroutine { continuation ->
                AppLovinSdk.getInstance(either.value.sdkKey, applicationContext)
                    .initializeSdk { continuation.resume(success(Unit)) }
            }
        }

    /**
     * AdapterLoader calls this only after initIfRequired succeeded, so the SDK instance looked up
     * here has already gone through initialization.
     */
    override suspend fun createInterstitialAdapter(
        params: Map<String, String>,
        applicationContext: Context,
        activity: Activity
    ): Either<AdapterLoadError.InvalidConfiguration, InterstitialAdapter> =
        when (val either = AppLovinParams.createLoadParams(params)) {
            is Either.Error -> error(either.error)
            is Either.Success -> success(
                AppLovinInterstitialAdapter(applicationContext, AppLovinSdk.getInstance(applicationContext), either.value)
            )
        }
}
