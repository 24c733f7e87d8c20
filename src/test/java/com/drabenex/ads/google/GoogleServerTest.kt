/*
 * Tests the Google/AdMob server support under Robolectric. It covers request merging, one-time APS
 * setup with mapped consent, tracking properties taken from ResponseInfo, readiness counted from
 * ready adapters, and an APS banner from preload to a WebView crash. server() builds an
 * AdmobServerSupport whose tracker appends to tracked, so the banner test can read the whole event
 * sequence. SDK classes used here keep state in static fields, so tests set those fields through
 * reflection before or after they depend on them.
 */
package com.drabenex.ads.google

import android.os.Bundle
import android.view.ViewGroup
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebView
import android.widget.FrameLayout
import com.amazon.device.ads.AdRegistration
import com.drabenex.ads.core.config.domain.AdSpaceConfiguration
import com.drabenex.ads.core.consent.ConsentManager
import com.drabenex.ads.core.consent.ConsentStatus
import com.drabenex.ads.core.space.domain.AdSpaceEventType.*
import com.drabenex.ads.core.space.domain.CustomSegmentProperties
import com.drabenex.ads.core.space.domain.EmbeddedAdTargetConfig
import com.drabenex.ads.core.space.domain.adapter.webview.WebViewToggles
import com.drabenex.ads.core.space.domain.tracking.TrackedEvent
import com.drabenex.ads.google.admob.AdmobServerSupport
import com.drabenex.ads.google.dfp.prebid.aps.ApsDfpConfiguration
import com.drabenex.ads.google.dfp.prebid.aps.BannerApsRequestProviderFactory
import com.drabenex.ads.google.dfp.prebid.aps.InterstitialApsRequestProviderFactory
import com.drabenex.ads.google.dfp.prebid.merger.BannerDfpRequestMerger
import com.drabenex.ads.google.dfp.prebid.merger.InterstitialDfpRequestMerger
import com.drabenex.ads.google.utils.googleCustomTrackingProperties
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.ResponseInfo
import com.google.android.gms.ads.doubleclick.PublisherAdRequest
import com.google.android.gms.ads.mediation.admob.AdMobExtras
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class GoogleServerTest {
    private val context = RuntimeEnvironment.getApplication()
    private val tracked = mutableListOf<TrackedEvent>()

    /**
     * Slot names are fixed; only the app key varies, which lets the APS test tell which factory's
     * configuration took effect.
     */
    private fun aps(key: String) = ApsDfpConfiguration(key, "banner-slot", "interstitial-slot")

    /**
     * expectedReady goes straight to AdmobServerSupport, and noAdapterInit is what its last lambda
     * returns.
     */
    private fun server(expectedReady: Int, noAdapterInit: Boolean) =
        AdmobServerSupport(context, { tracked += it }, aps("key"), expectedReady, false, { true }, { noAdapterInit })

    // The stand-ins keep their state in statics, which outlive a test.
    private fun reset(type: Class<*>, field: String, value: Any?) =
        type.getDeclaredField(field).apply { isAccessible = true }.set(null, value)

    @Test
    fun mergersKeepBothRequestsTargetingAndAdMobExtras() {
        // Each request carries its key in custom targeting, the AdMobAdapter extras bundle and
        // AdMobExtras. Merging "a" and "b" must keep both keys in all three places, for both
        // mergers.
        fun bundle(key: String) = Bundle().apply { putString(key, key) }
        fun request(key: String) = PublisherAdRequest.Builder()
            .addCustomTargeting(key, key)
            .addNetworkExtrasBundle(AdMobAdapter::class.java, bundle(key))
            .addNetworkExtras(AdMobExtras(bundle(key)))
            .build()
        listOf(BannerDfpRequestMerger(), InterstitialDfpRequestMerger()).forEach {
            val merged = it.merge(request("a"), request("b"))
            assertEquals(setOf("a", "b"), merged.customTargeting.keySet())
            assertEquals(setOf("a", "b"), merged.getNetworkExtrasBundle(AdMobAdapter::class.java)!!.keySet())
            assertEquals(setOf("a", "b"), merged.getNetworkExtras(AdMobExtras::class.java)!!.extras.keySet())
        }
    }

    @Test
    fun apsIsSetUpOnceWithTheMappedConsent() {
        mapOf(
            ConsentStatus.NotRequired to null,
            ConsentStatus.PersonalizedAds to AdRegistration.ConsentStatus.EXPLICIT_YES,
            ConsentStatus.NonPersonalizedAds to AdRegistration.ConsentStatus.EXPLICIT_NO
        ).forEach { (status, apsStatus) ->
            reset(AdRegistration::class.java, "appKey", null)
            reset(AdRegistration::class.java, "consentStatus", null)
            // ConsentManager.status is global and is read when each factory is built, so the
            // second factory sees PersonalizedAds.
            ConsentManager.status = status
            BannerApsRequestProviderFactory(aps("first"), true, context)
            ConsentManager.status = ConsentStatus.PersonalizedAds
            InterstitialApsRequestProviderFactory(aps("second"), false, context)
            assertEquals("first", AdRegistration.appKey)
            assertEquals(true, AdRegistration.testing)
            assertEquals(apsStatus, AdRegistration.consentStatus)
        }
    }

    @Test
    fun googleTrackingPropertiesDependOnTheEvent() {
        // The AdMob adapter class name maps to network "admob". LOADED gets network_raw, network
        // and creative_id, PREBID gets only creative_id, and REQUESTED gets no properties.
        val info = ResponseInfo("com.google.ads.mediation.admob.AdMobAdapter", "response")
        assertEquals(
            mapOf("network_raw" to info.mediationAdapterClassName, "network" to "admob", "creative_id" to "response"),
            googleCustomTrackingProperties(LOADED, info).get()
        )
        assertEquals(mapOf("creative_id" to "response"), googleCustomTrackingProperties(PREBID, info).get())
        assertEquals(emptyMap<String, Any>(), googleCustomTrackingProperties(REQUESTED, info).get())
    }

    @Test
    fun readyWhenEnoughAdaptersAreReady() {
        // Without adapter init only the SDK itself is READY.
        listOf(1 to true, 2 to false).forEach { (expectedReady, ready) ->
            val server = server(expectedReady, noAdapterInit = true)
            var answered: Boolean? = null
            server.init { answered = it }
            assertEquals(listOf(ready, ready), listOf(answered, server.isReady))
        }
        // Sets the MobileAds static flag back to true so later tests in the same JVM start from
        // that value.
        reset(MobileAds::class.java, "mediationAdapterInitialization", true)
    }

    @Test
    fun apsBannerIsAttachedWithWebViewCrashTracking() {
        // Global switch, turned on so the attached banner's WebView gets the crash-reporting
        // client and off again after the crash is sent.
        WebViewToggles.crashTrackingEnabled = true
        val group = FrameLayout(context)
        // Picks the first embedded factory that applies to the "aps_dfp" server.
        val space = server(1, false).createEmbeddedAdSpacesFactories().first { it.appliesFor("aps_dfp") }.create(
            EmbeddedAdTargetConfig(group),
            AdSpaceConfiguration("space", "Banner", "aps_dfp", "unit"),
            CustomSegmentProperties.emptySegmentProperties
        )
        space.preload()
        space.show()
        // View path: group, then its container, then the ad view, then the WebView, whose client
        // is the one installed while crash tracking was on.
        val webView = ((group.getChildAt(0) as ViewGroup).getChildAt(0) as ViewGroup).getChildAt(0) as WebView
        webView.webViewClient.onRenderProcessGone(webView, object : RenderProcessGoneDetail() {
            override fun didCrash() = true
            override fun rendererPriorityAtExit() = 0
        })
        WebViewToggles.crashTrackingEnabled = false
        // Request, prebid, load and impression come from the banner flow, then the crash; the load
        // event (index 2) carries network "admob".
        assertEquals(
            listOf("banner_request", "banner_prebid", "banner_load", "banner_impression", "tec_webview_crash"),
            tracked.map { it.name }
        )
        assertEquals("admob", tracked[2].properties["network"])
    }
}
