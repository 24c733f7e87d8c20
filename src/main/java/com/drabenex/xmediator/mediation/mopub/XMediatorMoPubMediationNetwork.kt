/*
 * Adapts the MoPub SDK to the MediationNetwork contract, using the same MoPubParams parser for
 * both SDK startup and interstitial adapters. Initialization suspends until the SDK reports that
 * it has finished. Adapter creation parses the params, swaps in a test ad unit when the params are
 * flagged as a test, and wraps the result in a MoPubInterstitialAdapter.
 */
package com.drabenex.xmediator.mediation.mopub

import android.app.Activity
import android.content.Context
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.MediationNetwork
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError.InvalidConfiguration
import com.mopub.common.MoPub
import com.mopub.common.SdkConfiguration
import com.mopub.common.SdkInitializationListener
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

class XMediatorMoPubMediationNetwork : MediationNetwork {

    override suspend fun isInitialized(applicationContext: Context): Boolean = MoPub.isSdkInitialized()

    override suspend fun initialize(params: Map<String, String>, applicationContext: Context): Either<InvalidConfiguration, Unit> {
        // The early return means the SDK is never started when the params cannot be parsed.
        val initParams = MoPubParams.createFrom(params) ?: return error(InvalidConfiguration)
        // This suspends the caller until the listener fires; if it never does, the call stays
        // suspended until the surrounding coroutine is cancelled.
        suspendCancellableCoroutine<Unit> { continuation ->
            MoPub.initializeSdk(
                applicationContext,
                SdkConfiguration.Builder(initParams.adUnitId).build(),
                object : SdkInitializationListener {
                    override fun onInitializationFinished() {
                        // The listener has no failure path, so once parsing succeeds, initialize
                        // can only end in success.
                        continuation.resume(Unit)
                    }
                }
            )
        }
        // This line is reached only after the SDK callback has resumed the coroutine.
        return success(Unit)
    }

    override suspend fun createInterstitialAdapter(
        params: Map<String, String>,
        applicationContext: Context,
        activity: Activity
    ): Either<InvalidConfiguration, InterstitialAdapter> {
        // If any step of the chain yields null, the whole expression falls through to
        // InvalidConfiguration.
        return MoPubParams.createFrom(params)
            ?.changeAdUnitIfTest()
            ?.let { success(MoPubInterstitialAdapter(activity, it)) }
            ?: error(InvalidConfiguration)
    }

    // In test mode the configured ad unit is replaced by a fixed test ad unit.
    private fun MoPubParams.changeAdUnitIfTest() =
        if (isTest) {
            // copy replaces only the ad unit and leaves every other parsed field as it was.
            this.copy(adUnitId = "24534e1901884e398f1253216226017e")
        } else {
            this
        }
}
