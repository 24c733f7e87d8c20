/*
 * Aliases the core CrashLogger here and gives one that writes each error to AdsLogger.
 */
package com.drabenex.ads.metrics.domain

import com.drabenex.ads.core.utils.AdsLogger

typealias CrashLogger = com.drabenex.ads.core.utils.CrashLogger

class LocalCrashLogger : CrashLogger {
    override fun logError(throwable: Throwable) {
        AdsLogger.error("CrashLogger", throwable.message ?: throwable.toString(), throwable)
    }
}
