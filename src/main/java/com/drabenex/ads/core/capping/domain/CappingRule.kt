/*
 * Models capping rules and the per-type log of display times they are checked against. The log is
 * kept as text in a key-value SimpleStore.
 */
package com.drabenex.ads.core.capping.domain

import java.util.Locale

data class CappingRule(val type: String, val maxDisplays: Int, val periodInSeconds: Long)

interface CappingRuleRepository {
    suspend fun findAll(): List<CappingRule>
}

fun interface SyncCappingRuleRepository {
    fun findAll(): List<CappingRule>
}

interface SimpleStore {
    fun get(key: String): String?
    fun put(key: String, value: String)
}

/**
 * Display times (ms) per ad type, kept as one comma-separated value per lower-cased type.
 */
class DefaultAdDisplayMetricsRepository(private val store: SimpleStore) {
    /**
     * A stored "100,250" reads as [100, 250] and a missing key gives an empty list. An entry that
     * is not a number makes toLong throw.
     */
    fun displayTimes(adType: String): List<Long> =
        store.get(key(adType))?.split(",")?.filter { it.isNotEmpty() }?.map { it.toLong() } ?: emptyList()

    fun addDisplay(adType: String, time: Long) {
        // Each display reads the whole list, appends one time and writes the whole list back.
        store.put(key(adType), (displayTimes(adType) + time).joinToString(","))
    }

    /**
     * The fixed locale lets "Banner" and "BANNER" share one key.
     */
    private fun key(adType: String) = adType.lowercase(Locale.US)
}
