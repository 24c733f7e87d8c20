/*
 * Public entry point that builds an Interstitial for an ad unit through the shared XMediator main
 * component. Test and verbose default to false.
 */
package com.drabenex.xmediator.core.delivery

import android.app.Activity

import com.drabenex.xmediator.core.domain.interstitial.Interstitial

class InterstitialFactory {

    companion object {
        fun create(
            activity: Activity,
            adunitId: String,
            test: Boolean = false,
            verbose: Boolean = false
        ): Interstitial = XMediator.mainComponent.createInterstitialComponent(activity, adunitId, test, verbose).createInterstitial()
    }
}
