/*
 * Connects Google Mobile Ads to the mediation layer. It always reports itself as initialized, and
 * initialize succeeds without doing any work. When an interstitial adapter is created, the params
 * are parsed, the test-mode device list is written into the process-wide MobileAds request
 * configuration, and the parsed params are wrapped in a GoogleAdsInterstitialAdapter. Each adapter
 * creation replaces the test devices that the previous one set.
 */
package com.drabenex.xmediator.google_ads

import android.app.Activity
import android.content.Context
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.flatMap
import com.drabenex.xmediator.core.domain.core.map
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.MediationNetwork
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.utils.DeviceInformation
import com.google.android.gms.ads.MobileAds

class XMediatorGoogleAdsMediationNetwork : MediationNetwork {

    override suspend fun isInitialized(applicationContext: Context): Boolean {
        return true
    }

    override suspend fun initialize(
        params: Map<String, String>,
        applicationContext: Context
    ): Either<AdapterLoadError.InvalidConfiguration, Unit> {
        return Unit.success()
    }

    override suspend fun createInterstitialAdapter(
        params: Map<String, String>,
        applicationContext: Context,
        activity: Activity
    ): Either<AdapterLoadError.InvalidConfiguration, InterstitialAdapter> =
        GoogleParams.createLoadParams(params).flatMap { loadParams ->
            setTestMode(loadParams.isTest, applicationContext)
            Unit.success().map {
                loadParams
            }
        }.map { loadParams -> GoogleAdsInterstitialAdapter(loadParams, applicationContext) }

    private fun setTestMode(
        isTest: Boolean,
        context: Context
    ) {
        // Stays empty outside test mode, which clears any previously set test devices
        val testDeviceIds = mutableListOf<String>()
        if (isTest) {
            testDeviceIds.addAll(
                listOf(
                    "B3EEABB8EE11C2BE770B684D95219ECB",
                    DeviceInformation(context).getDeviceId()
                )
            )
        }
        // The builder starts from the current configuration, so other settings stay in place and
        // only the test device list is replaced.
        val requestConfiguration =
            MobileAds.getRequestConfiguration().toBuilder()
                .setTestDeviceIds(testDeviceIds)
                .build()
        MobileAds.setRequestConfiguration(requestConfiguration)
    }
}
