/*
 * Ad spaces and capping rules that DefaultAdManagerInitializer parses from the ad manager service.
 */
package com.drabenex.ads.manager.domain

import com.drabenex.ads.core.capping.domain.CappingRule
import com.drabenex.ads.core.config.domain.AdSpaceConfiguration

data class AdManagerConfiguration(val adSpaces: List<AdSpaceConfiguration>, val cappingRules: List<CappingRule>)
