package com.drabenex.xads.xmediator.utils

import java.util.Locale

internal object AdapterClassnameMapper {

    /**
     * The network family from a mediation class name: "….XMediatorGoogleAdsMediationNetwork"
     * gives "googleads".
     */
    fun mapClassname(classname: String): String =
        classname.substringAfterLast('.')
            .removePrefix("XMediator")
            .removeSuffix("MediationNetwork")
            .lowercase(Locale.US)
}
