package com.drabenex.builder

import com.drabenex.ads.core.space.domain.tracking.TrackedEvent
import com.drabenex.ads.core.space.domain.tracking.TrackingService
import com.drabenex.ads.core.tag.Tags

/**
 * The host's service gets only the allowed events; the by-pass service gets every event.
 */
class XAdsTrackingService(
    private val externalTrackingService: TrackingService,
    private val byPassTrackingService: TrackingService?,
    private val allowedEvents: Tags
) : TrackingService {

    override fun track(event: TrackedEvent) {
        if (allowedEvents.contains(event.name)) {
            externalTrackingService.track(event)
        }
        byPassTrackingService?.track(event)
    }
}
