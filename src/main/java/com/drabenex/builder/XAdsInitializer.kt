/*
 * Sets up the ads stack once the app starts. initialize stores the callback and the logging flag
 * and builds the tags service. It then launches a main-thread coroutine that fetches tags, loads
 * the global toggles from them, and builds the metrics, tracking and ad-manager parts. Last, it
 * configures the ads module with a list of ad servers chosen by the toggles. The order matters
 * because the lateinit fields trackingService and adManagerInitializer are only set inside that
 * coroutine, so anything that reads them earlier throws. The inner callback handler runs
 * initializationCallback and reports AdMob network readiness through the shared tracking service.
 */
package com.drabenex.builder

import android.app.Activity
import android.app.Application
import android.content.pm.ApplicationInfo
import com.drabenex.ads.core.capping.domain.SimpleStore
import com.drabenex.ads.core.config.AdsModule
import com.drabenex.ads.core.config.ServerSupport
import com.drabenex.ads.core.consent.ConsentStatus
import com.drabenex.ads.core.space.AdMediatorStatus
import com.drabenex.ads.core.space.AdNetworkState
import com.drabenex.ads.core.space.AdProvider
import com.drabenex.ads.core.space.CachedAdMediatorStatus
import com.drabenex.ads.core.space.DefaultAdNetworkStatusService
import com.drabenex.ads.core.space.InMemoryAdNetworkStatusRepository
import com.drabenex.ads.core.space.domain.CustomSegmentProperties
import com.drabenex.ads.core.space.domain.adapter.webview.WebViewToggles
import com.drabenex.ads.core.space.domain.tracking.CompoundTrackingService
import com.drabenex.ads.core.space.domain.tracking.ExternalTrackingService
import com.drabenex.ads.core.space.domain.tracking.InternalTrackingService
import com.drabenex.ads.core.space.domain.tracking.TrackedEvent
import com.drabenex.ads.core.space.domain.tracking.TrackingService
import com.drabenex.ads.core.tag.Tags
import com.drabenex.ads.core.tag.Toggles
import com.drabenex.ads.core.tag.XToggles
import com.drabenex.ads.core.utils.AdsLogger
import com.drabenex.ads.google.admob.AdmobAdMediatorStatus
import com.drabenex.ads.google.admob.AdmobServerSupport
import com.drabenex.ads.manager.domain.AdManagerConfiguration
import com.drabenex.ads.metrics.domain.CrashLogger
import com.drabenex.ads.metrics.domain.LocalCrashLogger
import com.drabenex.builder.banner.SupportedServersFactoryV2
import com.drabenex.builder.infrastructure.DefaultHttpClient
import com.drabenex.tags.domain.DefaultTags
import com.drabenex.tags.domain.TagsConfigurationService
import com.drabenex.tags.domain.getTagsOf
import com.drabenex.tags.domain.model.Category
import com.drabenex.tags.domain.model.TagsConfiguration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient

/**
 * The debug behaviour that isDebug asks for takes effect only when the app is also built
 * debuggable. Omitted optional arguments fall back to empty segment properties, empty ad-manager
 * defaults, no consent requirement and a local crash logger.
 */
@Suppress("TooManyFunctions")
class XAdsInitializer @JvmOverloads constructor(
    private val application: Application,
    private val suppliers: Suppliers,
    private val configurations: XAdsConfigurations,
    private val externalTrackingService: ExternalTrackingService,
    private val byPassTrackingService: TrackingService? = null,
    private val customSegmentProperties: CustomSegmentProperties = CustomSegmentProperties.emptySegmentProperties,
    private val adManagerConfigurationsDefault: AdManagerConfigurationsDefault =
        EmptyAdManagerConfigurationsDefault(),
    private val consentStatus: ConsentStatus = ConsentStatus.NotRequired,
    private val crashLogger: CrashLogger = LocalCrashLogger(),
    isDebug: Boolean = false,
    private val httpClient: OkHttpClient = DefaultHttpClient.client
) {
    /**
     * Built on first access from the application and the preferences name in the companion object.
     * In this class the first reader is adsModule.
     */
    private val cappingRuleMetricStore: SimpleStore by lazy {
        CappingStoreBuilder(
            application,
            CAPPING_SHARED_PREFERENCES_NAME
        ).build()
    }

    /**
     * Created on first access, either through adProvider or through configAdModule. Reading
     * adProvider before initialize works, but the module has not been configured yet at that
     * point.
     */
    private val adsModule: AdsModule by lazy {
        AdsModule(cappingRuleMetricStore, customSegmentProperties, consentStatus)
    }

    /**
     * The tracking service and the callback handler share this one instance, so both see the same
     * cached network statuses.
     */
    private val admobMediatorStatus: AdMediatorStatus by lazy {
        createAdmobMediatorStatus()
    }

    /**
     * Assigned only in initAdManager, inside the tags coroutine. Reading it earlier throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var adManagerInitializer: DefaultAdManagerInitializer
    /**
     * Stays null unless the adsMetricsEnabled toggle is present. In that case tracking uses the
     * external service without compound wrapping.
     */
    private var adMetricsInitializer: AdMetricsInitializer? = null
    private lateinit var trackingService: TrackingService
    private lateinit var tagsService: TagsConfigurationService
    /**
     * Points at the global XToggles object, so contains() reflects the fetched tags only after
     * initXToggles has run.
     */
    private val toggles: Tags = XToggles
    val adProvider: AdProvider by lazy { adsModule.adProvider }
    var initializationCallback: () -> Unit = {}

    /**
     * Works only after the coroutine started by initialize has reached initAdManager.
     */
    suspend fun getConfiguration(): AdManagerConfiguration =
        adManagerInitializer.adManagerConfigurations.get()

    /**
     * SupervisorJob keeps the scope alive if a launched child fails. Dispatchers.Main makes the
     * tag-handling steps after start() run on the main thread.
     */
    private val scope =
        CoroutineScope(SupervisorJob() + Dispatchers.Main)
    /**
     * Passed to whichever server factory is chosen. Setting it after the coroutine has reached
     * configAdModule has no effect.
     */
    var adMobExpectedReadyNetwork = 1

    /**
     * Requires both conditions. For example, a release build created with isDebug = true still
     * gets false.
     */
    private val debugEnabled: Boolean = application.isDebuggable() && isDebug

    fun initialize(
        activity: Activity,
        initializationCallback: () -> Unit = {}
    ) {
        // Replaces any earlier callback, so the handler always calls the one from the most recent
        // initialize call.
        this.initializationCallback = initializationCallback
        AdsLogger.debug = debugEnabled
        AdsLogger.info("XAdsInitialzer", "Activity Init ${activity.localClassName}")
        // Returns at once. The rest of initialization continues asynchronously in scope.
        loadXTags(activity)
    }

    private fun Application.isDebuggable(): Boolean {
        // Kotlin infix calls bind tighter than !=, so this reads as (flags and FLAG_DEBUGGABLE) !=
        // 0.
        return applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
    }

    private fun loadXTags(activity: Activity) {
        // Must run before launch, because the coroutine calls tagsService.start().
        initAdTags()
        scope.launch {
            val tags = tagsService.start()
            AdsLogger.info("XAdsInitialzer", "Fetching Tags $tags")
            // Must come first: initModulesWith and getServerSupportList both read toggles, which
            // are empty until XToggles is loaded.
            initXToggles(tags)
            initModulesWith(tags)
            configAdModule(activity)
        }
    }

    private fun initXToggles(tags: Map<Category, Set<String>>) {
        XToggles.init(tags.getTagsOf(Category.toggles))
    }

    private fun initModulesWith(tags: Map<Category, Set<String>>) {
        // Runs before initTracking on purpose, since getCompoundTrackingService reads
        // adMetricsInitializer. Only the xmetrics category is passed as the allowed events.
        if (toggles.contains(Toggles.adsMetricsEnabled)) {
            initAdMetrics(DefaultTags(tags.getTagsOf(Category.xmetrics)))
        }
        // Sets a global flag from the toggles that were just loaded.
        setWebViewCrashTracking(toggles)

        // Tracking must exist before configAdModule, because the server factories receive
        // trackingService.
        initTracking(xAdsTrackingService(tags))
        setUserProperties(tags, suppliers.userIdSupplier.getUserId())
        // Must precede configAdModule, which calls this initializer's sync methods.
        initAdManager(DefaultTags(tags.getTagsOf(Category.admanager)))
    }

    private fun setUserProperties(tags: Map<Category, Set<String>>, userId: String) {
        // Builds the properties from every fetched tag category plus the user id from the
        // supplier, then hands them to the external service.
        val userProperties = with(UserPropertiesBuilder) {
            create().addTags(tags)
                .addAdUserId(userId)
        }
        externalTrackingService.setUserProperties(userProperties)
    }

    private fun configAdModule(activity: Activity) {
        val initSyncAdSpaceConfigurations = adManagerInitializer.initSyncAdSpaceConfigurations()
        val initSyncCappingRuleRepository = adManagerInitializer.initSyncCappingRuleRepository()
        // Uses the toggles and trackingService that were set earlier in the same coroutine.
        val serverSupportList = getServerSupportList(activity)

        adsModule.configure(
                application,
                initSyncAdSpaceConfigurations,
                initSyncCappingRuleRepository,
                serverSupportList,
                toggles,
                debugEnabled,
                AdsModuleInitializationCallbackHandler(
                        activity.javaClass.name
                )
        )
    }

    /**
     * Combines the external service, the optional bypass service, and the allowed events from the
     * appmetrics category.
     */
    private fun xAdsTrackingService(tags: Map<Category, Set<String>>) = XAdsTrackingService(
        externalTrackingService,
        byPassTrackingService,
        DefaultTags(tags.getTagsOf(Category.appmetrics))
    )

    private fun getServerSupportList(activity: Activity): List<ServerSupport> {
        // The toggle selects the factory. Only the older factory receives the DFP embedded-cache
        // lambda, which is true unless dfpEmbeddedCacheDisabled is present. The toggle checks
        // passed as lambdas are evaluated when the factory calls them.
        return if (toggles.contains(Toggles.adSpaceLifecycleRefactorEnabled)) {
            SupportedServersFactoryV2(
                application,
                configurations.prebidConfiguration,
                configurations.xMediatorConfiguration,
                adMobExpectedReadyNetwork,
                withDebugMode = debugEnabled
            ).buildServerList(
                activity,
                trackingService,
                { toggles.contains(Toggles.adMobNotAdapterInitEnabled) },
                toggles.contains(Toggles.xmediatorEnabled)
            )
        } else {
            SupportedServersFactory(
                application,
                configurations.prebidConfiguration,
                configurations.xMediatorConfiguration,
                adMobExpectedReadyNetwork,
                withDebugMode = debugEnabled
            ).buildServerList(
                activity,
                trackingService,
                { !toggles.contains(Toggles.dfpEmbeddedCacheDisabled) },
                { toggles.contains(Toggles.adMobNotAdapterInitEnabled) },
                toggles.contains(Toggles.xmediatorEnabled)
            )
        }
    }

    private fun getCompoundTrackingService(externalTrackingService: TrackingService): TrackingService {
        // When metrics are enabled, events go to both the external service and the tracking
        // service returned by init(). init() is called once per call of this method.
        return adMetricsInitializer?.run {
            CompoundTrackingService(externalTrackingService, this.init())
        } ?: externalTrackingService
    }

    private fun createAdmobMediatorStatus(): AdMediatorStatus =
        CachedAdMediatorStatus(
            adMediatorStatus = AdmobAdMediatorStatus(),
            adNetworkStatusRepository = InMemoryAdNetworkStatusRepository(),
            timeToLive = TimeUnit.MINUTES.toMillis(2),
            timeProvider = { System.currentTimeMillis() }
        )

    private fun initAdManager(adManagerTags: Tags) {
        adManagerInitializer = DefaultAdManagerInitializer(
            application,
            configurations.appConfiguration,
            suppliers.userIdSupplier,
            adManagerTags,
            debugEnabled,
            suppliers.userInfoSupplier,
            httpClient,
            suppliers.adManagerSupplier,
            adManagerConfigurationsDefault,
            configurations,
            application
        )
    }

    /**
     * The default allowed-events argument applies only if a call omits it. The single call here
     * always passes the xmetrics tags.
     */
    private fun initAdMetrics(allowedEvents: Tags = DefaultEventsAllowed()) {
        adMetricsInitializer = DefaultAdMetricsInitializer(
            application,
            crashLogger,
            configurations.appConfiguration,
            suppliers.userIdSupplier,
            suppliers.userInfoSupplier,
            suppliers.adMetricsSupplier,
            allowedEvents,
            httpClient,
            toggles
        )
    }

    private fun initTracking(externalTrackingService: TrackingService) {
        // Combines event delivery with AdMob network-status reporting, using the shared
        // admobMediatorStatus.
        trackingService = InternalTrackingService(
            getCompoundTrackingService(externalTrackingService),
            DefaultAdNetworkStatusService(listOf(admobMediatorStatus))
        )
    }

    private fun initAdTags() {
        tagsService = TagsConfigurationBuilder(
            application,
            configurations.appConfiguration,
            userIdSupplier = suppliers.userIdSupplier,
            tagsSupplier = suppliers.tagsSupplier,
            configuration = getTagsConfiguration(),
            loggerInfoClient = httpClient,
            crashLogger = this.crashLogger

        ).build()
    }

    private fun getTagsConfiguration(): TagsConfiguration =
        TagsConfiguration(
            updateIntervalInMs = 60000L,
            defaultTags = mapOf(Category.toggles to setOf("default"))
        )

    private fun setWebViewCrashTracking(toggles: Tags) {
        WebViewToggles.crashTrackingEnabled = toggles.contains(Toggles.webviewCrashTrackingEnabled)
    }

    /**
     * Acts as the module's (ServerSupport, Boolean) callback and reads the outer class's current
     * initializationCallback and trackingService.
     */
    inner class AdsModuleInitializationCallbackHandler(
        private val triggerActivityName: String
    ) : (ServerSupport, Boolean) -> Unit {

        override fun invoke(trigger: ServerSupport, moduleInitialized: Boolean) {
            // Runs the callback on every invocation that reports the module initialized, not just
            // the first one.
            if (moduleInitialized) {
                initializationCallback()
            }
            // Once AdMob is set up, report which mediated networks are ready and which failed
            if (trigger is AdmobServerSupport) {
                val networksStatus = admobMediatorStatus.networksStatus
                // Networks in any state other than READY or NOT_READY fall into neither list. For
                // example, with A READY and B NOT_READY, the event has ready = {A} and not_ready =
                // {B}, followed by one ad_network_error for B.
                val readyNetworks = networksStatus.filter { it.state == AdNetworkState.READY }
                val notReadyNetworks = networksStatus.filter { it.state == AdNetworkState.NOT_READY }
                trackingService.track(
                    TrackedEvent(
                        "ad_network_status",
                        mutableMapOf(
                            "ready" to readyNetworks.map { it.name }.toSet(),
                            "not_ready" to notReadyNetworks.map { it.name }.toSet(),
                            "trigger" to triggerActivityName
                        )
                    )
                )
                // One error event is sent per network that is not ready. A null description is
                // sent as an empty string.
                notReadyNetworks.forEach {
                    trackingService.track(
                        TrackedEvent(
                            "ad_network_error",
                            mutableMapOf(
                                "ad_network" to it.name,
                                "description" to (it.description ?: "")
                            )
                        )
                    )
                }
            }
        }
    }

    companion object {
        /**
         * Storage name for the capping metric store.
         */
        const val CAPPING_SHARED_PREFERENCES_NAME = "ad_display_metrics"
    }

}
