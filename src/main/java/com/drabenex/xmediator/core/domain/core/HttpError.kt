package com.drabenex.xmediator.core.domain.core

/**
 * The response code, null when no response came.
 */
data class HttpError(val code: Int?)
