/*
 * Plugs Google's mobile ads SDK into AdsModule as one server. init starts the SDK and reports
 * ready once enough mediation adapters are ready. Each factory method gives one factory per served
 * server, dfp and aps_dfp, and their adapters differ only in whether an APS bid is requested.
 */
package com.drabenex.ads.google.admob

import android.content.Context
import com.drabenex.ads.core.config.ServerSupport
import com.drabenex.ads.core.config.domain.AdServer
import com.drabenex.ads.core.space.domain.tracking.Tracker
import com.drabenex.ads.core.space.domain.tracking.TrackingService
import com.drabenex.ads.core.space.infrastructure.EmbeddedAdSpaceFactory
import com.drabenex.ads.core.space.infrastructure.FullscreenAdSpaceFactory
import com.drabenex.ads.google.dfp.DfpBannerAdapter
import com.drabenex.ads.google.dfp.DfpInterstitialAdapter
import com.drabenex.ads.google.dfp.prebid.aps.ApsDfpConfiguration
import com.drabenex.ads.google.dfp.prebid.aps.BannerApsRequestProviderFactory
import com.drabenex.ads.google.dfp.prebid.aps.InterstitialApsRequestProviderFactory
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.doubleclick.PublisherAdView
import com.google.android.gms.ads.initialization.AdapterStatus

/**
 * Google's SDK serves the dfp spaces, and the aps_dfp ones with an APS bid merged in.
 * embeddedCacheEnabled and noAdapterInit are read each time they are needed.
 */
class AdmobServerSupport(
    private val context: Context,
    private val trackingService: TrackingService,
    private val apsDfpConfiguration: ApsDfpConfiguration,
    private val adMobExpectedReadyNetwork: Int,
    private val debug: Boolean,
    private val embeddedCacheEnabled: () -> Boolean,
    private val noAdapterInit: () -> Boolean
) : ServerSupport {
    /**
     * Only dfp is reported, so AdsModule's ready set gains dfp alone even though aps_dfp spaces
     * are served too.
     */
    override val adServer = AdServer.dfp
    override var isReady = false
        private set

    private val servers = listOf(AdServer.dfp, AdServer.aps_dfp)
    /**
     * Shared by all banner adapters made here, keyed by ad unit id.
     */
    private val unseenBanners = mutableMapOf<String, PublisherAdView>()

    // Built with the first aps_dfp ad, since building one sets up the APS SDK.
    private val bannerAps by lazy { BannerApsRequestProviderFactory(apsDfpConfiguration, debug, context) }
    /**
     * Lazy like bannerAps, for the same reason.
     */
    private val interstitialAps by lazy { InterstitialApsRequestProviderFactory(apsDfpConfiguration, debug, context) }

    override fun init(initializationCallback: (Boolean) -> Unit) {
        // Read when init is called, before the SDK is started.
        if (noAdapterInit()) MobileAds.disableMediationAdapterInitialization(context)
        MobileAds.initialize(context) { status ->
            val readyAdapters = status.adapterStatusMap.values.count { it.initializationState == AdapterStatus.State.READY }
            // With adMobExpectedReadyNetwork 3 and two READY adapters this is false; with 0 it is
            // always true.
            isReady = readyAdapters >= adMobExpectedReadyNetwork
            initializationCallback(isReady)
        }
    }

    /**
     * The bid lambda is kept only for aps_dfp, so dfp banners get null. The cache lambda asks
     * embeddedCacheEnabled on every use and gives null while it is off.
     */
    override fun createEmbeddedAdSpacesFactories() = servers.map { server ->
        EmbeddedAdSpaceFactory(
            adapterFactory = {
                DfpBannerAdapter(
                    it, Tracker(trackingService), debug,
                    { bannerAps.create() }.takeIf { server == AdServer.aps_dfp },
                    { unseenBanners.takeIf { embeddedCacheEnabled() } }
                )
            },
            adSpaceLambda = fullscreenAdSpaceLambda(server)
        )
    }

    /**
     * Each space gets its own adapter and Tracker, and interstitials take no cache.
     */
    override fun createFullscreenAdSpaceFactories() = servers.map { server ->
        FullscreenAdSpaceFactory(
            adapterFactory = {
                DfpInterstitialAdapter(
                    it, Tracker(trackingService), debug,
                    { interstitialAps.create() }.takeIf { server == AdServer.aps_dfp }
                )
            },
            adSpaceLambda = fullscreenAdSpaceLambda(server)
        )
    }
}
