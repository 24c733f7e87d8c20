// Stand-in for Amazon APS' AdRegistration and MRAIDPolicy: the process-wide SDK set-up (app key, debug flags, consent).
package com.amazon.device.ads

import android.content.Context

enum class MRAIDPolicy { DFP }

object AdRegistration {
    enum class ConsentStatus { EXPLICIT_YES, EXPLICIT_NO }
    enum class CMPFlavor { ADMOB_CMP }

    var appKey: String? = null
        private set
    var logging = false
        private set
    var testing = false
        private set
    var mraidPolicy: MRAIDPolicy? = null
        private set
    var cmpFlavor: CMPFlavor? = null
        private set
    var consentStatus: ConsentStatus? = null
        private set

    /**
     * The context is ignored and only the key is stored, unlike the APS SDK, which initializes
     * itself here.
     */
    fun getInstance(appKey: String, context: Context) = apply { this.appKey = appKey }

    fun isInitialized() = appKey != null

    fun enableLogging(enabled: Boolean) { logging = enabled }

    fun enableTesting(enabled: Boolean) { testing = enabled }

    fun setMRAIDPolicy(policy: MRAIDPolicy) { mraidPolicy = policy }

    fun setCMPFlavor(flavor: CMPFlavor) { cmpFlavor = flavor }

    fun setConsentStatus(status: ConsentStatus) { consentStatus = status }
}
