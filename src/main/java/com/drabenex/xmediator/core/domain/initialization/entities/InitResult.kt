/*
 * Holds the outcome of initializing networks, split into successful and failed results.
 */
package com.drabenex.xmediator.core.domain.initialization.entities

internal data class InitResult(
    val successes: List<NetworkInitResult.Success>,
    val failures: List<NetworkInitResult.Failure>
)
