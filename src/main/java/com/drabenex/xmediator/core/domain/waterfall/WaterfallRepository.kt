/*
 * Contract for fetching the adapter configurations for one ad request; a failed request yields its
 * HttpError instead of throwing.
 */
package com.drabenex.xmediator.core.domain.waterfall

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.HttpError
import com.drabenex.xmediator.core.domain.waterfall.entities.request.WaterfallAdapterConfiguration
import com.drabenex.xmediator.core.domain.waterfall.entities.request.WaterfallRequest

internal interface WaterfallRepository {
    suspend fun find(waterfallRequest: WaterfallRequest): Either<HttpError, List<WaterfallAdapterConfiguration>>
}
