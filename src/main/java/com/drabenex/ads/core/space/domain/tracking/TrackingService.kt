/*
 * Defines event tracking and two decorators. One sends each event to two services; the other adds
 * network readiness before passing the event on.
 */
package com.drabenex.ads.core.space.domain.tracking

import com.drabenex.ads.core.space.DefaultAdNetworkStatusService

data class TrackedEvent(val name: String, val properties: Map<String, Any?>)

fun interface TrackingService {
    fun track(event: TrackedEvent)
}

/** The host's analytics. */
interface ExternalTrackingService : TrackingService {
    fun setUserProperties(properties: Map<String, Any>)
}

class CompoundTrackingService(
    private val trackingService: TrackingService,
    private val otherTrackingService: TrackingService
) : TrackingService {
    override fun track(event: TrackedEvent) {
        // The first service runs first. If it throws, the second is not called.
        trackingService.track(event)
        otherTrackingService.track(event)
    }
}

/** Adds the ready and not-ready networks (comma-separated names) to every event. */
class InternalTrackingService(
    private val trackingService: TrackingService,
    private val adNetworkStatusService: DefaultAdNetworkStatusService
) : TrackingService {
    override fun track(event: TrackedEvent) {
        // Ready networks ["A", "B"] give "A,B"; no ready networks give an empty string.
        val networks = mapOf(
            "network_ready" to adNetworkStatusService.readyNetworks().joinToString(","),
            "network_not_ready" to adNetworkStatusService.notReadyNetworks().joinToString(",")
        )
        // The network keys replace any same-named keys already in the event.
        trackingService.track(event.copy(properties = event.properties + networks))
    }
}
