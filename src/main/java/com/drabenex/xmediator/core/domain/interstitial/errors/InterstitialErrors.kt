/*
 * Errors reported to the app. A load fails on a waterfall request error or when no adapter comes
 * back; a present fails when nothing is loaded or the adapter itself fails.
 */
package com.drabenex.xmediator.core.domain.interstitial.errors

import com.drabenex.xmediator.core.domain.core.HttpError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterPresentError

sealed class InterstitialLoadError {
    data class WaterfallRequestFailed(val httpError: HttpError) : InterstitialLoadError()
    data object NoFill : InterstitialLoadError()
}

sealed class InterstitialPresentError {
    data object NotLoaded : InterstitialPresentError()
    data class AdapterFailed(val adapterPresentError: AdapterPresentError) : InterstitialPresentError()
}
