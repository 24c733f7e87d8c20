/*
 * Tests event tracking and WebView handling under Robolectric. The tests cover Tracker's event
 * naming and property prefixing, CachedAdMediatorStatus expiry, how WebViewFixer wraps the client
 * and reports renderer crashes, and how a banner is attached in a MaxHeightFrameLayout. Each test
 * feeds events or WebView callbacks straight in and compares what was recorded in plain lists.
 * WebViewToggles.crashTrackingEnabled is a global switch, so the banner test turns it off again
 * after attaching.
 */
package com.drabenex.ads.core

import android.app.Activity
import android.net.Uri
import android.view.View.MeasureSpec
import android.webkit.RenderProcessGoneDetail
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import com.drabenex.ads.core.config.domain.AdSpaceConfiguration
import com.drabenex.ads.core.space.*
import com.drabenex.ads.core.space.domain.*
import com.drabenex.ads.core.space.domain.AdSpaceEventType.*
import com.drabenex.ads.core.space.domain.adapter.BannerViewHandler
import com.drabenex.ads.core.space.domain.adapter.webview.*
import com.drabenex.ads.core.space.domain.tracking.*
import com.drabenex.ads.core.space.infrastructure.adapter.MaxHeightFrameLayout
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TrackingTest {
    /**
     * One activity per test instance, used as the context of every view built here.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

    // Android gives a new WebView a default client; Robolectric gives none.
    private fun webView() = WebView(activity).apply { webViewClient = WebViewClient() }

    @Test
    fun trackerNamesEventsAndPrefixesAppProperties() {
        val tracked = mutableListOf<TrackedEvent>()
        // Tracker built from a lambda, so every TrackedEvent it emits lands in tracked.
        val tracker = Tracker { tracked += it }
        val config = AdSpaceConfiguration("space", "Banner", "dfp", "unit")
        fun failShow(reason: Any) = AdSpaceEvent(FAILED_SHOW, config, CustomTrackingProperties.from(mapOf("reason" to reason)))
        val app = CustomTrackingProperties.from(mapOf("level" to 3, "aps_Prebid_CPM" to 1.5))
        // LOADED maps to banner_load and FAILED_SHOW with reason "not_ready" to banner_not_ready.
        // Any other reason, even the number 7, maps to banner_fail_to_show, and SHOW emits
        // nothing, so these five events yield four names.
        listOf(AdSpaceEvent(LOADED, config, app), failShow("not_ready"), failShow("mediator"), failShow(7), AdSpaceEvent(SHOW, config))
            .forEach(tracker::notify)
        tracker.notifyWebViewCrash(RendererCrashEvent("out_of_memory", "webview", null))
        assertEquals(
            listOf("banner_load", "banner_not_ready", "banner_fail_to_show", "banner_fail_to_show", "tec_webview_crash"),
            tracked.map { it.name }
        )
        // App keys gain an app_ prefix (level becomes app_level) but aps_Prebid_CPM keeps its
        // name; the remaining four keys come from the tracker itself.
        assertEquals(setOf("app_level", "aps_Prebid_CPM", "mediator", "adunit_id", "type", "sdk_version"), tracked[0].properties.keys)
        // The crash event carries only reason and webview package; the null third argument adds no
        // key.
        assertEquals(mapOf("reason" to "out_of_memory", "webview_package" to "webview"), tracked.last().properties)
    }

    @Test
    fun cachedMediatorStatusIsKeptForItsTimeToLive() {
        var now = 0L
        var state = AdNetworkState.READY
        val status = CachedAdMediatorStatus(object : AdMediatorStatus {
            override val networksStatus get() = listOf(AdNetworkStatus("network", state))
        }, InMemoryAdNetworkStatusRepository(), 100, { now })
        // This first read caches READY at time 0. At 99 the cached READY still comes back although
        // the source changed. At 100 (0 + 100) it is read again, so an entry expires exactly when
        // its age reaches the TTL.
        status.networksStatus
        state = AdNetworkState.NOT_READY
        now = 99
        assertEquals(AdNetworkState.READY, status.networksStatus[0].state)
        now = 100
        assertEquals(AdNetworkState.NOT_READY, status.networksStatus[0].state)
    }

    @Test
    fun webViewFixerWrapsOnceAndReportsCrashes() {
        val reasons = mutableListOf<String>()
        val webView = webView()
        // The first install swaps in a WebViewClientWrapper. The second install keeps that same
        // wrapper, and its listener never fires, since "replaced" never appears in reasons.
        WebViewFixer.install(webView) { reasons += it.reason }
        val wrapper = webView.webViewClient as WebViewClientWrapper
        WebViewFixer.install(webView) { reasons += "replaced" }
        assertSame(wrapper, webView.webViewClient)
        // didCrash true is reported as "internal_error" and false as "out_of_memory", in that
        // order.
        listOf(true, false).forEach { crashed ->
            wrapper.onRenderProcessGone(webView, object : RenderProcessGoneDetail() {
                override fun didCrash() = crashed
                override fun rendererPriorityAtExit() = 0
            })
        }
        assertEquals(listOf("internal_error", "out_of_memory"), reasons)
    }

    @Test
    fun wrappedClientStillGetsRequestBasedLinkAndErrorCallbacks() {
        val seen = mutableListOf<String>()
        val webView = WebView(activity).apply {
            webViewClient = object : WebViewClient() {
                override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?) = true.also { seen += "link" }
                override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) { seen += "error" }
                override fun onReceivedHttpError(view: WebView?, request: WebResourceRequest?, errorResponse: WebResourceResponse?) { seen += "http" }
            }
        }
        // After wrapping, request-based link and error callbacks must still reach the wrapped
        // client's overrides, and the link override's true result must come back.
        WebViewFixer.install(webView) {}
        // Minimal request; the wrapper only needs to pass it through to the wrapped client.
        val request = object : WebResourceRequest {
            override fun getUrl() = Uri.parse("https://ads.test/click")
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = true
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        val client = webView.webViewClient
        assertTrue(client.shouldOverrideUrlLoading(webView, request))
        client.onReceivedError(webView, request, null)
        client.onReceivedHttpError(webView, request, null)
        assertEquals(listOf("link", "error", "http"), seen)
    }

    @Test
    fun bannerLandsInAMaxHeightFrameLayoutWithWrappedWebViews() {
        // Turned on so safeAttachAd wraps the WebViews inside the ad; it is global, so it is
        // switched off right after.
        WebViewToggles.crashTrackingEnabled = true
        val target = FrameLayout(activity)
        val webView = webView()
        // minimumHeight 1000 exceeds the banner height, so the measurement below shows the
        // container capping it.
        val ad = FrameLayout(activity).apply { minimumHeight = 1000; addView(webView) }
        BannerViewHandler().apply {
            setCurrentAd(ad)
            setCurrentTarget(EmbeddedAdTargetConfig(target))
            safeAttachAd()
        }
        WebViewToggles.crashTrackingEnabled = false
        // The ad is attached inside a MaxHeightFrameLayout, the first child of the target.
        // Measured with no limit, that container is still exactly R.dimen.banner_height tall.
        val container = target.getChildAt(0) as MaxHeightFrameLayout
        val unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
        container.measure(unspecified, unspecified)
        assertEquals(activity.resources.getDimensionPixelSize(R.dimen.banner_height), container.measuredHeight)
        assertTrue(webView.webViewClient is WebViewClientWrapper)
    }
}
