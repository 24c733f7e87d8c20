/*
 * Describes where and how each named ad space is served, and maps ad type names to embedded or
 * fullscreen spaces.
 */
package com.drabenex.ads.core.config.domain

import com.drabenex.ads.core.space.domain.AdSpaceType
import com.drabenex.ads.core.space.domain.CustomSegmentProperties

/**
 * The entries are lower-case so that name equals the server strings found in
 * AdSpaceConfiguration.server.
 */
@Suppress("EnumEntryName")
enum class AdServer { dfp, aps_dfp, xmediator }

data class AdSpaceConfiguration(val name: String, val type: String, val server: String, val id: String)

data class AdAdapterConfiguration(
    val adSpaceConfiguration: AdSpaceConfiguration,
    val customSegmentProperties: CustomSegmentProperties
) {
    val id get() = adSpaceConfiguration.id
}

interface AdSpaceConfigurations {
    suspend fun findAll(): List<AdSpaceConfiguration>
}

fun interface SyncAdSpaceConfigurations {
    fun findBy(adSpaceName: String, adSpaceType: AdSpaceType): AdSpaceConfiguration?
}

enum class AdType(val spaceType: AdSpaceType) {
    Banner(AdSpaceType.EMBEDDED),
    Interstitial(AdSpaceType.FULLSCREEN);

    companion object {
        /**
         * valueOf is case-sensitive and throws for unknown names, so "banner" fails where "Banner"
         * works.
         */
        fun create(type: String) = valueOf(type)
    }
}
