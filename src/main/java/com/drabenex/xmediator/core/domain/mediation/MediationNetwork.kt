/*
 * Contract each mediation network meets so the rest of the SDK can initialize it and create
 * interstitial adapters from string parameter maps, with errors returned as values through Either
 * rather than thrown.
 */
package com.drabenex.xmediator.core.domain.mediation

import android.app.Activity
import android.content.Context
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

internal interface MediationNetwork {

    suspend fun isInitialized(applicationContext: Context): Boolean

    /**
     * On failure returns an AdapterLoadError; success carries only Unit.
     */
    suspend fun initialize(
        params: Map<String, String>, applicationContext: Context
    ): Either<AdapterLoadError, Unit>

    /**
     * Needs both the application context and an Activity; the only error type it can return is
     * InvalidConfiguration.
     */
    suspend fun createInterstitialAdapter(
        params: Map<String, String>,
        applicationContext: Context,
        activity: Activity
    ): Either<AdapterLoadError.InvalidConfiguration, InterstitialAdapter>
}
