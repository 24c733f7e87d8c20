package com.drabenex.builder

import com.drabenex.ads.core.tag.Tags

/** The local list of Tracker events sent to the metrics service. */
class DefaultEventsAllowed : Tags {
    private val events = setOf(
        "interstitial_load",
        "interstitial_fail_to_load",
        "interstitial_impression",
        "banner_load",
        "banner_fail_to_load",
        "banner_impression"
    )

    override fun contains(tag: String) = tag in events
}
