package com.drabenex.ads.core.consent

enum class ConsentStatus { NotRequired, PersonalizedAds, NonPersonalizedAds }

/**
 * The host's consent, set by AdsModule, for the SDKs that read it on their own (APS).
 */
object ConsentManager {
    internal var status: ConsentStatus? = null

    fun getStatus(default: ConsentStatus) = status ?: default
}
