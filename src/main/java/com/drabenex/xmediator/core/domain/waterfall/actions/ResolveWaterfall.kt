/*
 * Resolves an interstitial waterfall for one ad unit by fetching an ordered list of adapter
 * configurations from the repository on the IO dispatcher, then trying them in order on the
 * computation dispatcher until one loads. A repository error ends the call as a Failure, so no
 * loading is attempted. Once configurations arrive, the result is always Success, even when
 * nothing loaded; then the adapter and success report are null. The report lists failed attempts,
 * the winning attempt and the configurations never tried.
 */
package com.drabenex.xmediator.core.domain.waterfall.actions

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.waterfall.WaterfallRepository
import com.drabenex.xmediator.core.domain.waterfall.entities.request.AdType
import com.drabenex.xmediator.core.domain.waterfall.entities.request.WaterfallAdapterConfiguration
import com.drabenex.xmediator.core.domain.waterfall.entities.request.WaterfallRequest
import com.drabenex.xmediator.core.domain.waterfall.entities.result.AdapterInformation
import com.drabenex.xmediator.core.domain.waterfall.entities.result.FailureReport
import com.drabenex.xmediator.core.domain.waterfall.entities.result.SuccessReport
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallReport
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallResult
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import kotlinx.coroutines.withContext

internal class ResolveWaterfall(
    private val adunitId: String,
    private val test: Boolean,
    private val verbose: Boolean,
    private val repository: WaterfallRepository,
    private val adapterLoader: AdapterLoader,
    private val dispatchers: CoroutineDispatchers
) {

    /**
     * Only the fetch step can produce the Failure branch; resolving always yields a Success value.
     */
    suspend operator fun invoke(): Either<WaterfallResult.Failure, WaterfallResult.Success> =
        when (val configurations = fetchWaterfallConfigurations()) {
            is Either.Error -> error(configurations.error)
            is Either.Success -> success(resolveWaterfall(configurations.value))
        }

    /**
     * A repository error is wrapped whole into WaterfallResult.Failure; a successful list is
     * passed through unchanged.
     */
    internal suspend fun fetchWaterfallConfigurations(): Either<WaterfallResult.Failure, List<WaterfallAdapterConfiguration>> =
        withContext(dispatchers.io) {
            val waterfallRequest = createWaterfallRequest()

            when (val result = repository.find(waterfallRequest)) {
                is Either.Error -> error(WaterfallResult.Failure(result.error)) // Everything or nothing
                is Either.Success -> success(result.value)
            }
        }

    internal suspend fun resolveWaterfall(
        adapterConfigurations: List<WaterfallAdapterConfiguration>
    ): WaterfallResult.Success =
        withContext(dispatchers.computation) {
            tryEachConfiguration(adapterConfigurations)
        }

    /**
     * Example: with [A, B, C], if A fails and B loads, failures is [A], success is B and remaining
     * is [C]; if all three fail, failures is [A, B, C], success and adapter are null, and
     * remaining is empty.
     */
    internal suspend fun tryEachConfiguration(adapterConfigurations: List<WaterfallAdapterConfiguration>): WaterfallResult.Success {
        val failureReports = mutableListOf<FailureReport>()
        var successAdapter: InterstitialAdapter? = null
        var successReport: SuccessReport? = null

        // A copy, so removing tried entries leaves the caller's list alone; whatever is left after
        // the loop is the untried set.
        val untriedConfigurations = adapterConfigurations.toMutableList()
        while (untriedConfigurations.isNotEmpty()) {
            // Taking from the front keeps the given order, so earlier configurations are tried
            // first.
            val adapterConfig = untriedConfigurations.removeAt(0)

            val loadResult = adapterLoader.load(adapterConfig)
            if (loadResult is Either.Success) {
                successAdapter = loadResult.value.adapter
                successReport = loadResult.value.toSuccessReport(adapterConfig)
                // Stops at the first success; later configurations are never loaded and stay in
                // untriedConfigurations.
                break
            }
            if (loadResult is Either.Error) {
                failureReports.add(loadResult.error.toFailureReport(adapterConfig))
            }
        }

        // Configurations left untried after the first successful load
        val pendingAdapters = untriedConfigurations.map { adapterConfig ->
            AdapterInformation(
                adapterConfig.name, adapterConfig.classname, adapterConfig.ecpm
            )
        }

        return WaterfallResult.Success(
            WaterfallReport(
                failures = failureReports,
                success = successReport,
                remainingWaterfallInformation = pendingAdapters
            ), adapter = successAdapter
        )
    }

    /**
     * Every request is for an interstitial and uses the constructor's test and verbose flags, with
     * an empty map as its last argument.
     */
    private fun createWaterfallRequest() = WaterfallRequest(
        test,
        verbose,
        adType = AdType.INTERSTITIAL,
        adunitId = adunitId,
        emptyMap()
    )
}
