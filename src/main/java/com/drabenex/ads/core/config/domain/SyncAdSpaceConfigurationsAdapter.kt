/*
 * Finds ad space configurations by name and space type in an in-memory snapshot that a coroutine
 * reloads from the wrapped source on construction and on each lookup. Lookups never wait for that
 * reload, so they answer from the previous snapshot.
 */
package com.drabenex.ads.core.config.domain

import com.drabenex.ads.core.space.domain.AdSpaceType
import com.drabenex.ads.core.utils.AdsLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.CoroutineContext

class SyncAdSpaceConfigurationsAdapter(
        private val adSpaceConfigurations: AdSpaceConfigurations,
    override val coroutineContext: CoroutineContext = GlobalScope.coroutineContext
) : CoroutineScope, SyncAdSpaceConfigurations {
    private val refreshing = AtomicBoolean(false)
    @Volatile
    private var cache = emptyList<AdSpaceConfiguration>()

    init {
        refreshAdSpaceConfigurations()
    }

    override fun findBy(adSpaceName: String, adSpaceType: AdSpaceType): AdSpaceConfiguration? {
        refreshAdSpaceConfigurations()
        // With duplicates the first match in the list wins; returns null when nothing matches or
        // the snapshot is still empty.
        return cache.firstOrNull { it.name == adSpaceName && it.adSpaceType == adSpaceType }
    }

    /**
     * A type that AdType.create rejects is logged and yields null, so such a configuration can
     * never equal the non-null requested type.
     */
    private val AdSpaceConfiguration.adSpaceType: AdSpaceType?
        get() = runCatching { AdType.create(type).spaceType }
            .onFailure { AdsLogger.error("AdManager", "Invalid ad type: $type") }
            .getOrNull()

    private fun refreshAdSpaceConfigurations() {
        // Guards against overlapping reloads; a lookup during one keeps the existing snapshot.
        if (!refreshing.compareAndSet(false, true)) return
        async {
            try {
                cache = adSpaceConfigurations.findAll()
            } catch (throwable: Throwable) {
                AdsLogger.error("capping", "Error refreshing ad space configurations", throwable)
            } finally {
                refreshing.set(false)
            }
        }
    }
}
