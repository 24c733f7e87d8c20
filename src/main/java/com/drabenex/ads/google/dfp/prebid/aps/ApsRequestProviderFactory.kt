/*
 * Sets up the Amazon ad SDK once per process when a subclass is constructed, then passes the app's
 * consent choice to it. If AdRegistration is already initialized nothing happens; otherwise it
 * registers the key, ties logging and test mode to the debug flag, sets the DFP MRAID policy and
 * maps consent.
 */
package com.drabenex.ads.google.dfp.prebid.aps

import android.content.Context
import com.amazon.device.ads.AdRegistration
import com.amazon.device.ads.MRAIDPolicy
import com.drabenex.ads.core.consent.ConsentManager
import com.drabenex.ads.core.consent.ConsentStatus

abstract class ApsRequestProviderFactory(
    apsDfpConfiguration: ApsDfpConfiguration,
    isDebug: Boolean,
    context: Context
) {

    init {
        // The SDK is given the application context, not the caller's context.
        val applicationContext = context.applicationContext
        initAps(apsDfpConfiguration, applicationContext, isDebug)
    }

    private fun initAps(
        configuration: ApsDfpConfiguration,
        context: Context,
        isDebug: Boolean
    ) {
        if (AdRegistration.isInitialized()) {
            return
        }

        AdRegistration.getInstance(configuration.key, context)
        AdRegistration.enableLogging(isDebug)
        AdRegistration.enableTesting(isDebug)
        AdRegistration.setMRAIDPolicy(MRAIDPolicy.DFP)

        setConsentStatus()
    }

    private fun setConsentStatus() {
        val status = ConsentManager.getStatus(ConsentStatus.NotRequired)
        // NotRequired is also the fallback given to getStatus, and then nothing is sent; otherwise
        // only PersonalizedAds maps to EXPLICIT_YES and every other status to EXPLICIT_NO.
        if (status != ConsentStatus.NotRequired) {
            val amazonStatus =
                if (status == ConsentStatus.PersonalizedAds)
                    AdRegistration.ConsentStatus.EXPLICIT_YES
                else
                    AdRegistration.ConsentStatus.EXPLICIT_NO

            AdRegistration.setCMPFlavor(AdRegistration.CMPFlavor.ADMOB_CMP)
            AdRegistration.setConsentStatus(amazonStatus)
        }
    }
}
