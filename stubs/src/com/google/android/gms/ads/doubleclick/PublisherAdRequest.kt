// Stand-in for Google Mobile Ads' PublisherAdRequest and its builder: custom targeting and network extras.
package com.google.android.gms.ads.doubleclick

import android.os.Bundle

class PublisherAdRequest private constructor(
    val customTargeting: Bundle,
    private val extrasBundles: Map<Class<*>, Bundle>,
    private val extras: Map<Class<*>, Any>
) {
    fun getNetworkExtrasBundle(adapterClass: Class<*>): Bundle? = extrasBundles[adapterClass]

    fun <T> getNetworkExtras(extrasClass: Class<T>): T? = extras[extrasClass]?.let(extrasClass::cast)

    class Builder {
        private val customTargeting = Bundle()
        private val extrasBundles = mutableMapOf<Class<*>, Bundle>()
        private val extras = mutableMapOf<Class<*>, Any>()

        fun addCustomTargeting(key: String, value: String) = apply { customTargeting.putString(key, value) }

        fun addNetworkExtrasBundle(adapterClass: Class<*>, bundle: Bundle) = apply { extrasBundles[adapterClass] = bundle }

        fun addNetworkExtras(networkExtras: Any) = apply { extras[networkExtras.javaClass] = networkExtras }

        fun build() = PublisherAdRequest(customTargeting, extrasBundles, extras)
    }
}
