/*
 * Runs XAdsInitializer end to end under Robolectric against a StubServer that serves a temporary
 * copy of stubs/server/data. start() builds the SDK with a tracking service recording into host
 * and userProperties and a second tracker recording every event into all, and returns once the
 * init callback fires. Tests change what the server returns by editing or deleting files in that
 * copy before calling start(). Work posted to the main looper runs only when the test idles it, so
 * idleUntil alternates idling with short sleeps to let network and callback work finish.
 */
package com.drabenex.builder

import android.app.Activity
import android.os.Looper
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.FrameLayout
import com.drabenex.ads.core.config.domain.AdSpaceConfiguration
import com.drabenex.ads.core.space.domain.AdSpace
import com.drabenex.ads.core.space.domain.AdStatus
import com.drabenex.ads.core.space.domain.EmbeddedAdTargetConfig
import com.drabenex.ads.core.space.domain.FullscreenAdTargetConfig
import com.drabenex.ads.core.space.domain.adapter.webview.WebViewClientWrapper
import com.drabenex.ads.core.space.domain.tracking.ExternalTrackingService
import com.drabenex.ads.core.space.domain.tracking.TrackedEvent
import com.drabenex.ads.core.space.infrastructure.adapter.MaxHeightFrameLayout
import com.drabenex.ads.google.admob.AdmobServerSupport
import com.drabenex.ads.google.dfp.prebid.aps.ApsDfpConfiguration
import com.drabenex.ads.manager.domain.AdManagerConfiguration
import com.drabenex.stubserver.StubServer
import com.drabenex.xads.xmediator.XMediatorServerSupport
import com.drabenex.xads.xmediator.tracking.WaterfallReportMapper
import com.drabenex.xmediator.core.delivery.XMediator
import com.drabenex.xmediator.core.domain.core.Duration
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.waterfall.entities.result.AdapterInformation
import com.drabenex.xmediator.core.domain.waterfall.entities.result.FailureReport
import com.drabenex.xmediator.core.domain.waterfall.entities.result.SuccessReport
import com.drabenex.xmediator.core.domain.waterfall.entities.result.WaterfallReport
import com.google.android.gms.ads.MobileAds
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.nio.file.Files

@RunWith(RobolectricTestRunner::class)
class XAdsInitializerTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * Fresh copy per test instance, so edits to tags.json or deleting admanager.json never touch
     * the stub sources.
     */
    private val data = Files.createTempDirectory("data").toFile().also { File("stubs/server/data").copyRecursively(it) }
    /**
     * Serves from the copy and is stopped after each test by stop().
     */
    private val server = StubServer(data.toPath())
    /**
     * Events that reach the host's ExternalTrackingService; all below gets every event through the
     * constructor lambda.
     */
    private val host = mutableListOf<TrackedEvent>()
    private val all = mutableListOf<TrackedEvent>()
    private var userProperties = emptyMap<String, Any>()
    /**
     * Counts init callbacks across every start() in a test instance.
     */
    private var callbacks = 0

    @After
    fun stop() = server.stop()

    private fun start(
        url: String = server.url(),
        default: AdManagerConfigurationsDefault = EmptyAdManagerConfigurationsDefault()
    ): XAdsInitializer {
        val external = object : ExternalTrackingService {
            override fun track(event: TrackedEvent) {
                host += event
            }

            override fun setUserProperties(properties: Map<String, Any>) {
                userProperties = properties
            }
        }
        // The user id, country and three URL suppliers are fixed, and all three URLs point at the
        // same url.
        val xAds = XAdsInitializer(
            activity.application,
            Suppliers({ "user" }, { mapOf("country" to "ES") }, { url }, { url }, { url }),
            XAdsConfigurations(
                AppConfiguration("app", "1.0"),
                ApsDfpConfiguration("key", "banner-slot", "interstitial-slot"),
                XMediatorConfiguration("app", url)
            ),
            external,
            { all += it },
            adManagerConfigurationsDefault = default
        )
        // Comparing with the count before this start makes a second start() in the same test wait
        // for its own callback. idleUntil gives up silently, so a missing callback shows only in
        // later assertions.
        val before = callbacks
        xAds.initialize(activity) { callbacks++ }
        idleUntil { callbacks > before }
        return xAds
    }

    /**
     * Replaces the whole "toggles" array in tags.json; for example toggles("a", "b") writes
     * "toggles": ["a","b"].
     */
    private fun toggles(vararg toggles: String) = File(data, "tags.json").run {
        writeText(readText().replace(Regex("\"toggles\": \\[[^]]*]"), toggles.joinToString(",", "\"toggles\": [", "]") { "\"$it\"" }))
    }

    /**
     * Returns once the space reports UNAVAILABLE, so tests begin from a configured space that has
     * not loaded yet.
     */
    private fun fullscreen(xAds: XAdsInitializer, name: String) =
        xAds.adProvider.fullscreen(FullscreenAdTargetConfig(activity), name).also { it.waitFor(AdStatus.UNAVAILABLE) }

    private fun AdSpace.waitFor(status: AdStatus) = idleUntil { status() == status }

    private fun AdSpace.preloadAndShow() {
        preload()
        waitFor(AdStatus.AVAILABLE)
        show()
        idle()
    }

    @Test
    fun initializeCallsBackAndTracksTheNetworkStatus() {
        start()
        // Exactly one callback, and the status event lists admob and mobileads as ready with
        // nothing not ready.
        assertEquals(1, callbacks)
        val status = all.single { it.name == "ad_network_status" }.properties
        assertEquals(setOf("admob", "mobileads"), status["ready"])
        assertEquals(emptySet<String>(), status["not_ready"])
        assertEquals("user", userProperties["ad_user_id"])
        assertEquals(server.url(), XMediator.baseUrl)
    }

    @Test
    fun notReadyNetworksGetAnErrorEventEach() {
        // With this toggle, admob counts as not ready and one ad_network_error is tracked for it.
        toggles("admob_no_adapter_init_enabled")
        start()
        // Right after start, the MobileAds static flag is set back to true so later tests are
        // unaffected.
        MobileAds::class.java.getDeclaredField("mediationAdapterInitialization").apply { isAccessible = true }.set(null, true)
        assertEquals(setOf("admob"), all.single { it.name == "ad_network_status" }.properties["not_ready"])
        assertEquals(
            mapOf("ad_network" to "admob", "description" to "Adapter initialization is disabled"),
            all.single { it.name == "ad_network_error" }.properties.filterKeys { !it.startsWith("network_") }
        )
    }

    @Test
    fun tagsFallBackToTheCachedCopyThenTheDefault() {
        // Tags come first from the API, then, with the server stopped, from the copy kept in the
        // "tags_configuration" preferences, and once those are cleared, from the default.
        start()
        assertTrue("api" in userProperties["tags_toggles"] as String)
        server.stop()
        start()
        assertTrue("cached" in userProperties["tags_toggles"] as String)
        activity.getSharedPreferences("tags_configuration", 0).edit().clear().commit()
        start()
        assertEquals("default", userProperties["tags_toggles"])
    }

    @Test
    fun interstitialShowsAndTheCappingRuleStopsTheThird() {
        // After two shows the space reports DISABLED, so a third show is refused by capping.
        val space = fullscreen(start(), "level_end")
        space.preloadAndShow()
        space.preloadAndShow()
        assertEquals(2, host.count { it.name == "interstitial_impression" })
        assertEquals(AdStatus.DISABLED, space.status())
    }

    @Test
    fun bannerLandsInItsViewGroupWithItsWebViewWrapped() {
        val xAds = start()
        val group = FrameLayout(activity)
        val banner = xAds.adProvider.embedded(EmbeddedAdTargetConfig(group), "bottom")
        banner.waitFor(AdStatus.UNAVAILABLE)
        banner.preloadAndShow()
        // View path: group, then MaxHeightFrameLayout, then the ad view, then the WebView.
        val frame = group.getChildAt(0) as MaxHeightFrameLayout
        val webView = (frame.getChildAt(0) as ViewGroup).getChildAt(0) as WebView
        assertTrue(webView.webViewClient is WebViewClientWrapper)
    }

    @Test
    fun hostGetsTheAllowedEventsAndTheByPassGetsAll() {
        fullscreen(start(), "level_end").preloadAndShow()
        // The host gets only these three events in this order, while interstitial_request reaches
        // only the all list.
        assertEquals(listOf("ad_network_status", "interstitial_load", "interstitial_impression"), host.map { it.name })
        assertTrue(all.any { it.name == "interstitial_request" })
        val load = host[1].properties
        // The load event names dfp as mediator, admob as the network, and the ready networks
        // joined by commas.
        assertEquals(listOf("dfp", "admob", "admob,mobileads"), listOf(load["mediator"], load["network"], load["network_ready"]))
    }

    @Test
    fun metricsServiceReceivesTheAllowedEvents() {
        fullscreen(start(), "level_end").preloadAndShow()
        // Waits until exactly two posts reach the stub metrics service; the regex takes each
        // post's "name" value.
        idleUntil { server.posts.size == 2 }
        assertEquals(
            setOf("interstitial_load", "interstitial_impression"),
            server.posts.map { Regex("\"name\":\"(\\w+)\"").find(it)!!.groupValues[1] }.toSet()
        )
        assertTrue(server.posts.all { "\"user_id\":\"user\"" in it })
    }

    @Test
    fun configurationComesFromTheServiceOrTheHostDefault() {
        // The stub admanager.json has 4 ad spaces. Once it is deleted, the configuration equals
        // the host default passed to start().
        assertEquals(4, runBlocking { start().getConfiguration() }.adSpaces.size)
        val default = AdManagerConfiguration(listOf(AdSpaceConfiguration("s", "Banner", "dfp", "id")), emptyList())
        File(data, "admanager.json").delete()
        val xAds = start(default = object : AdManagerConfigurationsDefault {
            override suspend fun get() = default
        })
        assertEquals(default, runBlocking { xAds.getConfiguration() })
    }

    @Test
    fun mediatedSpaceShowsThroughTheWaterfall() {
        fullscreen(start(), "mediated").preloadAndShow()
        val impression = host.single { it.name == "interstitial_impression" }.properties
        // The mediated space goes through xmediator, and the impression names googleads at
        // waterfall position 2.
        assertEquals(listOf("xmediator", "googleads", 2), listOf(impression["mediator"], impression["network"], impression["waterfall_position"]))
    }

    @Test
    fun serverListFollowsTheMediationToggle() {
        val factory = SupportedServersFactory(
            activity.application, ApsDfpConfiguration("k", "b", "i"), XMediatorConfiguration("app", "http://localhost:1/"), 1
        )
        // Maps the built list to classes. Only the last argument differs between the two calls,
        // and enabling it adds XMediatorServerSupport after AdmobServerSupport.
        val servers = { enabled: Boolean -> factory.buildServerList(activity, {}, { true }, { false }, enabled).map { it::class } }
        assertEquals(listOf(AdmobServerSupport::class), servers(false))
        assertEquals(listOf(AdmobServerSupport::class, XMediatorServerSupport::class), servers(true))
        // Building the list also points XMediator at the URL from XMediatorConfiguration.
        assertEquals("http://localhost:1/", XMediator.baseUrl)
    }

    @Test
    fun waterfallReportMapsErrorsAndLatencyInSeconds() {
        // Each name becomes a class name like com.x.XMediatorFyberMediationNetwork; the reports
        // below carry the names.
        fun info(name: String) = AdapterInformation(name, "com.x.XMediator${name}MediationNetwork", 1.5)
        // Failures: Fyber after 1500 ms with RequestFailed(3, "no_fill") and MoPub after 250 ms
        // with Timeout. Success: Facebook after 500 ms. Unused: AppLovin.
        val report = WaterfallReport(
            listOf(
                FailureReport(info("Fyber"), Duration.fromMilliseconds(1500), AdapterLoadError.RequestFailed(3, "no_fill")),
                FailureReport(info("MoPub"), Duration.fromMilliseconds(250), AdapterLoadError.Timeout)
            ),
            SuccessReport(info("Facebook"), Duration.fromMilliseconds(500)),
            listOf(info("AppLovin"))
        )
        val properties = WaterfallReportMapper().mapToCustomProperties(report).get()
        // Errors read "Name:NETWORK:code:message" or "Name:TIMEOUT". Latencies are seconds in
        // order failures, success, unused (0.0 for unused). The network is the success name in
        // lower case, and position 3 follows the two failures.
        assertEquals("Fyber:NETWORK:3:no_fill,MoPub:TIMEOUT", properties["waterfall_network_error"])
        assertEquals("1.5,0.25,0.5,0.0", properties["waterfall_network_latency"])
        assertEquals(listOf("facebook", 3), listOf(properties["network"], properties["waterfall_position"]))
    }

    /**
     * At most 500 rounds of idling plus 10 ms sleep; once done() holds the rest of the rounds do
     * nothing, and nothing fails on timeout.
     */
    private fun idleUntil(done: () -> Boolean) = repeat(500) {
        if (!done()) {
            idle()
            Thread.sleep(10)
        }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
}
