/*
 * Wraps a concrete AdSpace that is built lazily from the current configuration and rebuilt when
 * that configuration or its allowed state changes. Before the module is initialized, preload and
 * show only set pending flags, which resolvePendingActions replays later. Events from the inner
 * space reach both the display metrics updater and this wrapper's observers, while failures caused
 * by a missing inner space go only to this wrapper's observers.
 */
package com.drabenex.ads.core.space.domain

import com.drabenex.ads.core.capping.action.IsAdAllowed
import com.drabenex.ads.core.capping.infrastructure.AdDisplayMetricsUpdater
import com.drabenex.ads.core.config.domain.AdSpaceConfiguration
import com.drabenex.ads.core.utils.Observable
import com.drabenex.ads.core.utils.ObservableSupport
import com.drabenex.ads.core.utils.Observer

class DynamicAdSpace private constructor(
    private val moduleInitialized: () -> Boolean,
    private val getAdSpaceConfiguration: () -> AdSpaceConfiguration?,
    private val isAdAllowed: IsAdAllowed,
    private val adDisplayMetricsUpdater: AdDisplayMetricsUpdater,
    private val createSpace: (AdSpaceConfiguration) -> AdSpace?,
    private val type: AdSpaceType,
    private val observableSupport: ObservableSupport<AdSpaceEvent>
) : AdSpace, Observable<AdSpaceEvent> by observableSupport {

    constructor(
        moduleInitialized: () -> Boolean,
        getAdSpaceConfiguration: () -> AdSpaceConfiguration?,
        isAdAllowed: IsAdAllowed,
        adDisplayMetricsUpdater: AdDisplayMetricsUpdater,
        createSpace: (AdSpaceConfiguration) -> AdSpace?,
        type: AdSpaceType
    ) : this(
        moduleInitialized,
        getAdSpaceConfiguration,
        isAdAllowed,
        adDisplayMetricsUpdater,
        createSpace,
        type,
        ObservableSupport<AdSpaceEvent>()
    )

    /**
     * Null when no configuration exists, the ad is not allowed, or no factory built a space.
     */
    private var adSpace: AdSpace? = null
    /**
     * lastConfiguration and lastAllowedState record the inputs of the last load so shouldReload
     * can detect changes; lastAllowedState is left untouched when no configuration was found.
     */
    private var lastConfiguration: AdSpaceConfiguration? = null
    private var lastAllowedState = false
    private var pendingPreload = false
    private var pendingShow = false

    private val originalAdSpaceObserver = object : Observer<AdSpaceEvent> {
        override fun notify(event: AdSpaceEvent) {
            adDisplayMetricsUpdater.notify(event)
            observableSupport.notify(event)
        }
    }

    init {
        if (moduleInitialized()) adSpace = loadAdSpace()
    }

    override fun preload() {
        refreshAdSpaceOr { pendingPreload = true }
        // Before initialization the inner space is normally still null, so a deferred preload is
        // also reported as FAILED_LOAD.
        adSpace?.preload() ?: notifyInvalidSpace(AdSpaceEventType.FAILED_LOAD)
    }

    override fun status(): AdStatus {
        // UNAVAILABLE means not yet initialized; DISABLED means initialized but without an inner
        // space.
        return if (!moduleInitialized()) AdStatus.UNAVAILABLE else {
            validateAdSpace()
            adSpace?.status() ?: AdStatus.DISABLED
        }
    }

    override fun show() {
        // Fullscreen ads are not deferred until the module is ready
        refreshAdSpaceOr { pendingShow = type != AdSpaceType.FULLSCREEN }
        adSpace?.show() ?: notifyInvalidSpace(AdSpaceEventType.FAILED_SHOW)
    }

    override fun dispose() {
        // Clearing the flags keeps resolvePendingActions from acting after disposal; the inner
        // reference stays set.
        pendingShow = false
        pendingPreload = false
        adSpace?.dispose()
    }

    private fun refreshAdSpaceOr(action: () -> Unit) {
        if (moduleInitialized()) refreshAdSpace() else action()
    }

    private fun loadAdSpace(): AdSpace? {
        clearPreviousAdSpace()
        lastConfiguration = getAdSpaceConfiguration()
        lastConfiguration?.let {
            lastAllowedState = isAdAllowed(it)
            if (lastAllowedState) {
                // The observer is attached only here and detached in clearPreviousAdSpace, so a
                // replaced space stops forwarding events.
                return createSpace(it)?.apply { addObserver(originalAdSpaceObserver) }
            }
        }
        return null
    }

    private fun clearPreviousAdSpace() {
        adSpace?.run {
            removeObserver(originalAdSpaceObserver)
            dispose()
        }
    }

    fun resolvePendingActions() {
        if (!moduleInitialized()) return

        if (pendingShow) {
            pendingShow = false
            // A pending show always builds a fresh space; if none can be built, nothing is shown
            // and no failure event is sent.
            adSpace = loadAdSpace()?.apply { show() }
        }
        if (pendingPreload) {
            pendingPreload = false
            // Keeps a space that a pending show has just loaded, as preload() does once ready.
            refreshAdSpace()
            adSpace?.preload()
        }
    }

    private fun shouldReload() = configurationWasUpdated() || allowedStateWasUpdated()

    private fun notifyInvalidSpace(adSpaceEventType: AdSpaceEventType) {
        observableSupport.notify(AdSpaceEvent(adSpaceEventType, AdSpaceConfiguration("", "", "", "")))
    }

    /**
     * Relies on the equals of AdSpaceConfiguration; a lookup returning null after a found
     * configuration also counts as a change.
     */
    private fun configurationWasUpdated() =
        lastConfiguration != getAdSpaceConfiguration()

    private fun allowedStateWasUpdated() =
        lastConfiguration != null
            && isAdAllowed(lastConfiguration!!) != lastAllowedState

    private fun validateAdSpace() {
        if (shouldReload()) {
            adSpace = loadAdSpace()
        }
    }

    private fun refreshAdSpace() {
        // With no inner space every call reloads, so a missing configuration is looked up again
        // each time.
        adSpace?.let { validateAdSpace() } ?: run { adSpace = loadAdSpace() }
    }
}
