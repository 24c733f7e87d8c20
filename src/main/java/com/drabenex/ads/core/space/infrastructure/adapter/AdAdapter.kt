/*
 * Gives every ad adapter a common base for status, loading, showing and disposal, plus event
 * building and delivery. Subclasses supply the network calls and may add extra tracking properties
 * per event type.
 */
package com.drabenex.ads.core.space.infrastructure.adapter

import android.app.Activity
import com.drabenex.ads.core.config.domain.AdAdapterConfiguration
import com.drabenex.ads.core.space.domain.AdSpaceEvent
import com.drabenex.ads.core.space.domain.AdSpaceEventType
import com.drabenex.ads.core.space.domain.AdStatus
import com.drabenex.ads.core.space.domain.CustomTrackingProperties
import com.drabenex.ads.core.space.domain.EmbeddedAdTargetConfig
import com.drabenex.ads.core.space.domain.tracking.Tracker
import com.drabenex.ads.core.utils.ObservableSupport

/**
 * The event plumbing shared by fullscreen and embedded adapters: every event goes to the tracker,
 * then to the observers. T is what load and show are given.
 */
abstract class AdAdapter<T>(
    val adConfig: AdAdapterConfiguration,
    protected val tracker: Tracker,
    val isDebug: Boolean
) : ObservableSupport<AdSpaceEvent>() {
    /**
     * AdapterAdSpace only asks the adapter to show when this returns AVAILABLE.
     */
    abstract fun status(): AdStatus
    abstract fun load(target: T)
    abstract fun show(target: T)
    abstract fun dispose()

    /**
     * Returns empty properties unless a subclass overrides it.
     */
    open fun doEventExtraProperties(adSpaceEventType: AdSpaceEventType): CustomTrackingProperties =
        CustomTrackingProperties.emptyTrackingProperties

    /**
     * The extra properties are read when the event is built, so they reflect the adapter's state
     * at that moment.
     */
    fun adEvent(adSpaceEventType: AdSpaceEventType) =
        AdSpaceEvent(adSpaceEventType, adConfig.adSpaceConfiguration, doEventExtraProperties(adSpaceEventType))

    override fun notify(event: AdSpaceEvent) {
        // The tracker goes first, so tracking sees the event even if an observer throws.
        tracker.notify(event)
        super.notify(event)
    }
}

abstract class FullscreenAdAdapter(adConfig: AdAdapterConfiguration, tracker: Tracker, isDebug: Boolean = false) :
    AdAdapter<Activity>(adConfig, tracker, isDebug)

abstract class EmbeddedAdAdapter(adConfig: AdAdapterConfiguration, tracker: Tracker, isDebug: Boolean = false) :
    AdAdapter<EmbeddedAdTargetConfig>(adConfig, tracker, isDebug)
