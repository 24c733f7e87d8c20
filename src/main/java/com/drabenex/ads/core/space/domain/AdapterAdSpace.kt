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
abstract class AdapterAdSpace(private val adapter: AdAdapter) : AdSpace, Observable<AdSpaceEvent> by adapter {
    protected abstract fun load()
    protected abstract fun showAd()

    override fun preload() {
        adapter.notify(adapter.adEvent(AdSpaceEventType.REQUESTED))
        load()
    }

    override fun status() = adapter.status()

    override fun show() {
        if (status() == AdStatus.AVAILABLE) {
            showAd()
        } else {
            val event = adapter.adEvent(AdSpaceEventType.FAILED_SHOW)
            val properties = event.extraTrackingProperties.get() + ("reason" to "not_ready")
            adapter.notify(event.copy(extraTrackingProperties = CustomTrackingProperties.from(properties)))
        }
    }

    override fun dispose() = adapter.dispose()
}

class EmbeddedAdSpace(
    private val adapter: EmbeddedAdAdapter,
    private val targetConfig: EmbeddedAdTargetConfig
) : AdapterAdSpace(adapter) {
    override fun load() = adapter.load(targetConfig)
    override fun showAd() = adapter.show(targetConfig)

    fun registerCallbacks(lifecycleCallbacks: ActivityLifecycleCallbacks) {
        (targetConfig.targetViewGroup.context as? Activity)?.let { lifecycleCallbacks.register(it, ::dispose) }
    }
}

class FullscreenAdSpace(
    private val adapter: FullscreenAdAdapter,
    private val activity: Activity,
    private val isLifecycleEnabled: Boolean
) : AdapterAdSpace(adapter) {
    override fun load() = adapter.load(activity)
    override fun showAd() = adapter.show(activity)

    fun registerCallbacks(lifecycleCallbacks: ActivityLifecycleCallbacks) {
        if (isLifecycleEnabled) lifecycleCallbacks.register(activity, ::dispose)
    }
}
