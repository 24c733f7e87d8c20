/*
 * Instantiates a mediation network from its class name through the no-argument constructor. A
 * missing class, a missing or throwing constructor, or a class that is not a MediationNetwork all
 * give null.
 */
package com.drabenex.xmediator.core.infrastructure.providers

import com.drabenex.xmediator.core.domain.mediation.MediationNetwork

internal class ReflectingMediationNetworkProvider {

    fun get(classname: String): MediationNetwork? =
        try {
            Class.forName(classname).getDeclaredConstructor().newInstance() as? MediationNetwork
        } catch (e: ReflectiveOperationException) {
            null
        }
}
