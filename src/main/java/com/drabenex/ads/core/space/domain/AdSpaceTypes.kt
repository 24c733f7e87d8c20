/*
 * Holds the enums and value types that travel with ad space events: the space kind, its status,
 * the event types, and free-form tracking and segment properties.
 */
package com.drabenex.ads.core.space.domain

import com.drabenex.ads.core.config.domain.AdSpaceConfiguration

enum class AdSpaceType { EMBEDDED, FULLSCREEN }

enum class AdStatus { AVAILABLE, UNAVAILABLE, DISABLED }

enum class AdSpaceEventType {
    REQUESTED, PREBID, LOADED, FAILED_LOAD, INTENTION_SHOW, SHOW, IMPRESSION, CLICK, CLOSED, COMPLETED,
    CANCELED, FAILED_SHOW, STATUS_READY, STATUS_NOT_READY, RELOCATED, NOT_READY, HIDDEN
}

/**
 * An event carries no extra properties unless the adapter supplies them.
 */
data class AdSpaceEvent(
    val type: AdSpaceEventType,
    val adConfig: AdSpaceConfiguration,
    val extraTrackingProperties: CustomTrackingProperties = CustomTrackingProperties.emptyTrackingProperties
)

/**
 * Instances are built only through from or the shared empty instance.
 */
class CustomTrackingProperties private constructor(private val properties: Map<String, Any?>) {
    fun get() = properties

    companion object {
        val emptyTrackingProperties = CustomTrackingProperties(emptyMap())

        fun from(properties: Map<String, Any?>) = CustomTrackingProperties(properties)
    }
}

/** The host's segment (targeting) key-values, handed to every ad adapter. */
class CustomSegmentProperties(private val properties: Map<String, String>) {
    fun get() = properties

    companion object {
        val emptySegmentProperties = CustomSegmentProperties(emptyMap())
    }
}
