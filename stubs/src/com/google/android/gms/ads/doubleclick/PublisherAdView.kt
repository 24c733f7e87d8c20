// Stand-in for Google Mobile Ads' PublisherAdView: a banner view that holds the ad's WebView.
package com.google.android.gms.ads.doubleclick

import android.content.Context
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.ResponseInfo
import java.util.UUID

class PublisherAdView(context: Context) : FrameLayout(context) {
    var adUnitId = ""
    var adListener: AdListener? = null
    var responseInfo: ResponseInfo? = null
        private set

    init {
        addView(WebView(context).apply { webViewClient = WebViewClient() })
    }

    fun loadAd(request: PublisherAdRequest) = answerLoad(adUnitId, adListener) { responseInfo = it }

    fun destroy() = removeAllViews()
}

/**
 * Every load is filled at once by AdMob's adapter; an empty ad unit fails (code 1, invalid request).
 */
internal fun answerLoad(adUnitId: String, listener: AdListener?, keep: (ResponseInfo) -> Unit) {
    if (adUnitId.isEmpty()) {
        listener?.onAdFailedToLoad(1)
    } else {
        keep(ResponseInfo(AdMobAdapter::class.java.name, UUID.randomUUID().toString()))
        listener?.onAdLoaded()
    }
}
