/*
 * Adapter-level errors. Load failures cover class name, configuration, initialization, timeout and
 * a network request code; present failures cover an ad no longer available or a network code.
 */
package com.drabenex.xmediator.core.domain.mediation.errors

sealed class AdapterLoadError {
    data object InvalidClassname : AdapterLoadError()
    data object InvalidConfiguration : AdapterLoadError()
    data object Initialization : AdapterLoadError()
    data object Timeout : AdapterLoadError()
    data class RequestFailed(val adapterCode: Int, val errorName: String? = null) : AdapterLoadError()
}

sealed class AdapterPresentError {
    data object NoLongerAvailable : AdapterPresentError()
    data class PresentFailed(val adapterCode: Int) : AdapterPresentError()
}
