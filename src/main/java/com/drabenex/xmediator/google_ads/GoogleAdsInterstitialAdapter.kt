/*
 * Adapts the Google Mobile Ads interstitial to the adapter contract. One AdListener, registered at
 * construction, turns SDK events into load and present listener calls. Each event reads the
 * listener property at the moment it fires, so once the loader clears loadListener, later load
 * events are dropped.
 */
package com.drabenex.xmediator.google_ads

import android.content.Context
import com.drabenex.xmediator.core.domain.interstitial.listeners.InterstitialLoadListener
import com.drabenex.xmediator.core.domain.interstitial.listeners.InterstitialPresentListener
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.InterstitialAd

internal class GoogleAdsInterstitialAdapter(
    loadParams: GoogleParams.Load,
    context: Context
) : InterstitialAdapter() {

    override var loadListener: InterstitialLoadListener? = null
    override var presentListener: InterstitialPresentListener? = null

    /**
     * Created in the constructor, so the ad unit id is fixed for this adapter's lifetime and
     * another unit needs a new adapter.
     */
    private val interstitialAd = InterstitialAd(context).apply {
        setAdUnitId(loadParams.adUnitId)
        setAdListener(object : AdListener() {
            override fun onAdLoaded() { loadListener?.onLoaded() }
            override fun onAdOpened() { presentListener?.onOpened() }
            override fun onAdClicked() { presentListener?.onClicked() }
            override fun onAdClosed() { presentListener?.onClosed() }

            // The SDK's integer error code becomes RequestFailed's adapterCode, with no error
            // name.
            override fun onAdFailedToLoad(errorCode: Int) {
                loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(errorCode))
            }
        })
    }

    /**
     * Reports the SDK's own loaded state rather than tracking it here.
     */
    override fun isReady() = interstitialAd.isLoaded

    override fun load() {
        interstitialAd.loadAd(AdRequest.Builder().build())
    }

    override fun present() {
        interstitialAd.show()
    }

    override fun onDestroy() {
        // no-op
    }
}
