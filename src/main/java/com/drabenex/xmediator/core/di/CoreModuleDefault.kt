/*
 * Holds the core dependencies: app details built from the application context and app id,
 * coroutine dispatchers, and a caching provider of mediation network wrappers. Properties
 * initialize in declaration order, so appVersion and bundleId exist before appDetails, and
 * coroutineDispatchers exists before the provider that uses it.
 */
package com.drabenex.xmediator.core.di

import android.content.Context

import com.drabenex.xmediator.core.domain.core.AppDetails
import com.drabenex.xmediator.core.domain.mediation.CachingMediationNetworkWrapperProvider
import com.drabenex.xmediator.core.domain.mediation.MediationNetworkWrapperFactory
import com.drabenex.xmediator.core.infrastructure.providers.ReflectingMediationNetworkProvider
import com.drabenex.xmediator.core.utils.CoroutineDispatchers

/**
 * Module for the core initialization of the SDK.
 *
 * @param applicationContext: Application context.
 * @param appId : App identifier for your app.
 */
internal class CoreModuleDefault(override val applicationContext: Context, appId: String) : CoreModule {

    private val appVersion: String = getAppVersion(applicationContext)

    private val bundleId = applicationContext.packageName

    override val appDetails = AppDetails(
        appId = appId,
        platform = "android",
        sdkVersion = "0.7.0",
        bundleId = bundleId,
        appVersion = appVersion
    )

    override val coroutineDispatchers = CoroutineDispatchers()

    /**
     * The wrapper factory receives this module's single coroutineDispatchers instance. Networks
     * are found by reflection, and the caching provider wraps them.
     */
    override val cachingMediationNetworkWrapperProvider =
        CachingMediationNetworkWrapperProvider(
            ReflectingMediationNetworkProvider(),
            MediationNetworkWrapperFactory(coroutineDispatchers)
        )
}
