/*
 * Turns ad space lifecycle events into named tracked events and passes them to the
 * TrackingService. notify looks up each event's type in EVENT_TYPE_VALID and only logs events
 * whose type is not mapped. For a mapped event it merges custom, event and ad config properties
 * and names the event after the ad type plus a suffix. Keys not recognised as ads properties then
 * get the "app_" prefix. customTrackingProperties is mutable state read on every notify, while
 * webview renderer crashes are tracked separately under one fixed name with no prefixing.
 */
package com.drabenex.ads.core.space.domain.tracking

import com.drabenex.ads.core.space.domain.AdSpaceEvent
import com.drabenex.ads.core.space.domain.AdSpaceEventType
import com.drabenex.ads.core.space.domain.CustomTrackingProperties
import com.drabenex.ads.core.space.domain.adapter.webview.RendererCrashEvent
import com.drabenex.ads.core.utils.AdsLogger
import com.drabenex.ads.core.utils.Observer
import java.util.Locale

class Tracker(
    private val trackingService: TrackingService
) : Observer<AdSpaceEvent> {

    /**
     * Read on every notify, so reassigning it changes the properties of all later events but not
     * of events already tracked.
     */
    var customTrackingProperties: CustomTrackingProperties = CustomTrackingProperties.emptyTrackingProperties

    companion object {
        const val APP_PROPERTY_PREFIX = "app_"

        /**
         * Maps a fail_show event's "reason" property to its name suffix; failShowEvent uses
         * "fail_to_show" for a reason that is unlisted, absent or not a String.
         */
        val FAIL_TO_SHOW_REASONS = mapOf(
            "not_available" to "not_available",
            "not_ready" to "not_ready",
            "mediator" to "fail_to_show",
            "not_requested" to "not_requested"
        )

        /**
         * An event type missing from this map is never tracked, only logged.
         */
        val EVENT_TYPE_VALID = mapOf(
            AdSpaceEventType.REQUESTED to "request",
            AdSpaceEventType.FAILED_SHOW to "fail_show",
            AdSpaceEventType.LOADED to "load",
            AdSpaceEventType.FAILED_LOAD to "fail_to_load",
            AdSpaceEventType.INTENTION_SHOW to "intention_show",
            AdSpaceEventType.CLICK to "click",
            AdSpaceEventType.COMPLETED to "close",
            AdSpaceEventType.IMPRESSION to "impression",
            AdSpaceEventType.CANCELED to "cancel",
            AdSpaceEventType.STATUS_READY to "status_ready",
            AdSpaceEventType.STATUS_NOT_READY to "status_not_ready",
            AdSpaceEventType.PREBID to "prebid",
            AdSpaceEventType.RELOCATED to "relocate",
            AdSpaceEventType.NOT_READY to "not_ready",
            AdSpaceEventType.HIDDEN to "hidden"
        )
    }

    override fun notify(event: AdSpaceEvent) {
        // The elvis branch logs the event when createTrackedEventWith yields null because the
        // event type has no mapping.
        createTrackedEventWith(event, customTrackingProperties)?.let {
            trackingService.track(it)
        } ?: log("No tracking for $event")
    }

    fun notifyWebViewCrash(crashEvent: RendererCrashEvent) {
        // Crash properties skip the custom properties and the app_ key prefixing applied to ad
        // events.
        val properties = mutableMapOf<String, Any>(
            "reason" to crashEvent.reason,
        ).apply {
            crashEvent.webViewPackage?.let { put("webview_package", it) }
            crashEvent.webViewVersion?.let { put("webview_version", it) }
        }

        trackingService.track(
            TrackedEvent("tec_webview_crash", properties)
        )
    }

    private fun log(message: String) {
        AdsLogger.debug("tracker", message)
    }

    private fun createTrackedEventWith(
        event: AdSpaceEvent,
        customTrackingProperties: CustomTrackingProperties
    ) = EVENT_TYPE_VALID[event.type]?.let {
        createEvent(event, it, customTrackingProperties)
    }

    private fun createEvent(
        event: AdSpaceEvent,
        eventType: String,
        customTrackingProperties: CustomTrackingProperties
    ): TrackedEvent {
        // Later puts win on duplicate keys: event extras override custom properties, and the four
        // ad config entries override both.
        val properties = mutableMapOf<String, Any?>().apply {
            putAll(customTrackingProperties.get())
            putAll(event.extraTrackingProperties.get())
            put("mediator", event.adConfig.server)
            put("adunit_id", event.adConfig.id)
            put("type", event.adConfig.type.lowercase(Locale.US))
            put("sdk_version", "11.5.1-no-nonet")
        }
        // Example: type "Interstitial" with eventType "fail_show" and reason "mediator" gives
        // "interstitial_fail_to_show"; with eventType "load" it gives "interstitial_load".
        val name = "${event.adConfig.type.lowercase(Locale.US)}_${parse(eventType, properties)}"
        return TrackedEvent(name, createEventProperties(properties))
    }

    private fun parse(
        eventType: String,
        properties: Map<String, *>,
    ) = when (eventType) {
        "fail_show" -> failShowEvent(properties)
        else -> eventType
    }

    private fun failShowEvent(properties: Map<String, *>): String {
        return properties["reason"]?.let {
            // The as? cast turns a non-String reason into null, so the lookup misses and the
            // fallback applies.
            FAIL_TO_SHOW_REASONS[it as? String]
        } ?: "fail_to_show"
    }

    private fun createEventProperties(properties: MutableMap<String, Any?>): Map<String, Any?> {
        // "reason" only shapes the event name, so it is dropped from the properties that are sent.
        return (properties - "reason")
            .mapKeys {
                // Example: "level" becomes "app_level", while "network" and "dfp_prebid_cpm" keep
                // their names.
                if (it.key.isApplicationProperty()) {
                    APP_PROPERTY_PREFIX + it.key
                } else {
                    it.key
                }
            }
    }

    private object AdsProperties {
        val FIXED = setOf(
            "mediator",
            "network",
            "network_raw",
            "space",
            "type",
            "adunit_id",
            "adapter_id",
            "creative_id",
            "lifecycle_id",
            "lifecycle_counter",
            "sdk_version",
            "reason",
            "buffer",
            "impression_number",
            "impression_duration",
            "load_number",
            "error",
            "network_not_ready",
            "network_ready",
            "placement",
            "total_prebid_time",
            "session_id",
            "waterfall",
            "waterfall_latency",
            "waterfall_raw",
            "latency",
            "waterfall_position",
            "waterfall_network_position",
            "estimated_ecpm",
            "waterfall_network_latency",
            "waterfall_mediation_error",
            "waterfall_network_error"
        )
        /**
         * Keys ending in these suffixes count as ads properties whatever their prefix.
         */
        val WITH_SUFFIX = listOf(
            "_prebid_time",
            "_prebid_timeout",
            "_prebid_cpm",
        )
    }

    // Any key that is neither a known ads property nor a prebid-suffixed one belongs to the app
    private fun String.isApplicationProperty(): Boolean {
        // The FIXED lookup is case-sensitive but the suffix check ignores case, so "Network" gets
        // the prefix while "x_PREBID_TIME" does not.
        return this !in AdsProperties.FIXED && AdsProperties.WITH_SUFFIX.none { this.endsWith(it, ignoreCase = true) }
    }
}
