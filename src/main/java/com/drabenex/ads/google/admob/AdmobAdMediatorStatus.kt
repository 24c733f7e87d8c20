/*
 * Reports the ready state of each mediation adapter known to Google's mobile ads SDK.
 */
package com.drabenex.ads.google.admob

import com.drabenex.ads.core.space.AdMediatorStatus
import com.drabenex.ads.core.space.AdNetworkState
import com.drabenex.ads.core.space.AdNetworkStatus
import com.drabenex.ads.google.utils.AdNetworkMapper
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.initialization.AdapterStatus

/**
 * Empty until Google's SDK has finished its init.
 */
class AdmobAdMediatorStatus : AdMediatorStatus {
    /**
     * A null status reads as no adapters. Every state other than READY counts as NOT_READY, and
     * the SDK's description is kept.
     */
    override val networksStatus
        get() = MobileAds.getInitializationStatus()?.adapterStatusMap.orEmpty().map { (className, status) ->
            AdNetworkStatus(
                AdNetworkMapper.map(className),
                if (status.initializationState == AdapterStatus.State.READY) AdNetworkState.READY else AdNetworkState.NOT_READY,
                status.description
            )
        }
}
