/*
 * Loads and shows AppLovin interstitials for one zone, keeping received ads in a queue that every
 * adapter instance shares. If the zone already has a queued ad, load reports success at once;
 * otherwise it asks the AppLovin ad service, and LoadListener enqueues whatever comes back.
 * Present dequeues one ad and shows it in an AppLovin dialog, and PresentListener forwards that
 * dialog's callbacks. Results go to listeners assigned from outside, so set them before calling
 * load or present.
 */
package com.drabenex.xmediator.mediation.applovin

import android.content.Context
import com.applovin.adview.AppLovinInterstitialAd
import com.applovin.sdk.AppLovinAd
import com.applovin.sdk.AppLovinAdClickListener
import com.applovin.sdk.AppLovinAdDisplayListener
import com.applovin.sdk.AppLovinAdLoadListener
import com.applovin.sdk.AppLovinSdk
import com.drabenex.xmediator.core.domain.interstitial.listeners.InterstitialLoadListener
import com.drabenex.xmediator.core.domain.interstitial.listeners.InterstitialPresentListener
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterPresentError
import com.drabenex.xmediator.mediation.applovin.utils.PreloadedAds
import java.lang.ref.WeakReference

internal class AppLovinInterstitialAdapter(
    private val applicationContext: Context,
    private val appLovinSdk: AppLovinSdk,
    private val loadParams: AppLovinParams.Load
) : InterstitialAdapter() {

    override var loadListener: InterstitialLoadListener? = null
    override var presentListener: InterstitialPresentListener? = null

    companion object {
        /**
         * Because it lives in the companion object, an ad loaded by one instance can be presented
         * by another instance with the same zone id.
         */
        private val preloadedAds = PreloadedAds()
    }

    override fun isReady(): Boolean = preloadedAds.hasAd(loadParams.zoneId)

    override fun load() {
        if (preloadedAds.hasAd(loadParams.zoneId)) {
            loadListener?.onLoaded()
        } else {
            appLovinSdk.adService.loadNextAdForZoneId(loadParams.zoneId, LoadListener())
        }
    }

    override fun present() {
        // Dequeueing removes the ad, so a second present with no new load fails with
        // NoLongerAvailable unless another ad for the zone is queued.
        val ad = preloadedAds.dequeueAd(loadParams.zoneId)
        if (ad != null) {
            showAndRender(ad)
        } else {
            presentListener?.onFailedToPresent(AdapterPresentError.NoLongerAvailable)
        }
    }

    override fun onDestroy() {
        // no-op
    }

    private fun showAndRender(appLovinAd: AppLovinAd) {
        val listener = PresentListener(this)
        val dialog = AppLovinInterstitialAd.create(appLovinSdk, applicationContext)
        dialog.setAdDisplayListener(listener)
        dialog.setAdClickListener(listener)
        dialog.showAndRender(appLovinAd)
    }

    inner class LoadListener : AppLovinAdLoadListener {
        override fun adReceived(appLovinAd: AppLovinAd) {
            preloadedAds.enqueueAd(loadParams.zoneId, appLovinAd)
            loadListener?.onLoaded()
        }

        override fun failedToReceiveAd(errorCode: Int) {
            loadListener?.onFailedToLoad(AdapterLoadError.RequestFailed(errorCode))
        }
    }

    internal class PresentListener(adapter: AppLovinInterstitialAdapter) :
        AppLovinAdDisplayListener,
        AppLovinAdClickListener {

        /**
         * The adapter is held weakly so the dialog's listeners do not keep it alive; once it is
         * collected, the callbacks are dropped without notice.
         */
        private val weakAdapter = WeakReference(adapter)

        private val adapter: AppLovinInterstitialAdapter?
            get() = weakAdapter.get()

        override fun adHidden(ad: AppLovinAd) {
            adapter?.presentListener?.onClosed()
        }

        override fun adDisplayed(ad: AppLovinAd) {
            adapter?.presentListener?.onOpened()
        }

        override fun adClicked(ad: AppLovinAd?) {
            adapter?.presentListener?.onClicked()
        }
    }
}
