/*
 * Results of one waterfall run: a failure report for each failed entry, at most one success
 * report, the entries never tried, and the chosen adapter.
 */
package com.drabenex.xmediator.core.domain.waterfall.entities.result

import com.drabenex.xmediator.core.domain.core.Duration
import com.drabenex.xmediator.core.domain.core.HttpError
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

data class AdapterInformation(val name: String, val classname: String, val ecpm: Double)

data class SuccessReport(val information: AdapterInformation, val latency: Duration)

data class FailureReport(
    val information: AdapterInformation,
    val latency: Duration,
    val adapterLoadError: AdapterLoadError
)

data class WaterfallReport(
    val failures: List<FailureReport>,
    val success: SuccessReport?,
    val remainingWaterfallInformation: List<AdapterInformation>
) {
    // The ads SDK reads the untried adapters under this name.
    val unused: List<AdapterInformation>
        get() = remainingWaterfallInformation
}

/**
 * Success carries a nullable adapter, so a request that succeeded can still end without an ad;
 * Interstitial reports that case as NoFill.
 */
sealed class WaterfallResult {
    data class Failure(val httpError: HttpError) : WaterfallResult()
    data class Success(val waterfallReport: WaterfallReport, val adapter: InterstitialAdapter?) : WaterfallResult()
}
