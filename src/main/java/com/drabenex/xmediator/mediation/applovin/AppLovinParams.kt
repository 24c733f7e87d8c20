/*
 * Parses AppLovin's init and load params from the service's string map, returning
 * InvalidConfiguration when the required key is absent.
 */
package com.drabenex.xmediator.mediation.applovin

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

sealed class AppLovinParams {

    data class Init(val sdkKey: String) : AppLovinParams()

    data class Load(val zoneId: String) : AppLovinParams()

    /**
     * The empty companion lets the factories below be declared as extensions and called as
     * AppLovinParams.createInitParams(...).
     */
    companion object
}

/**
 * Only the presence of sdk_key is checked; its value is passed through unchanged.
 */
fun AppLovinParams.Companion.createInitParams(params: Map<String, String>): Either<AdapterLoadError.InvalidConfiguration, AppLovinParams.Init> =
    params["sdk_key"]?.let { success(AppLovinParams.Init(it)) } ?: error(AdapterLoadError.InvalidConfiguration)

fun AppLovinParams.Companion.createLoadParams(params: Map<String, String>): Either<AdapterLoadError.InvalidConfiguration, AppLovinParams.Load> =
    params["zone_id"]?.let { success(AppLovinParams.Load(it)) } ?: error(AdapterLoadError.InvalidConfiguration)
