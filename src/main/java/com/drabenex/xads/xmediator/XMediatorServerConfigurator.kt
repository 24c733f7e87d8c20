package com.drabenex.xads.xmediator

/** Settings copied from the host's XMediatorConfiguration. */
class XMediatorServerConfigurator {
    var test = false

    fun applyFullscreenConfiguration(factory: XMediatorFullscreenAdAdapterFactory) =
        factory.also { it.test = test }
}
