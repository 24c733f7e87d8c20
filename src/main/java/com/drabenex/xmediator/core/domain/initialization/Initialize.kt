/*
 * Initializes mediation networks by fetching the init configurations for a request from the
 * repository, then looking up a network wrapper by each configuration's class name and running its
 * initIfRequired with the configuration's params and the application context. Each network's
 * outcome is sorted into successes and failures and wrapped in an InitResult, so a repository
 * failure is the only way invoke returns an error.
 */
package com.drabenex.xmediator.core.domain.initialization

import android.content.Context

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.initialization.entities.InitConfiguration
import com.drabenex.xmediator.core.domain.initialization.entities.InitError
import com.drabenex.xmediator.core.domain.initialization.entities.InitRequest
import com.drabenex.xmediator.core.domain.initialization.entities.InitResult
import com.drabenex.xmediator.core.domain.initialization.entities.NetworkInitResult
import com.drabenex.xmediator.core.domain.mediation.CachingMediationNetworkWrapperProvider

internal class Initialize(
    private val mediationNetworkWrapperProvider: CachingMediationNetworkWrapperProvider,
    private val initializationRepository: InitializationRepository,
    private val applicationContext: Context,
) {

    suspend operator fun invoke(initRequest: InitRequest): Either<InitError, InitResult> =
        when (val initConfigurations = fetchInitConfigurations(initRequest)) {
            is Either.Error -> error(initConfigurations.error)
            is Either.Success -> initializeNetworks(initConfigurations.value)
        }

    // Any repository failure is reported as a plain InitError.
    suspend fun fetchInitConfigurations(initRequest: InitRequest): Either<InitError, List<InitConfiguration>> =
        when (val repositoryResult = initializationRepository.find(initRequest)) {
            is Either.Error -> error(InitError())
            is Either.Success -> repositoryResult.value.success()
        }

    /**
     * The suspend calls in map run one after another in list order, and a failed network does not
     * stop the rest; an empty list yields an InitResult with two empty lists.
     */
    suspend fun initializeNetworks(initConfigurations: List<InitConfiguration>) =
        initConfigurations
            .map { initConfiguration -> attemptNetworkInit(initConfiguration) }
            .partitionBySuccessOrFailure()
            .createInitResult()
            .success()

    /**
     * A lookup failure becomes that network's failed result under the configuration's name, so the
     * network is not initialized.
     */
    suspend fun attemptNetworkInit(initConfiguration: InitConfiguration): NetworkInitResult =
        NetworkInitResult.create(
            initConfiguration.name,
            when (val wrapperResult = mediationNetworkWrapperProvider[initConfiguration.classname]) {
                is Either.Error -> error(wrapperResult.error)
                is Either.Success ->
                    wrapperResult.value.initIfRequired(initConfiguration.params, applicationContext)
            }
        )

    /**
     * Each output list keeps the input order of its results.
     */
    private fun List<NetworkInitResult>.partitionBySuccessOrFailure(): Pair<List<NetworkInitResult.Success>, List<NetworkInitResult.Failure>> {
        val successes = ArrayList<NetworkInitResult.Success>()
        val failures = ArrayList<NetworkInitResult.Failure>()
        for (networkInitResult in this) {
            when (networkInitResult) {
                is NetworkInitResult.Success -> successes.add(networkInitResult)
                is NetworkInitResult.Failure -> failures.add(networkInitResult)
            }
        }
        return Pair(successes, failures)
    }

    /**
     * Successes are passed as the first InitResult argument and failures as the second.
     */
    private fun Pair<List<NetworkInitResult.Success>, List<NetworkInitResult.Failure>>.createInitResult() =
        InitResult(first, second)

}
