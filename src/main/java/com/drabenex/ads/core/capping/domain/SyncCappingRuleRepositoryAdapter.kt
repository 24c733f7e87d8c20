/*
 * Serves capping rules synchronously from an in-memory snapshot that a coroutine in the given
 * context reloads from the wrapped repository. Construction and every findAll start a reload, but
 * findAll returns the snapshot already stored, so early calls can see an empty list.
 */
package com.drabenex.ads.core.capping.domain

import com.drabenex.ads.core.utils.AdsLogger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.coroutines.CoroutineContext

class SyncCappingRuleRepositoryAdapter(
        private val cappingRuleRepository: CappingRuleRepository,
    override val coroutineContext: CoroutineContext = GlobalScope.coroutineContext
) : CoroutineScope, SyncCappingRuleRepository {

    private val refreshing = AtomicBoolean(false)
    @Volatile
    private var cache = emptyList<CappingRule>()

    init {
        refreshCappingRules()
    }

    override fun findAll(): List<CappingRule> {
        refreshCappingRules()
        return cache
    }

    private fun refreshCappingRules() {
        // Only one reload runs at a time; a call that arrives mid-reload skips starting another
        // and keeps the current snapshot.
        if (!refreshing.compareAndSet(false, true)) return
        async {
            try {
                cache = cappingRuleRepository.findAll()
            } catch (throwable: Throwable) {
                AdsLogger.error("capping", "Error refreshing rules", throwable)
            } finally {
                refreshing.set(false)
            }
        }
    }
}
