/*
 * Parses the network params for a Google interstitial load: ad_unit_id is required, and test
 * defaults to false when absent. toBoolean ignores case and treats any other text as false, so
 * "TRUE" gives true and "yes" gives false.
 */
package com.drabenex.xmediator.google_ads

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError

object GoogleParams {

    data class Load(val adUnitId: String, val isTest: Boolean)

    fun createLoadParams(params: Map<String, String>): Either<AdapterLoadError.InvalidConfiguration, Load> =
        params["ad_unit_id"]
            ?.let { Load(it, params["test"]?.toBoolean() ?: false).success() }
            ?: error(AdapterLoadError.InvalidConfiguration)
}
