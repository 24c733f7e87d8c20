/*
 * Loads one waterfall entry. It looks up the network wrapper for the entry's class name,
 * initializes the network if needed, creates an interstitial adapter, then waits on the main
 * dispatcher for the adapter's load callback. Each step short-circuits on the first error through
 * flatMap, and a single timeout bounds the whole attempt. The result comes back with its measured
 * latency, and the Failure and Success wrappers turn it into entries for the waterfall report.
 */
package com.drabenex.xmediator.core.domain.waterfall.actions

import android.app.Activity
import android.content.Context
import com.drabenex.xmediator.core.domain.core.Duration
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.flatMap
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.interstitial.listeners.InterstitialLoadListener
import com.drabenex.xmediator.core.domain.mediation.CachingMediationNetworkWrapperProvider
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.waterfall.entities.request.WaterfallAdapterConfiguration
import com.drabenex.xmediator.core.domain.waterfall.entities.result.AdapterInformation
import com.drabenex.xmediator.core.domain.waterfall.entities.result.FailureReport
import com.drabenex.xmediator.core.domain.waterfall.entities.result.SuccessReport
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * timeoutMillis defaults to 10 000 ms, that is ten seconds for each entry rather than for the
 * whole waterfall.
 */
internal class AdapterLoader(
    private val mediationNetworkWrapperProvider: CachingMediationNetworkWrapperProvider,
    private val applicationContext: Context,
    private val activity: Activity,
    private val dispatchers: CoroutineDispatchers,
    private val timeoutMillis: Long = 10_000
) {

    /**
     * Keeps the error and the time spent so the caller can pair them with the entry's
     * configuration in a FailureReport.
     */
    data class Failure(val adapterLoadError: AdapterLoadError, val latency: Duration) {
        fun toFailureReport(config: WaterfallAdapterConfiguration) =
            FailureReport(config.information(), latency, adapterLoadError)
    }

    data class Success(val adapter: InterstitialAdapter, val latency: Duration) {
        fun toSuccessReport(config: WaterfallAdapterConfiguration) = SuccessReport(config.information(), latency)
    }

    // The timeout bounds the whole attempt: initialization, creation and load.
    suspend fun load(config: WaterfallAdapterConfiguration): Either<Failure, Success> {
        // nanoTime is monotonic, so wall-clock changes do not affect the measured latency.
        val start = System.nanoTime()
        // A timeout returns null, which becomes Timeout. withTimeoutOrNull cancels the inner work,
        // which runs loadAdapter's finally block and detaches the listener.
        val result = withTimeoutOrNull(timeoutMillis) { initAndLoad(config) } ?: error(AdapterLoadError.Timeout)
        // Integer division truncates: 2 500 000 ns elapsed gives 2 ms.
        val latency = Duration.fromMilliseconds((System.nanoTime() - start) / 1_000_000)
        return when (result) {
            is Either.Error -> error(Failure(result.error, latency))
            is Either.Success -> success(Success(result.value, latency))
        }
    }

    /**
     * The steps run in order: the network is initialized before its adapter is created, and load
     * runs only on a created adapter. For example, an unknown class name returns InvalidClassname
     * without touching any SDK.
     */
    private suspend fun initAndLoad(config: WaterfallAdapterConfiguration): Either<AdapterLoadError, InterstitialAdapter> =
        mediationNetworkWrapperProvider[config.classname].flatMap { wrapper ->
            wrapper.initIfRequired(config.params, applicationContext)
                .flatMap { wrapper.createInterstitialAdapter(config.params, applicationContext, activity) }
        }.flatMap { adapter -> withContext(dispatchers.main) { loadAdapter(adapter) } }

    /**
     * The caller runs this on the main dispatcher, so the adapter's load call and listener setup
     * happen on the main thread.
     */
    private suspend fun loadAdapter(adapter: InterstitialAdapter): Either<AdapterLoadError, InterstitialAdapter> =
        try {
            // Suspends until the adapter's load callback resumes it with the adapter or the
            // reported error. A timeout cancels the wait without any callback.
            suspendCancellableCoroutine { continuation ->
                adapter.loadListener = object : InterstitialLoadListener {
                    override fun onLoaded() = continuation.resume(adapter.success())

                    override fun onFailedToLoad(adapterLoadError: AdapterLoadError) =
                        continuation.resume(error(adapterLoadError))
                }
                // The listener is installed before load is called, so a callback fired
                // synchronously inside load is not missed.
                adapter.load()
            }
        } finally {
            // A late callback (after a timeout or a second one) must not resume this load again.
            adapter.loadListener = null
        }
}

/**
 * Copies only the fields a report needs, leaving out the entry's params.
 */
private fun WaterfallAdapterConfiguration.information() = AdapterInformation(name, classname, ecpm)
