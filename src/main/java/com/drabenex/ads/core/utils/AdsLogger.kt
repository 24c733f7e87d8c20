/*
 * Writes to the platform log. info and error always write, while debug lines appear only once the
 * debug flag is set.
 */
package com.drabenex.ads.core.utils

import android.util.Log

object AdsLogger {
    var debug = false

    fun info(tag: String, message: String) {
        Log.i(tag, message)
    }

    fun debug(tag: String, message: String) {
        if (debug) Log.d(tag, message)
    }

    fun error(tag: String, message: String, throwable: Throwable? = null) {
        Log.e(tag, message, throwable)
    }
}
