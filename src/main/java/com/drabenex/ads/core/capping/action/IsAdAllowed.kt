/*
 * Decides whether an ad space may show an ad under the capping rules for its type.
 * DefaultIsAdAllowed gathers those rules and the display times recorded for the type, then passes
 * them with the current time to an injected decide function such as AdManager.isAdAllowed.
 */
package com.drabenex.ads.core.capping.action

import com.drabenex.ads.core.capping.domain.CappingRule
import com.drabenex.ads.core.capping.domain.DefaultAdDisplayMetricsRepository
import com.drabenex.ads.core.capping.domain.SyncCappingRuleRepository
import com.drabenex.ads.core.config.domain.AdSpaceConfiguration

fun interface IsAdAllowed {
    operator fun invoke(adConfig: AdSpaceConfiguration): Boolean
}

/**
 * Hands the rules of the ad's type and its display times to decide, with the current time.
 */
class DefaultIsAdAllowed(
    private val cappingRuleRepository: SyncCappingRuleRepository,
    private val adDisplayMetricsRepository: DefaultAdDisplayMetricsRepository,
    private val decide: (List<CappingRule>, List<Long>, Long) -> Boolean
) : IsAdAllowed {
    /**
     * Rules match the space's type ignoring case, so a rule typed "BANNER" applies to type
     * "Banner". When no rule matches, decide gets an empty list.
     */
    override fun invoke(adConfig: AdSpaceConfiguration) = decide(
        cappingRuleRepository.findAll().filter { it.type.equals(adConfig.type, ignoreCase = true) },
        adDisplayMetricsRepository.displayTimes(adConfig.type),
        System.currentTimeMillis()
    )
}
