package com.drabenex.ads.core.config

import com.drabenex.ads.core.capping.domain.CappingRule

class AdManager {
    companion object {
        /**
         * Every rule must hold: fewer than maxDisplays displays within the last periodInSeconds.
         */
        fun isAdAllowed(rules: List<CappingRule>, displayTimes: List<Long>, now: Long) = rules.all { rule ->
            displayTimes.count { it > now - rule.periodInSeconds * 1000 } < rule.maxDisplays
        }
    }
}
