/*
 * Maps the AdSpace calls onto an AdAdapter and its fixed target. Embedded and fullscreen spaces
 * can also dispose themselves when their activity is destroyed.
 */
package com.drabenex.ads.core.space.domain

import android.app.Activity
import com.drabenex.ads.core.space.domain.lifecycle.ActivityLifecycleCallbacks
import com.drabenex.ads.core.space.infrastructure.adapter.AdAdapter
import com.drabenex.ads.core.space.infrastructure.adapter.EmbeddedAdAdapter
import com.drabenex.ads.core.space.infrastructure.adapter.FullscreenAdAdapter
import com.drabenex.ads.core.utils.Observable

/**
 * An AdSpace over one adapter: its observers are the adapter's, so every event also reaches the
 * adapter's tracker.
 */
abstract class AdapterAdSpace<T>(
    private val adapter: AdAdapter<T>,
    private val target: T
) : AdSpace, Observable<AdSpaceEvent> by adapter {

    override fun preload() {
        // REQUESTED goes out before load, so it precedes any event the load reports.
        adapter.notify(adapter.adEvent(AdSpaceEventType.REQUESTED))
        adapter.load(target)
    }

    override fun status() = adapter.status()

    override fun show() {
        // Only an AVAILABLE adapter is asked to show; otherwise a FAILED_SHOW event goes out
        // instead.
        if (status() == AdStatus.AVAILABLE) {
            adapter.show(target)
        } else {
            val event = adapter.adEvent(AdSpaceEventType.FAILED_SHOW)
            // Adding the pair last means it replaces any "reason" the adapter's own properties
            // held.
            val properties = event.extraTrackingProperties.get() + ("reason" to "not_ready")
            adapter.notify(event.copy(extraTrackingProperties = CustomTrackingProperties.from(properties)))
        }
    }

    override fun dispose() = adapter.dispose()
}

class EmbeddedAdSpace(
    adapter: EmbeddedAdAdapter,
    private val targetConfig: EmbeddedAdTargetConfig
) : AdapterAdSpace<EmbeddedAdTargetConfig>(adapter, targetConfig) {

    /**
     * Nothing is registered when the view group's context is not itself an Activity.
     */
    fun registerCallbacks(lifecycleCallbacks: ActivityLifecycleCallbacks) {
        (targetConfig.targetViewGroup.context as? Activity)?.let { lifecycleCallbacks.register(it, ::dispose) }
    }
}

class FullscreenAdSpace(
    adapter: FullscreenAdAdapter,
    private val activity: Activity,
    private val isLifecycleEnabled: Boolean
) : AdapterAdSpace<Activity>(adapter, activity) {

    fun registerCallbacks(lifecycleCallbacks: ActivityLifecycleCallbacks) {
        // When the flag is off, no dispose is tied to the activity.
        if (isLifecycleEnabled) lifecycleCallbacks.register(activity, ::dispose)
    }
}
