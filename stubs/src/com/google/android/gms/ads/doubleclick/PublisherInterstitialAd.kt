// Stand-in for Google Mobile Ads' PublisherInterstitialAd: loads at once, and a show opens then closes.
package com.google.android.gms.ads.doubleclick

import android.content.Context
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.ResponseInfo

class PublisherInterstitialAd(context: Context) {
    var adUnitId = ""
    var adListener: AdListener? = null
    var responseInfo: ResponseInfo? = null
        private set
    var isLoaded = false
        private set

    fun loadAd(request: PublisherAdRequest) = answerLoad(adUnitId, adListener) {
        responseInfo = it
        isLoaded = true
    }

    fun show() {
        if (!isLoaded) return
        isLoaded = false
        adListener?.onAdOpened()
        adListener?.onAdClosed()
    }
}
