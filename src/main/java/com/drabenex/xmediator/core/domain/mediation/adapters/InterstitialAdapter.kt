/*
 * Base contract each network adapter implements: load reports through loadListener, present
 * reports through presentListener, and onDestroy releases the network's resources. Both listeners
 * are mutable so callers can swap them between phases.
 */
package com.drabenex.xmediator.core.domain.mediation.adapters

import com.drabenex.xmediator.core.domain.interstitial.listeners.InterstitialLoadListener
import com.drabenex.xmediator.core.domain.interstitial.listeners.InterstitialPresentListener

abstract class InterstitialAdapter {
    abstract var loadListener: InterstitialLoadListener?
    abstract var presentListener: InterstitialPresentListener?

    abstract fun isReady(): Boolean

    abstract fun load()

    abstract fun present()

    abstract fun onDestroy()
}
