/*
 * Entities for network initialization: the request, each network's configuration from the service,
 * and a per-network outcome.
 */
package com.drabenex.xmediator.core.domain.initialization.entities

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

internal data class InitRequest(val appId: String)

internal data class InitConfiguration(
    val name: String,
    val classname: String,
    val params: Map<String, String>
)

internal class InitError

internal sealed class NetworkInitResult {
    data class Success(val name: String) : NetworkInitResult()
    data class Failure(val name: String, val error: AdapterLoadError) : NetworkInitResult()

    companion object {
        /**
         * Turns an initialization result into an outcome that carries the network name. For
         * example, create("net", error(Timeout)) gives Failure("net", Timeout), and any Success
         * gives Success("net").
         */
        fun create(name: String, either: Either<AdapterLoadError, Unit>): NetworkInitResult =
            when (either) {
                is Either.Error -> Failure(name, either.error)
                is Either.Success -> Success(name)
            }
    }
}
