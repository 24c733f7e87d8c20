/*
 * Callback contracts at two levels: adapters report to the load and present listeners with adapter
 * errors, and the app gets one combined listener with interstitial-level errors.
 */
package com.drabenex.xmediator.core.domain.interstitial.listeners

import com.drabenex.xmediator.core.domain.interstitial.errors.InterstitialLoadError
import com.drabenex.xmediator.core.domain.interstitial.errors.InterstitialPresentError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterPresentError

/**
 * AdapterLoader sets this for one load attempt and sets it back to null afterwards, so the
 * adapters here read the property each time an SDK event fires.
 */
interface InterstitialLoadListener {
    fun onLoaded()
    fun onFailedToLoad(adapterLoadError: AdapterLoadError)
}

interface InterstitialPresentListener {
    fun onOpened()
    fun onClicked()
    fun onClosed()
    fun onFailedToPresent(adapterPresentError: AdapterPresentError)
}

/**
 * The app implements this single interface; Interstitial maps adapter errors into its own error
 * types before calling it.
 */
interface InterstitialListener {
    fun onLoaded()
    fun onFailedToLoad(interstitialLoadError: InterstitialLoadError)
    fun onOpened()
    fun onClicked()
    fun onClosed()
    fun onFailedToPresent(interstitialPresentError: InterstitialPresentError)
}
