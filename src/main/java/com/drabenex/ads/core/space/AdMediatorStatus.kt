/*
 * Reports which ad networks each mediator considers ready. CachedAdMediatorStatus reuses one read
 * for each time-to-live window, and DefaultAdNetworkStatusService merges every mediator's list
 * into ready and not-ready names.
 */
package com.drabenex.ads.core.space

interface AdMediatorStatus {
    val networksStatus: List<AdNetworkStatus>
}

enum class AdNetworkState { READY, NOT_READY }

data class AdNetworkStatus(val name: String, val state: AdNetworkState, val description: String? = null)

class InMemoryAdNetworkStatusRepository {
    /** The statuses and the time (ms) they were stored at. */
    var stored: Pair<Long, List<AdNetworkStatus>>? = null
}

class CachedAdMediatorStatus(
    private val adMediatorStatus: AdMediatorStatus,
    private val adNetworkStatusRepository: InMemoryAdNetworkStatusRepository,
    private val timeToLive: Long,
    private val timeProvider: () -> Long
) : AdMediatorStatus {
    override val networksStatus: List<AdNetworkStatus>
        get() {
            val now = timeProvider()
            // With timeToLive 60000 and a read stored at 1000, a call at 60999 reuses the stored
            // read and a call at 61000 reads again.
            adNetworkStatusRepository.stored?.let { (time, statuses) -> if (now - time < timeToLive) return statuses }
            // An empty answer is cached like any other.
            return adMediatorStatus.networksStatus.also { adNetworkStatusRepository.stored = now to it }
        }
}

class DefaultAdNetworkStatusService(private val statuses: List<AdMediatorStatus>) {
    fun readyNetworks() = namesIn(AdNetworkState.READY)
    fun notReadyNetworks() = namesIn(AdNetworkState.NOT_READY)

    /**
     * Names are not de-duplicated across mediators.
     */
    private fun namesIn(state: AdNetworkState) =
        statuses.flatMap { it.networksStatus }.filter { it.state == state }.map { it.name }
}
