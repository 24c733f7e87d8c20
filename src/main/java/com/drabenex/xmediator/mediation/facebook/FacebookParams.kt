/*
 * Turns the flat string map of network configuration into typed Audience Network parameters. Init
 * needs "placement_ids", and Load also needs "placement_id". If a required key is missing, the
 * result is InvalidConfiguration instead of an exception. "test" is always optional and defaults
 * to false.
 */
package com.drabenex.xmediator.mediation.facebook

import androidx.annotation.Keep
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

sealed class FacebookParams {

    @Keep
    data class Init(
        val placementIds: List<String>,
        val test: Boolean
    ) : FacebookParams() {
        companion object;
    }

    @Keep
    data class Load(
        val placementId: String,
        val placementIds: List<String>,
        val test: Boolean
    ) : FacebookParams() {
        companion object;
    }

    /**
     * Gives extension factories a receiver, so they can be called as
     * FacebookParams.createInitParams(...) and FacebookParams.createLoadParams(...).
     */
    companion object
}

fun FacebookParams.Companion.createInitParams(params: Map<String, String>): Either<AdapterLoadError.InvalidConfiguration, FacebookParams.Init> {
    // Splits on commas without trimming, so "a, b" gives ["a", " b"]. An empty value gives [""],
    // which is not null and is therefore accepted.
    val placementIds = params["placement_ids"]?.split(",")
    // Only "true", in any letter case, gives true. "1", "yes" or an absent key all give false.
    val test: Boolean = params["test"]?.toBoolean() ?: false

    return if (placementIds != null) {
        success(
            FacebookParams.Init(
                placementIds,
                test
            )
        )
    } else {
        error(AdapterLoadError.InvalidConfiguration)
    }
}

fun FacebookParams.Companion.createLoadParams(params: Map<String, String>): Either<AdapterLoadError.InvalidConfiguration, FacebookParams.Load> {
    val placementId = params["placement_id"]
    val placementIds = params["placement_ids"]?.split(",")
    val test: Boolean = params["test"]?.toBoolean() ?: false

    // Both placement keys are required, and missing either one rejects the whole configuration.
    return if (placementId != null && placementIds != null) {
        success(
            FacebookParams.Load(
                placementId,
                placementIds,
                test
            )
        )
    } else {
        error(AdapterLoadError.InvalidConfiguration)
    }
}
