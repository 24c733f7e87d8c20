/*
 * Drives the integration in one Robolectric test, in four steps printed under "==" headers: Unity
 * native input, Unity deeplink, a direct XMediator interstitial, then the full XAdsInitializer
 * flow. One StubServer serves XMediator and the ads SDK and is stopped at the end. Asynchronous
 * steps are awaited with idleUntil, which idles the main looper between short sleeps and gives up
 * silently after 1000 rounds. ShadowLog goes to System.out, so library logs interleave with the
 * printed lines.
 */
package com.drabenex.example

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.FrameLayout
import com.drabenex.ads.core.space.domain.AdStatus
import com.drabenex.ads.core.space.domain.EmbeddedAdTargetConfig
import com.drabenex.ads.core.space.domain.FullscreenAdTargetConfig
import com.drabenex.ads.core.space.domain.tracking.ExternalTrackingService
import com.drabenex.ads.core.space.domain.tracking.TrackedEvent
import com.drabenex.ads.google.dfp.prebid.aps.ApsDfpConfiguration
import com.drabenex.builder.AppConfiguration
import com.drabenex.builder.Suppliers
import com.drabenex.builder.XAdsConfigurations
import com.drabenex.builder.XAdsInitializer
import com.drabenex.builder.XMediatorConfiguration
import com.drabenex.deeplinking.listener.DeeplinkActivityListener
import com.drabenex.nativeInput.R
import com.drabenex.nativeInput.unity.UnityNativeInput
import com.drabenex.stubserver.StubServer
import com.drabenex.xmediator.core.delivery.InterstitialFactory
import com.drabenex.xmediator.core.delivery.XMediator
import com.drabenex.xmediator.core.domain.interstitial.errors.InterstitialLoadError
import com.drabenex.xmediator.core.domain.interstitial.errors.InterstitialPresentError
import com.drabenex.xmediator.core.domain.interstitial.listeners.InterstitialListener
import com.unity3d.player.UnityPlayer
import kotlinx.coroutines.runBlocking
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDisplay
import org.robolectric.shadows.ShadowLog

/**
 * The hosts' part, run with `mvn -B test -Dtest=Example`: prints what reaches Unity, and the
 * mediated interstitial's events and waterfall report.
 */
@RunWith(RobolectricTestRunner::class)
class Example {
    @Test
    fun run() {
        // The launch intent already carries a "deepLink" extra when the activity is set up.
        val activity = Robolectric.buildActivity(Activity::class.java, Intent().putExtra("deepLink", "game://level/3"))
            .setup().get()
        UnityPlayer.currentActivity = activity
        ShadowLog.stream = System.out

        println("== Unity native input")
        val input = UnityNativeInput()
        input.open("hello")
        idle()
        // The keyboard opens: the display shrinks by 600 px under the input.
        val display = ShadowDisplay.getDefaultDisplay()
        shadowOf(display).setHeight(display.height - 600)
        // Global layout is dispatched so listeners see the reduced display height before the send
        // action arrives on textArea.
        activity.window.decorView.viewTreeObserver.dispatchOnGlobalLayout()
        idle()
        activity.requireViewById<EditText>(R.id.textArea).onEditorAction(EditorInfo.IME_ACTION_SEND)
        input.close()
        idle()

        println("== Unity deeplink")
        val listener = DeeplinkActivityListener()
        listener.onCreate(null)
        listener.onNewIntent(Intent().setData(Uri.parse("game://shop")))

        println("== Mediation (XMediator)")
        val server = StubServer()
        // XMediator is pointed at the stub before initialize, and mediation networks must report
        // ready before the interstitial is created.
        XMediator.baseUrl = server.url()
        XMediator.initialize(activity, "example-app")
        var networksReady = false
        XMediator.initializeMediationNetworks { networksReady = true }
        idleUntil { networksReady }
        val events = mutableListOf<String>()
        val interstitial = InterstitialFactory.create(activity, "example-interstitial")
        interstitial.setListener(object : InterstitialListener {
            override fun onLoaded() = event("loaded")
            override fun onFailedToLoad(interstitialLoadError: InterstitialLoadError) = event("failed to load: $interstitialLoadError")
            override fun onOpened() = event("opened")
            override fun onClicked() = event("clicked")
            override fun onClosed() = event("closed")
            override fun onFailedToPresent(interstitialPresentError: InterstitialPresentError) =
                event("failed to present: $interstitialPresentError")

            // Prints and records each event, so idleUntil below stops at the first one, success or
            // failure.
            private fun event(name: String) {
                println("interstitial $name")
                events += name
            }
        })
        interstitial.load()
        idleUntil { events.isNotEmpty() }
        // present runs once any load event has arrived, then the waterfall report, if any, prints
        // failures, success and unused networks with latencies in ms.
        interstitial.present()
        interstitial.getWaterfallReport()?.let { report ->
            report.failures.forEach {
                println("waterfall failure: ${it.information.name} ${it.adapterLoadError} in ${it.latency.inMilliseconds()} ms")
            }
            report.success?.let { println("waterfall success: ${it.information.name} in ${it.latency.inMilliseconds()} ms") }
            println("waterfall unused: ${report.unused.map { it.name }}")
        }

        println("== Ads SDK (XAdsInitializer)")
        val tracking = object : ExternalTrackingService {
            override fun track(event: TrackedEvent) = println("tracked ${event.name} ${event.properties}")
            override fun setUserProperties(properties: Map<String, Any>) = println("user properties $properties")
        }
        // All three service URLs point at the one stub server.
        val serviceUrl = { server.url() }
        val xAds = XAdsInitializer(
            activity.application,
            Suppliers({ "user-42" }, { mapOf("country" to "ES") }, serviceUrl, serviceUrl, serviceUrl),
            XAdsConfigurations(
                AppConfiguration("example-app", "1.0"),
                ApsDfpConfiguration("aps-key", "aps-banner-slot", "aps-interstitial-slot"),
                XMediatorConfiguration("example-app", server.url())
            ),
            tracking
        )
        var adsReady = false
        xAds.initialize(activity) {
            println("ads SDK initialized")
            adsReady = true
        }
        idleUntil { adsReady }
        println("ad configuration: ${runBlocking { xAds.getConfiguration() }}")
        val adSpace = xAds.adProvider.fullscreen(FullscreenAdTargetConfig(activity), "level_end")
        // The space starts DISABLED until configuration arrives, so preload waits for any other
        // status.
        idleUntil { adSpace.status() != AdStatus.DISABLED }
        adSpace.preload()
        idleUntil { adSpace.status() == AdStatus.AVAILABLE }
        adSpace.show()
        idle()
        val mediated = xAds.adProvider.fullscreen(FullscreenAdTargetConfig(activity), "mediated")
        mediated.preload()
        idleUntil { mediated.status() == AdStatus.AVAILABLE }
        mediated.show()
        idle()
        // After level_end has been shown once, this prints whether capping still allows another
        // show.
        println("capping allows a third interstitial: ${adSpace.status() != AdStatus.DISABLED}")
        // The holder becomes the content view so the banner attaches to a view inside the
        // activity's window.
        val bannerHolder = FrameLayout(activity).also { activity.setContentView(it) }
        val banner = xAds.adProvider.embedded(EmbeddedAdTargetConfig(bannerHolder), "bottom")
        banner.preload()
        banner.show()
        idle()
        println("banner attached: ${bannerHolder.getChildAt(0)}")
        Thread.sleep(500)
        server.stop()
    }

    /**
     * At most 1000 rounds of idling plus 10 ms sleep; after done() holds the remaining rounds do
     * nothing.
     */
    private fun idleUntil(done: () -> Boolean) = repeat(1000) {
        if (!done()) {
            idle()
            Thread.sleep(10)
        }
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()
}
