/*
 * Reports a caught throwable to whatever crash logging the host provides.
 */
package com.drabenex.ads.core.utils

fun interface CrashLogger {
    fun logError(throwable: Throwable)
}
