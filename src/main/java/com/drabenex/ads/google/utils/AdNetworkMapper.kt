package com.drabenex.ads.google.utils

import java.util.Locale

object AdNetworkMapper {
    /**
     * The simple class name without its Adapter or MediationAdapter suffix, in lower case: for
     * example com.google.ads.mediation.admob.AdMobAdapter gives admob.
     */
    fun map(className: String) =
        className.substringAfterLast('.').removeSuffix("Adapter").removeSuffix("Mediation").lowercase(Locale.US)
}
