// Stand-in for AppLovin's AppLovinInterstitialAd: the dialog that shows a loaded ad.
package com.applovin.adview

import android.content.Context
import com.applovin.sdk.AppLovinAd
import com.applovin.sdk.AppLovinAdClickListener
import com.applovin.sdk.AppLovinAdDisplayListener
import com.applovin.sdk.AppLovinSdk

class AppLovinInterstitialAd private constructor() {
    private var displayListener: AppLovinAdDisplayListener? = null

    fun setAdDisplayListener(listener: AppLovinAdDisplayListener) {
        displayListener = listener
    }

    fun setAdClickListener(listener: AppLovinAdClickListener) = Unit

    /**
     * Calls adDisplayed and adHidden at once, showing nothing, unlike AppLovin, which hides on
     * user close.
     */
    fun showAndRender(ad: AppLovinAd) {
        displayListener?.adDisplayed(ad)
        displayListener?.adHidden(ad)
    }

    companion object {
        fun create(sdk: AppLovinSdk, context: Context) = AppLovinInterstitialAd()
    }
}
