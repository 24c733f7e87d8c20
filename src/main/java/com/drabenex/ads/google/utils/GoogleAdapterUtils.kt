/*
 * Turns a Google ad response into tracking properties for an ad space event by building a string
 * map and wrapping it with CustomTrackingProperties.from. REQUESTED events or a missing response
 * give an empty map, and shouldAddNetworkProperties further limits when the network keys appear.
 */
package com.drabenex.ads.google.utils

import com.drabenex.ads.core.space.domain.AdSpaceEventType
import com.drabenex.ads.core.space.domain.CustomTrackingProperties
import com.google.android.gms.ads.ResponseInfo

fun googleCustomTrackingProperties(adSpaceEventType: AdSpaceEventType, responseInfo: ResponseInfo?) =
    CustomTrackingProperties.from(createPropertiesMap(adSpaceEventType, responseInfo))

private fun createPropertiesMap(adSpaceEventType: AdSpaceEventType, responseInfo: ResponseInfo?): Map<String, String> =
    if (adSpaceEventType != AdSpaceEventType.REQUESTED && responseInfo != null) {
        mutableMapOf<String, String>()
            .apply {
                val mediationAdapterClassName = responseInfo.mediationAdapterClassName

                // For PREBID or FAILED_LOAD events only creative_id can be set, taken from the
                // response id when it is present.
                if (mediationAdapterClassName != null && shouldAddNetworkProperties(adSpaceEventType)) {
                    this["network_raw"] = mediationAdapterClassName
                    this["network"] = AdNetworkMapper.map(mediationAdapterClassName)
                }

                responseInfo.responseId?.let { this["creative_id"] = it }
            }
    } else {
        emptyMap()
    }

private fun shouldAddNetworkProperties(adSpaceEventType: AdSpaceEventType): Boolean =
    adSpaceEventType != AdSpaceEventType.PREBID && adSpaceEventType != AdSpaceEventType.FAILED_LOAD
