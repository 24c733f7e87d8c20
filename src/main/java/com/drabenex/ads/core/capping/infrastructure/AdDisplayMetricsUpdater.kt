/*
 * Records the current time under a space's ad type each time one of its spaces reports an
 * impression, feeding the counts that capping checks against.
 */
package com.drabenex.ads.core.capping.infrastructure

import com.drabenex.ads.core.capping.domain.DefaultAdDisplayMetricsRepository
import com.drabenex.ads.core.space.domain.AdSpaceEvent
import com.drabenex.ads.core.space.domain.AdSpaceEventType
import com.drabenex.ads.core.utils.Observer

class AdDisplayMetricsUpdater(private val repository: DefaultAdDisplayMetricsRepository) : Observer<AdSpaceEvent> {
    override fun notify(event: AdSpaceEvent) {
        if (event.type == AdSpaceEventType.IMPRESSION) {
            repository.addDisplay(event.adConfig.type, System.currentTimeMillis())
        }
    }
}
