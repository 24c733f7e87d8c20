/*
 * Tests ad-space behaviour with hand-written fakes. DynamicAdSpace queues preload and show until
 * it is ready and checks capping and configuration on each call. SyncIsAdAllowed and
 * DefaultIsAdAllowed apply capping over display metrics kept in an in-memory store. AdsModule
 * reports each server's initialization and replays queued work. Fakes append what they are asked
 * to do to plain lists (calls, loads), and the assertions compare those lists. FakeServer only
 * stores its init callback in answer, so a test decides when each server finishes and with what
 * result.
 */
package com.drabenex.ads.core

import android.app.Activity
import com.drabenex.ads.core.capping.action.*
import com.drabenex.ads.core.capping.domain.*
import com.drabenex.ads.core.capping.infrastructure.AdDisplayMetricsUpdater
import com.drabenex.ads.core.config.*
import com.drabenex.ads.core.config.domain.*
import com.drabenex.ads.core.consent.ConsentStatus
import com.drabenex.ads.core.space.domain.*
import com.drabenex.ads.core.space.domain.AdSpaceEventType.*
import com.drabenex.ads.core.space.domain.tracking.Tracker
import com.drabenex.ads.core.space.infrastructure.*
import com.drabenex.ads.core.space.infrastructure.adapter.*
import com.drabenex.ads.core.utils.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class AdSpacesTest {
    /**
     * In-memory SimpleStore, and the only storage behind metrics, so display history starts empty
     * in every test instance.
     */
    private val store = object : SimpleStore {
        val values = mutableMapOf<String, String>()
        override fun get(key: String) = values[key]
        override fun put(key: String, value: String) { values[key] = value }
    }
    private val metrics = DefaultAdDisplayMetricsRepository(store)
    private val config = AdSpaceConfiguration("space", "Interstitial", "dfp", "unit")
    /**
     * FakeServer adapters append "id@server" here, which lets the AdsModule test see which server
     * loaded which unit.
     */
    private val loads = mutableListOf<String>()

    /**
     * Records lifecycle calls in order and always reports AVAILABLE; observer support is delegated
     * to ObservableSupport.
     */
    private class FakeSpace : AdSpace, Observable<AdSpaceEvent> by ObservableSupport() {
        val calls = mutableListOf<String>()
        override fun preload() { calls += "preload" }
        override fun status() = AdStatus.AVAILABLE
        override fun show() { calls += "show" }
        override fun dispose() { calls += "dispose" }
    }

    /**
     * Declared inner so its adapters can append to loads; isReady is always true and init only
     * keeps the callback for the test to call later.
     */
    private inner class FakeServer(override val adServer: AdServer) : ServerSupport {
        var answer: (Boolean) -> Unit = {}
        override val isReady = true
        override fun init(initializationCallback: (Boolean) -> Unit) { answer = initializationCallback }
        override fun createEmbeddedAdSpacesFactories() = emptyList<IEmbeddedAdSpaceFactory>()
        /**
         * One fullscreen factory whose adapter is always UNAVAILABLE, records load as
         * "unit@server" and ignores show and dispose.
         */
        override fun createFullscreenAdSpaceFactories() = listOf(FullscreenAdSpaceFactory({
            object : FullscreenAdAdapter(it, Tracker {}) {
                override fun status() = AdStatus.UNAVAILABLE
                override fun load(target: Activity) { loads += "${adConfig.id}@$adServer" }
                override fun show(target: Activity) = Unit
                override fun dispose() = Unit
            }
        }, fullscreenAdSpaceLambda(adServer)))
    }

    @Test
    fun dynamicAdSpaceReplaysPendingShowsAndReloadsOnCappingChange() {
        // The space's lambdas read these vars on each call, so changing them later changes what
        // the same DynamicAdSpace sees.
        var ready = false
        var allowed = true
        var configuration: AdSpaceConfiguration? = config
        val created = mutableListOf<FakeSpace>()
        fun space(type: AdSpaceType) = DynamicAdSpace(
            { ready }, { configuration }, IsAdAllowed { allowed }, AdDisplayMetricsUpdater(metrics),
            { FakeSpace().also { created += it } }, type
        )
        val embedded = space(AdSpaceType.EMBEDDED)
        val fullscreen = space(AdSpaceType.FULLSCREEN)
        // All three calls happen while ready is false, so they are queued instead of reaching a
        // FakeSpace.
        embedded.preload()
        embedded.show()
        fullscreen.show()
        ready = true
        embedded.resolvePendingActions()
        fullscreen.resolvePendingActions()
        // Only one FakeSpace is created, the embedded one, and its queued show reaches it before
        // its preload; the fullscreen space's early show creates nothing.
        assertEquals(listOf(listOf("show", "preload")), created.map { it.calls })

        // Once capping refuses, status reports DISABLED and the embedded space's inner FakeSpace
        // (created[0]) is disposed.
        allowed = false
        assertEquals(AdStatus.DISABLED, embedded.status())
        assertEquals(listOf("show", "preload", "dispose"), created[0].calls)

        // With no configuration, preload and show create no space and each emits a failure event
        // instead, in call order.
        configuration = null
        val events = mutableListOf<AdSpaceEventType>()
        embedded.addObserver { events += it.type }
        embedded.preload()
        embedded.show()
        assertEquals(listOf(FAILED_LOAD, FAILED_SHOW), events)
    }

    @Test
    fun partialInitializationAllowsOnlyReadyServers() {
        // With dfp the only server in the set passed here, dfp and aps_dfp configurations pass,
        // while xmediator is refused even though its FakeServer reports ready.
        val isAllowed = SyncIsAdAllowed({ emptyList() }, metrics, false, setOf(AdServer.dfp),
            listOf(FakeServer(AdServer.dfp), FakeServer(AdServer.xmediator)))
        assertTrue(isAllowed(config))
        assertTrue(isAllowed(config.copy(server = "aps_dfp")))
        assertFalse(isAllowed(config.copy(server = "xmediator")))
    }

    @Test
    fun cappingAllowsAtMostMaxDisplaysWithinThePeriod() {
        // At most 2 displays in 60 s. Times are in ms: at now 61_000 the window starts at 1_000,
        // so displays at 2_000 and 30_000 both count and the third is refused, while a display at
        // exactly 1_000 no longer counts, leaving one and allowing it.
        val rules = listOf(CappingRule("interstitial", 2, 60))
        assertFalse(AdManager.isAdAllowed(rules, listOf(2_000, 30_000), 61_000))
        assertTrue(AdManager.isAdAllowed(rules, listOf(1_000, 30_000), 61_000))

        // Cap lowered to 1; one IMPRESSION recorded through the updater fills it for this config,
        // yet a Banner config stays allowed, and the lower-case rule type still matches
        // "Interstitial".
        val isAllowed = DefaultIsAdAllowed({ listOf(rules[0].copy(maxDisplays = 1)) }, metrics, AdManager.Companion::isAdAllowed)
        assertTrue(isAllowed(config))
        AdDisplayMetricsUpdater(metrics).notify(AdSpaceEvent(IMPRESSION, config))
        assertFalse(isAllowed(config))
        assertTrue(isAllowed(config.copy(type = "Banner")))
    }

    @Test
    fun adsModuleCallsBackAfterEachServerAndReplaysOnceAllAnswered() {
        // The space is asked to preload before configure runs, so that preload has to wait for
        // server initialization.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val module = AdsModule(store, CustomSegmentProperties.emptySegmentProperties, ConsentStatus.NotRequired)
        val space = module.adProvider.fullscreen(FullscreenAdTargetConfig(activity), "space")
        space.preload()
        val dfp = FakeServer(AdServer.dfp)
        val xmediator = FakeServer(AdServer.xmediator)
        val calls = mutableListOf<Pair<AdServer, Boolean>>()
        // The last lambda receives each server with its initialized flag and is checked against
        // calls below.
        module.configure(RuntimeEnvironment.getApplication(), { _, _ -> config }, { emptyList() },
            listOf(dfp, xmediator), { false }, false) { server, initialized -> calls += server.adServer to initialized }
        // After only dfp has answered, the queued preload has still not reached any adapter.
        dfp.answer(true)
        assertTrue(loads.isEmpty())
        xmediator.answer(false)
        // Both servers have now answered, and the queued preload runs once, on the dfp adapter
        // with the configured unit.
        assertEquals(listOf(AdServer.dfp to false, AdServer.xmediator to true), calls)
        assertEquals(listOf("unit@dfp"), loads)
    }
}
