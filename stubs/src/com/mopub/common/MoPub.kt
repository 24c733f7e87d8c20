// Stand-in for MoPub's SDK set-up (com.mopub.common): initialization and its configuration.
package com.mopub.common

import android.content.Context

object MoPub {
    private var initialized = false

    fun isSdkInitialized() = initialized

    /**
     * Calls back at once; MoPub's SDK initializes asynchronously.
     */
    fun initializeSdk(context: Context, configuration: SdkConfiguration, listener: SdkInitializationListener) {
        initialized = true
        listener.onInitializationFinished()
    }
}

class SdkConfiguration private constructor() {
    class Builder(adUnitId: String) {
        fun build() = SdkConfiguration()
    }
}

interface SdkInitializationListener {
    fun onInitializationFinished()
}
