/*
 * Sets the lifecycle that every ad space offers: preload, status, show and dispose, with events
 * sent to observers. Also declares the factory that builds embedded spaces for the servers it
 * applies to.
 */
package com.drabenex.ads.core.space.domain

import com.drabenex.ads.core.config.domain.AdSpaceConfiguration
import com.drabenex.ads.core.utils.Observable

interface AdSpace : Observable<AdSpaceEvent> {
    fun preload()
    fun status(): AdStatus
    fun show()
    fun dispose()
}

interface IEmbeddedAdSpaceFactory {
    fun appliesFor(server: String): Boolean
    fun create(
        targetConfig: EmbeddedAdTargetConfig,
        adSpaceConfiguration: AdSpaceConfiguration,
        customSegmentProperties: CustomSegmentProperties
    ): AdSpace
}
