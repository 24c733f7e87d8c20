/*
 * Robolectric tests of the mediation core: XMediator start-up and interstitial loading against a
 * StubServer on its default data folder, each network wrapper's initialize and adapter contract,
 * Initialize and ResolveWaterfall with in-memory repositories, AdapterLoader's timeout, Facebook
 * param parsing and AppLovin's per-zone ad queue. Events records every listener callback as a
 * string, so tests assert the exact sequence of callbacks. Calls through XMediator and
 * InterstitialFactory complete asynchronously, so idleUntil pumps the main looper until a result
 * shows, while the direct coroutine tests run on Dispatchers.Unconfined inside runBlocking.
 */
package com.drabenex.xmediator

import android.app.Activity
import android.content.Context
import android.os.Looper
import com.applovin.sdk.AppLovinAd
import com.drabenex.stubserver.StubServer
import com.drabenex.xmediator.core.delivery.InterstitialFactory
import com.drabenex.xmediator.core.delivery.XMediator
import com.drabenex.xmediator.core.domain.core.Either
import com.drabenex.xmediator.core.domain.core.HttpError
import com.drabenex.xmediator.core.domain.core.error
import com.drabenex.xmediator.core.domain.core.success
import com.drabenex.xmediator.core.domain.initialization.Initialize
import com.drabenex.xmediator.core.domain.initialization.InitializationRepository
import com.drabenex.xmediator.core.domain.initialization.entities.InitConfiguration
import com.drabenex.xmediator.core.domain.initialization.entities.InitRequest
import com.drabenex.xmediator.core.domain.initialization.entities.InitResult
import com.drabenex.xmediator.core.domain.initialization.entities.NetworkInitResult
import com.drabenex.xmediator.core.domain.interstitial.Interstitial
import com.drabenex.xmediator.core.domain.interstitial.errors.InterstitialLoadError
import com.drabenex.xmediator.core.domain.interstitial.errors.InterstitialPresentError
import com.drabenex.xmediator.core.domain.interstitial.listeners.InterstitialListener
import com.drabenex.xmediator.core.domain.interstitial.listeners.InterstitialLoadListener
import com.drabenex.xmediator.core.domain.interstitial.listeners.InterstitialPresentListener
import com.drabenex.xmediator.core.domain.mediation.CachingMediationNetworkWrapperProvider
import com.drabenex.xmediator.core.domain.mediation.MediationNetwork
import com.drabenex.xmediator.core.domain.mediation.MediationNetworkWrapperFactory
import com.drabenex.xmediator.core.domain.mediation.adapters.InterstitialAdapter
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterLoadError.InvalidConfiguration
import com.drabenex.xmediator.core.domain.mediation.errors.AdapterPresentError
import com.drabenex.xmediator.core.domain.waterfall.WaterfallRepository
import com.drabenex.xmediator.core.domain.waterfall.actions.AdapterLoader
import com.drabenex.xmediator.core.domain.waterfall.actions.ResolveWaterfall
import com.drabenex.xmediator.core.domain.waterfall.entities.request.WaterfallAdapterConfiguration
import com.drabenex.xmediator.core.domain.waterfall.entities.request.WaterfallRequest
import com.drabenex.xmediator.core.infrastructure.providers.ReflectingMediationNetworkProvider
import com.drabenex.xmediator.core.utils.CoroutineDispatchers
import com.drabenex.xmediator.google_ads.XMediatorGoogleAdsMediationNetwork
import com.drabenex.xmediator.mediation.applovin.XMediatorAppLovinMediationNetwork
import com.drabenex.xmediator.mediation.applovin.utils.PreloadedAds
import com.drabenex.xmediator.mediation.facebook.FacebookParams
import com.drabenex.xmediator.mediation.facebook.XMediatorFacebookMediationNetwork
import com.drabenex.xmediator.mediation.facebook.createInitParams
import com.drabenex.xmediator.mediation.facebook.createLoadParams
import com.drabenex.xmediator.mediation.fyber.XMediatorFyberMediationNetwork
import com.drabenex.xmediator.mediation.mopub.XMediatorMoPubMediationNetwork
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog

@RunWith(RobolectricTestRunner::class)
class XMediatorTest {
    private val server = StubServer()
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val context: Context = activity.application
    private val events = Events()
    /**
     * The same Unconfined dispatcher fills all three slots, so coroutines started by the provider
     * and loader begin in the calling thread and the runBlocking tests need no looper pumping.
     */
    private val unconfined = Dispatchers.Unconfined.let { CoroutineDispatchers(it, it, it) }
    /**
     * Networks are found by class name through reflection, which is why an unknown class name
     * fails as InvalidClassname in the tests below.
     */
    private val provider = CachingMediationNetworkWrapperProvider(
        ReflectingMediationNetworkProvider(), MediationNetworkWrapperFactory(unconfined)
    )

    @After
    fun stop() = server.stop()

    @Test
    fun initializeMediationNetworksInitializesTheNamedNetworks() {
        XMediator.baseUrl = server.url()
        XMediator.initialize(context, "app")
        var calledBack = false
        XMediator.initializeMediationNetworks { calledBack = true }
        // The callback comes from asynchronous work, so the main looper is pumped until it fires.
        idleUntil { calledBack }

        val names = listOf("google_ads", "facebook", "applovin", "fyber", "mopub")
        val initResult = InitResult(names.map { NetworkInitResult.Success(it) }, emptyList())
        // Matched on the log line's ending, which holds the data-class text of InitResult, so
        // names and their order must equal the served configuration.
        assertTrue(ShadowLog.getLogsForTag("XMediator").any { it.msg.endsWith("$initResult)") })
    }

    @Test
    fun waterfallPresentsTheFirstNetworkThatLoads() {
        val interstitial = loadInterstitial()
        // Loading stops at the first network that loads: facebook fails with 1001, google_ads
        // loads, and the three after it are reported as unused.
        assertEquals(listOf("loaded"), events)
        assertTrue(interstitial.isReady())
        val report = interstitial.getWaterfallReport()!!
        assertEquals(
            listOf("facebook" to AdapterLoadError.RequestFailed(1001)),
            report.failures.map { it.information.name to it.adapterLoadError }
        )
        assertEquals("google_ads", report.success?.information?.name)
        assertEquals(listOf("applovin", "fyber", "mopub"), report.unused.map { it.name })
        // Presenting calls back with opened then closed with no looper pumping.
        interstitial.present()
        assertEquals(listOf("loaded", "opened", "closed"), events)
    }

    @Test
    fun eachNetworkBuildsAWorkingAdapterFromItsParams() = runBlocking {
        val networks = listOf(
            XMediatorGoogleAdsMediationNetwork() to mapOf("ad_unit_id" to "g", "test" to "true"),
            XMediatorFacebookMediationNetwork() to mapOf("placement_id" to "p", "placement_ids" to "p"),
            XMediatorAppLovinMediationNetwork() to mapOf("sdk_key" to "k", "zone_id" to "z"),
            XMediatorFyberMediationNetwork() to mapOf("app_id" to "a", "spot_id" to "s"),
            XMediatorMoPubMediationNetwork() to mapOf("ad_unit_id" to "m", "test" to "true")
        )
        for ((network, params) in networks) {
            // events is one list shared by all five networks, so it is emptied before each.
            events.clear()
            assertEquals(success(Unit), network.initialize(params, context))
            // The cast throws if a network rejects its params, failing the test there.
            val adapter = (network.createInterstitialAdapter(params, context, activity) as Either.Success).value
            // Events serves as both listeners, so load and present callbacks land in one list.
            adapter.loadListener = events
            adapter.presentListener = events
            adapter.load()
            assertTrue(adapter.isReady())
            adapter.present()
            assertEquals(listOf("loaded", "opened", "closed"), events)
            // Every network must reject empty params when building an adapter.
            assertEquals(error(InvalidConfiguration), network.createInterstitialAdapter(emptyMap(), context, activity))
            // Google Ads is left out, so its initialize is not required to reject empty params.
            if (network !is XMediatorGoogleAdsMediationNetwork) {
                assertEquals(error(InvalidConfiguration), network.initialize(emptyMap(), context))
            }
        }
    }

    @Test
    fun initializeGoesOnPastFailingNetworksAndStopsOnRepositoryError() = runBlocking {
        // Three outcomes: StuckNetwork fails initialize because its params are empty, the unknown
        // class cannot be loaded, and fyber succeeds with its app_id.
        val configurations = listOf(
            InitConfiguration("stuck", StuckNetwork::class.java.name, emptyMap()),
            InitConfiguration("unknown", "com.example.Unknown", emptyMap()),
            InitConfiguration("fyber", XMediatorFyberMediationNetwork::class.java.name, mapOf("app_id" to "a"))
        )
        // Initialize is built once and then invoked with the request.
        val result = Initialize(provider, initRepository(success(configurations)), context)(InitRequest("app"))
        val failures = listOf(
            NetworkInitResult.Failure("stuck", AdapterLoadError.Initialization),
            NetworkInitResult.Failure("unknown", AdapterLoadError.InvalidClassname)
        )
        // A failing network does not stop the loop: fyber, listed last, still succeeds, and
        // failures keep configuration order.
        assertEquals(success(InitResult(listOf(NetworkInitResult.Success("fyber")), failures)), result)
        // An error from the repository makes the whole result an error rather than an empty
        // InitResult.
        assertTrue(Initialize(provider, initRepository(error(HttpError(500))), context)(InitRequest("app")) is Either.Error)
    }

    @Test
    fun waterfallFailsOnFetchFailureAndWhenEveryLoadFails() {
        // missing/ has no data file, so the waterfall fetch gets a 404, and present afterwards
        // fails with NotLoaded.
        val interstitial = loadInterstitial("missing/")
        interstitial.present()
        assertEquals(
            listOf(
                "failedToLoad ${InterstitialLoadError.WaterfallRequestFailed(HttpError(404))}",
                "failedToPresent ${InterstitialPresentError.NotLoaded}"
            ),
            events
        )
        // No report exists when the fetch itself failed.
        assertNull(interstitial.getWaterfallReport())

        // Four entries each failing a different way, in order: facebook with empty ids
        // (RequestFailed 1001), an unloadable class, google_ads with no params
        // (InvalidConfiguration), and StuckNetwork with no params (Initialization).
        val configurations = listOf(
            configuration(XMediatorFacebookMediationNetwork::class.java, mapOf("placement_id" to "", "placement_ids" to "")),
            WaterfallAdapterConfiguration("unknown", "com.example.Unknown", 1.0, emptyMap()),
            configuration(XMediatorGoogleAdsMediationNetwork::class.java, emptyMap()),
            configuration(StuckNetwork::class.java, emptyMap())
        )
        val repository = object : WaterfallRepository {
            override suspend fun find(waterfallRequest: WaterfallRequest) = success(configurations)
        }
        val loader = AdapterLoader(provider, context, activity, unconfined)
        val result = runBlocking { ResolveWaterfall("unit", false, false, repository, loader, unconfined)() }
        val waterfall = (result as Either.Success).value
        // Every load failing still gives Success, with no adapter and no success entry, and the
        // failures keep the order of the configurations.
        assertNull(waterfall.adapter)
        assertNull(waterfall.waterfallReport.success)
        assertEquals(
            listOf(
                AdapterLoadError.RequestFailed(1001), AdapterLoadError.InvalidClassname,
                InvalidConfiguration, AdapterLoadError.Initialization
            ),
            waterfall.waterfallReport.failures.map { it.adapterLoadError }
        )
    }

    @Test
    fun adapterLoaderTimesOut() = runBlocking {
        val loader = AdapterLoader(provider, context, activity, unconfined, timeoutMillis = 50)
        // With init=ok StuckNetwork initializes, but its adapter never calls back, so only the 50
        // ms timeout ends the load.
        val failure = (loader.load(configuration(StuckNetwork::class.java, mapOf("init" to "ok"))) as Either.Error).error
        assertEquals(AdapterLoadError.Timeout, failure.adapterLoadError)
        // Latency is measured up to the timeout, so it is at least the 50 ms limit.
        assertTrue(failure.latency.inMilliseconds() >= 50)
    }

    @Test
    fun paramsParsersEdgeCases() {
        // Ids are split on commas without trimming, so "a, b" gives a and " b"; test is read
        // case-insensitively, TRUE giving true.
        val init = (FacebookParams.createInitParams(mapOf("placement_ids" to "a, b", "test" to "TRUE")) as Either.Success).value
        assertEquals(FacebookParams.Init(listOf("a", " b"), true), init)
        // An empty id string still yields one empty id, and test=yes gives false.
        assertEquals(
            success(FacebookParams.Init(listOf(""), false)),
            FacebookParams.createInitParams(mapOf("placement_ids" to "", "test" to "yes"))
        )
        // placement_id alone is not enough for load params; the working params above also carry
        // placement_ids.
        assertEquals(error(InvalidConfiguration), FacebookParams.createLoadParams(mapOf("placement_id" to "a")))
    }

    @Test
    fun preloadedAdsAreHandedOutInOrderPerZone() {
        val ads = PreloadedAds()
        // AppLovinAd has no equals, so the assertion tells the three ads apart by identity.
        val (first, second, other) = List(3) { AppLovinAd() }
        ads.enqueueAd("zone", first)
        ads.enqueueAd("other", other)
        ads.enqueueAd("zone", second)
        // Each zone is a FIFO queue: ads come back in enqueue order, then null once empty, and the
        // other zone's ad is untouched.
        assertEquals(listOf(first, second, null), List(3) { ads.dequeueAd("zone") })
        assertTrue(ads.hasAd("other"))
    }

    private fun loadInterstitial(path: String = ""): Interstitial {
        // The path is appended to the base URL, letting a test point at a folder with no data.
        XMediator.baseUrl = server.url() + path
        XMediator.initialize(context, "app")
        // The listener is set before load so the first callback is not missed.
        return InterstitialFactory.create(activity, "unit").apply {
            setListener(events)
            load()
            idleUntil { events.isNotEmpty() }
        }
    }

    /**
     * Uses the class's simple name as the network name, e.g. StuckNetwork, and its full name for
     * reflection.
     */
    private fun configuration(network: Class<*>, params: Map<String, String>) =
        WaterfallAdapterConfiguration(network.simpleName, network.name, 1.0, params)

    /**
     * Answers every request with the given result.
     */
    private fun initRepository(result: Either<HttpError, List<InitConfiguration>>) = object : InitializationRepository {
        override suspend fun find(initRequest: InitRequest) = result
    }

    private fun idleUntil(done: () -> Boolean) {
        // Waits at most 10 s; check throws IllegalStateException with "nothing came" when done
        // never turns true.
        val deadline = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < deadline) { "nothing came" }
            // Runs the tasks queued on the paused main looper, then sleeps so other threads can
            // post more.
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    /** Initializes only with params, and its adapter never answers a load. */
    class StuckNetwork : MediationNetwork {
        override suspend fun isInitialized(applicationContext: Context) = false

        /**
         * Empty params give Initialization and any others succeed, which is how the tests choose
         * between a failed start and a hung load.
         */
        override suspend fun initialize(params: Map<String, String>, applicationContext: Context) =
            if (params.isEmpty()) error(AdapterLoadError.Initialization) else success(Unit)

        override suspend fun createInterstitialAdapter(
            params: Map<String, String>, applicationContext: Context, activity: Activity
        ): Either<InvalidConfiguration, InterstitialAdapter> = success(object : InterstitialAdapter() {
            override var loadListener: InterstitialLoadListener? = null
            override var presentListener: InterstitialPresentListener? = null
            override fun isReady() = false
            override fun load() = Unit
            override fun present() = Unit
            override fun onDestroy() = Unit
        })
    }

    /**
     * An ArrayList that also implements all three listener interfaces, appending one string per
     * callback; both overloads of failedToLoad and failedToPresent write the same prefix before
     * the error's text.
     */
    private class Events : ArrayList<String>(), InterstitialListener, InterstitialLoadListener, InterstitialPresentListener {
        override fun onLoaded() { add("loaded") }
        override fun onFailedToLoad(interstitialLoadError: InterstitialLoadError) { add("failedToLoad $interstitialLoadError") }
        override fun onFailedToLoad(adapterLoadError: AdapterLoadError) { add("failedToLoad $adapterLoadError") }
        override fun onOpened() { add("opened") }
        override fun onClicked() { add("clicked") }
        override fun onClosed() { add("closed") }
        override fun onFailedToPresent(interstitialPresentError: InterstitialPresentError) { add("failedToPresent $interstitialPresentError") }
        override fun onFailedToPresent(adapterPresentError: AdapterPresentError) { add("failedToPresent $adapterPresentError") }
    }
}
