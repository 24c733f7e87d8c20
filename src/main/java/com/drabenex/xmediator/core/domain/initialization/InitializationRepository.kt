/*
 * Contract for fetching each network's initialization configuration for an app; a failed request
 * yields its HttpError instead of throwing.
 */
package com.drabenex.xmediator.core.domain.initialization

import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.HttpError
import com.drabenex.xmediator.core.domain.initialization.entities.InitConfiguration
import com.drabenex.xmediator.core.domain.initialization.entities.InitRequest

internal interface InitializationRepository {
    suspend fun find(initRequest: InitRequest): Either<HttpError, List<InitConfiguration>>
}
