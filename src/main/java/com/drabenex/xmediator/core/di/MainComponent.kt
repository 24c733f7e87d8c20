/*
 * Builds the SDK's object graph from a context and app id, and hands out components that share it.
 * The init block must create the core module before the networking module, because the networking
 * module is built from it. Every interstitial component and Initialize receives these same module
 * instances.
 */
package com.drabenex.xmediator.core.di

import android.app.Activity
import android.content.Context

import com.drabenex.xmediator.core.domain.initialization.Initialize

/**
 * Creates components for the mediation SDK.
 *
 * @param context: Context whose application context is used.
 * @param appId : App identifier for your app.
 */
public class MainComponent(context: Context, appId: String) {

    private val coreModule: CoreModuleDefault
    private val networkingModule: NetworkingModuleDefault

    init {
        // Using the application context keeps the modules from holding a short-lived Activity
        // passed in as context.
        val applicationContext = context.applicationContext
        coreModule = CoreModuleDefault(applicationContext, appId)
        networkingModule = NetworkingModuleDefault(coreModule)
    }

    fun createInterstitialComponent(
        activity: Activity,
        adunitId: String,
        test: Boolean,
        verbose: Boolean
    ): InterstitialComponent {
        return InterstitialComponent(activity, adunitId, test, verbose, coreModule, networkingModule)
    }

    internal fun createInitialize(): Initialize {
        return Initialize(
            coreModule.cachingMediationNetworkWrapperProvider,
            networkingModule.initializationRepository,
            coreModule.applicationContext
        )
    }
}
