package com.drabenex.builder

import com.drabenex.ads.manager.domain.AdManagerConfiguration

/** The host's ad configuration, used when the ad manager service fails. */
interface AdManagerConfigurationsDefault {
    suspend fun get(): AdManagerConfiguration
}

class EmptyAdManagerConfigurationsDefault : AdManagerConfigurationsDefault {
    override suspend fun get() = AdManagerConfiguration(emptyList(), emptyList())
}
