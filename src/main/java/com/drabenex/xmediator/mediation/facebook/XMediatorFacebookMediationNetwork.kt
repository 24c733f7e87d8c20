/*
 * Connects Audience Network to the mediation core. initialize() parses the init map and then
 * suspends until the SDK's init listener reports, turning that report into an Either.
 * createInterstitialAdapter() parses the load map, applies the SDK-wide test mode and returns a
 * new FacebookInterstitialAdapter. isInitialized() asks the SDK directly.
 */
package com.drabenex.xmediator.mediation.facebook

import android.app.Activity
import android.content.Context

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.MediationNetwork
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.facebook.ads.AdSettings
import com.facebook.ads.AudienceNetworkAds

import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

class XMediatorFacebookMediationNetwork : MediationNetwork {

    override suspend fun isInitialized(applicationContext: Context): Boolean {
        return AudienceNetworkAds.isInitialized(applicationContext)
    }

    override suspend fun initialize(
        params: Map<String, String>,
        applicationContext: Context
    ): Either<AdapterLoadError, Unit> {
        // A parse failure is returned as is, so the SDK is never touched when the configuration is
        // invalid.
        return when (val either = FacebookParams.createInitParams(params)) {
            is Either.Error -> error(either.error)
            is Either.Success -> initializeFacebook(either.value, applicationContext)
        }
    }

    private suspend fun initializeFacebook(
        initParams: FacebookParams.Init,
        applicationContext: Context
    ): Either<AdapterLoadError.Initialization, Unit> =
        suspendCancellableCoroutine { continuation ->
            AudienceNetworkAds
                .buildInitSettings(applicationContext)
                .withPlacementIds(initParams.placementIds)
                .withMediationService("XMediator")
                .withInitListener { initResult ->
                    val result = if (initResult.isSuccess) {
                        success(Unit)
                    } else {
                        error(AdapterLoadError.Initialization)
                    }

                    continuation.resume(result)
                }.initialize()
        }

    override suspend fun createInterstitialAdapter(
        params: Map<String, String>,
        applicationContext: Context,
        activity: Activity
    ): Either<AdapterLoadError.InvalidConfiguration, InterstitialAdapter> {
        return when (val either = FacebookParams.createLoadParams(params)) {
            is Either.Error -> error(either.error)
            is Either.Success -> {
                // AdSettings holds one global setting, so each adapter created overwrites the test
                // mode left by the previous one, and the most recent load parameters decide it.
                setTestMode(either.value)
                // The adapter is only constructed here. Loading waits for its load() call.
                success(FacebookInterstitialAdapter(applicationContext, either.value))
            }
        }
    }

    private fun setTestMode(loadParams: FacebookParams.Load) {
        AdSettings.setTestMode(loadParams.test)
    }
}
