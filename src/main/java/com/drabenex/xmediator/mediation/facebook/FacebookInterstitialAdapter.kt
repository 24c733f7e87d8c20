/*
 * Wraps one Audience Network interstitial so the mediation layer can load, check, show and release
 * it. The ad object is created with the adapter. load() attaches one SDK listener that forwards
 * clicks, dismissals, loads and impressions to whichever of loadListener or presentListener is
 * set. Errors go to the load side or the present side depending on isLoading(), so the caller must
 * assign presentListener only when moving to presentation.
 */
package com.drabenex.xmediator.mediation.facebook

import android.content.Context

import com.drabenex.xmediator.core.domain.interstitial.listeners.InterstitialLoadListener
import com.drabenex.xmediator.core.domain.interstitial.listeners.InterstitialPresentListener
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterPresentError
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.InterstitialAd
import com.facebook.ads.InterstitialAdListener

class FacebookInterstitialAdapter(
    applicationContext: Context,
    loadParams: FacebookParams.Load
) : InterstitialAdapter() {
    override var presentListener: InterstitialPresentListener? = null
    override var loadListener: InterstitialLoadListener? = null

    /**
     * Created at construction, so each adapter instance is bound to exactly one placement taken
     * from loadParams.placementId.
     */
    private val interstitialAd = InterstitialAd(applicationContext, loadParams.placementId)

    override fun isReady(): Boolean {
        // Both flags are checked because a loaded ad can still be invalidated by the SDK, and that
        // ad must not count as ready.
        return interstitialAd.isAdLoaded && !interstitialAd.isAdInvalidated
    }

    override fun load() {
        interstitialAd.loadAd(
            interstitialAd.buildLoadAdConfig()
                .withAdListener(object : InterstitialAdListener {
                    override fun onAdClicked(ad: Ad) {
                        presentListener?.onClicked()
                    }

                    override fun onInterstitialDismissed(ad: Ad) {
                        presentListener?.onClosed()
                    }

                    override fun onError(ad: Ad, adError: AdError) {
                        // For example, with only loadListener set an error is a load failure. Once
                        // presentListener is assigned, every error becomes a presentation failure,
                        // even if loading had not finished.
                        if (isLoading()) {
                            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(adError.errorCode))
                        } else {
                            presentListener?.onFailedToPresent(AdapterPresentError.PresentFailed(adError.errorCode))
                        }
                    }

                    override fun onAdLoaded(ad: Ad) {
                        loadListener?.onLoaded()
                    }

                    // onOpened is driven by the impression callback rather than
                    // onInterstitialDisplayed.
                    override fun onLoggingImpression(ad: Ad) {
                        presentListener?.onOpened()
                    }

                    override fun onInterstitialDisplayed(ad: Ad) {
                        // do nothing
                    }
                }).build()
        )
    }

    override fun present() {
        interstitialAd.show()
    }

    override fun onDestroy() {
        interstitialAd.destroy()
    }

    private fun isLoading(): Boolean {
        // True only while a load listener exists and no present listener has been set yet.
        return presentListener == null && loadListener != null
    }
}
