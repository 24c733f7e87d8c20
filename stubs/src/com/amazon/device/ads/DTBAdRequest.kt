// Stand-in for Amazon APS' bid request (DTBAdRequest), its callback and its response.
package com.amazon.device.ads

import java.util.UUID

class DTBAdRequest(private val slotUuid: String) {
    /**
     * Bids at once; an empty slot, or an SDK not yet set up, fails.
     */
    fun loadAd(callback: DTBAdCallback) {
        if (slotUuid.isEmpty() || !AdRegistration.isInitialized()) {
            callback.onFailure("No bid for slot '$slotUuid'")
        } else {
            callback.onSuccess(DTBAdResponse(mapOf("amzn_b" to UUID.randomUUID().toString(), "amznslots" to slotUuid)))
        }
    }
}

interface DTBAdCallback {
    fun onSuccess(response: DTBAdResponse)
    fun onFailure(error: String)
}

/**
 * customParams are the bid's key-values for the ad server's custom targeting.
 */
class DTBAdResponse(val customParams: Map<String, String>)
