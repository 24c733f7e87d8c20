/*
 * Turns a mediation waterfall result into tracking properties in call order. Details of the
 * network that filled are added only when one did.
 */
package com.drabenex.ads.core.space.domain.tracking.waterfall

data class WaterfallNetwork(
    val name: String,
    val family: String,
    val identifier: String,
    val latency: Double,
    val ecpm: Float,
    val error: WaterfallError?
)

data class WaterfallError(val name: WaterfallErrorName, val code: Int? = null, val errorName: String? = null)

enum class WaterfallErrorName { CLASSNAME, CONFIGURATION, INITIALIZATION, TIMEOUT, NETWORK }

data class WaterfallResult(
    val failure: List<WaterfallNetwork>,
    val success: WaterfallNetwork?,
    val notCalled: List<WaterfallNetwork>
)

/**
 * The waterfall in order is the failed networks, the one that filled, then those never called.
 * Lists are comma-separated; the position is 1-based.
 */
class WaterfallTrackingService(private val result: WaterfallResult) {
    fun trackProperties(): Map<String, Any?> {
        // With failures A and B, success C and D never called, the order is A,B,C,D.
        val waterfall = result.failure + listOfNotNull(result.success) + result.notCalled
        // Each failure's error reads as name:errorType, then :code and :errorName when present,
        // such as "A:TIMEOUT". A failure with no error leaves an empty slot, as in "A:TIMEOUT,".
        // The total latency sums every network, including those never called.
        val properties = mutableMapOf<String, Any?>(
            "waterfall" to waterfall.joinToString(",") { it.name },
            "waterfall_raw" to waterfall.joinToString(",") { it.identifier },
            "waterfall_latency" to waterfall.sumOf { it.latency },
            "waterfall_network_latency" to waterfall.joinToString(",") { it.latency.toString() },
            "waterfall_network_error" to result.failure.joinToString(",") { network ->
                network.error?.let { listOfNotNull(network.name, it.name.name, it.code, it.errorName).joinToString(":") }.orEmpty()
            }
        )
        // Without a success, the map lacks these four keys.
        result.success?.let {
            properties["network"] = it.family
            properties["latency"] = it.latency
            // Two failures before the fill give position 3.
            properties["waterfall_position"] = result.failure.size + 1
            properties["estimated_ecpm"] = it.ecpm
        }
        return properties
    }
}
