/*
 * Drives one interstitial. load resolves the waterfall in a main-dispatcher scope and keeps the
 * winning adapter and its report. present forwards the adapter's display events to the app's
 * listener, and destroy cancels pending work and releases the adapter. All state lives in plain
 * fields, which the load coroutine writes on the main dispatcher.
 */
package com.drabenex.xmediator.core.domain.interstitial

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.interstitial.errors.InterstitialLoadError
import com.drabenex.xmediator.core.domain.interstitial.errors.InterstitialPresentError
import com.drabenex.xmediator.core.domain.interstitial.listeners.InterstitialListener
import com.drabenex.xmediator.core.domain.interstitial.listeners.InterstitialPresentListener
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterPresentError
import com.drabenex.xmediator.core.domain.waterfall.actions.ResolveWaterfall
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallReport
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class Interstitial internal constructor(
    private val resolveWaterfall: ResolveWaterfall,
    dispatchers: CoroutineDispatchers
) {
    /**
     * SupervisorJob keeps one failed load coroutine from cancelling the scope, so later load calls
     * still run; cancel in destroy stops them all.
     */
    private val scope = CoroutineScope(SupervisorJob() + dispatchers.main)
    private var listener: InterstitialListener? = null
    private var adapter: InterstitialAdapter? = null
    /**
     * Replaced on each successful waterfall response, including a no-fill one; an HTTP failure
     * leaves the previous report in place.
     */
    private var waterfallReport: WaterfallReport? = null

    fun setListener(listener: InterstitialListener?) {
        this.listener = listener
    }

    fun load() {
        scope.launch {
            // Invoking the resolver runs the whole waterfall. The listener is read only when the
            // result arrives, so a listener set during loading still gets the callback.
            when (val result = resolveWaterfall()) {
                is Either.Error ->
                    listener?.onFailedToLoad(InterstitialLoadError.WaterfallRequestFailed(result.error.httpError))
                is Either.Success -> {
                    waterfallReport = result.value.waterfallReport
                    adapter = result.value.adapter
                    // A successful response with no adapter is reported as NoFill rather than as a
                    // request error.
                    if (adapter != null) {
                        listener?.onLoaded()
                    } else {
                        listener?.onFailedToLoad(InterstitialLoadError.NoFill)
                    }
                }
            }
        }
    }

    /**
     * False before any load, after destroy, and whenever the adapter reports not ready.
     */
    fun isReady() = adapter?.isReady() == true

    fun present() {
        // Copied to a local so the null check and the calls below see the same adapter even if the
        // field changes.
        val adapter = adapter
        if (adapter == null) {
            listener?.onFailedToPresent(InterstitialPresentError.NotLoaded)
            return
        }
        // Replaces any earlier present listener. Each adapter event goes to whichever app listener
        // is set when it fires, and adapter failures are wrapped as AdapterFailed.
        adapter.presentListener = object : InterstitialPresentListener {
            override fun onOpened() { listener?.onOpened() }
            override fun onClicked() { listener?.onClicked() }
            override fun onClosed() { listener?.onClosed() }
            override fun onFailedToPresent(adapterPresentError: AdapterPresentError) {
                listener?.onFailedToPresent(InterstitialPresentError.AdapterFailed(adapterPresentError))
            }
        }
        adapter.present()
    }

    fun destroy() {
        // Cancelling first stops an in-flight load from storing a new adapter after this one is
        // released. A cancelled scope cannot be restarted, so later load calls never run their
        // body.
        scope.cancel()
        adapter?.onDestroy()
        adapter = null
    }

    fun getWaterfallReport(): WaterfallReport? = waterfallReport
}
